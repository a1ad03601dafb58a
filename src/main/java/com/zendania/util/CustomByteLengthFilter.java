package com.zendania.util;

import android.text.InputFilter;
import android.text.Spanned;

import java.nio.charset.Charset;

public class CustomByteLengthFilter implements InputFilter {

    private int mMaxByteSize;

    public CustomByteLengthFilter(int maxByteSize) {
        this.mMaxByteSize = maxByteSize;
    }

    /**
     * Despite the names, these are character counts, not UTF-8 byte counts. The destination
     * length excludes the span being replaced, and the limit is applied against the source range
     * from start to end.
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		boolean supported = Charset.isSupported("UTF-8");
		CharSequence result = null;
		if(supported) {
			try {
				String destString = dest.subSequence(0, dstart).toString() + dest.subSequence(dend, dest.length()).toString();
				String sourceString = source.subSequence(start, end).toString();
				int currentByteLenth = destString.length();
				int sourceByteLenth = sourceString.length();
				int keepByteSize = mMaxByteSize - currentByteLenth;
                if(keepByteSize <= 0){
                	result = "";
                }else if(keepByteSize >= sourceByteLenth) {
                	return null;
                }else {
                	// Keeps only as many leading characters as still fit; for example, a limit of
                	// 10 with 8 already present keeps 2 characters of the insert.
                	result = source.subSequence(start, start+keepByteSize);
                }
				
			} catch (Exception e) {
				// On any exception, falls back to the platform length filter with the same limit.
				LengthFilter filter = new LengthFilter(mMaxByteSize);
				result = filter.filter(source, start, end, dest, dstart, dend);
			}
		}
		else {
			LengthFilter filter = new LengthFilter(mMaxByteSize);
			result = filter.filter(source, start, end, dest, dstart, dend);
		}
		return result;
	}
}
