/*
 * Scales pixel sizes from a design layout to the current screen, keeping one process-wide instance
 * whose ratios are fixed when it is first created. The width and height ratios are the screen's
 * pixel size divided by the design size read from string resources. The density is stored so that
 * pixel values can be turned into dips before scaling.
 */
package com.zendania.util;

import android.content.Context;
import android.util.DisplayMetrics;

import com.zendania.securecall.R;

import java.math.BigDecimal;

public class AtuoAdaptionUtil {
	
	private static final String LOGTAG = AtuoAdaptionUtil.class.getSimpleName();
	private static AtuoAdaptionUtil instance = null;
	private float widthScale;
	private float heightScale;
	private float scale;
	
	private AtuoAdaptionUtil(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
    	float width = (float)dm.widthPixels;
    	this.setWidthScale(width/Float.parseFloat(context.getString(R.string.width)));
    	float height = (float)dm.heightPixels;
    	this.setHeightScale(height/Float.parseFloat(context.getString(R.string.height)));
    	this.setScale(context.getResources().getDisplayMetrics().density);
	}
	
	/**
	 * The first caller's context sets the ratios for the life of the process; later contexts are
	 * ignored.
	 */
	public static AtuoAdaptionUtil getInstance(Context context){
		if(instance == null){
			instance = new AtuoAdaptionUtil(context);
		}
		return instance;
	}


    /** 
     * 根据手机的分辨率从 dip 的单位 转成为 px(像素) 
     */  
   public int dipConvertPx(Context context, float dpValue) {  
        final float scale = context.getResources().getDisplayMetrics().density;  
        // Adding 0.5 before the int cast rounds positive values to the nearest whole number; for
        // example, 11 dp at density 1.5 gives 16.5 plus 0.5, which is 17.
        return (int) (dpValue * scale + 0.5f);  
   } 
	
	public int getPxForWidth(float px){
		// Rounds half up, so with a width ratio of 1.5 an input of 101 gives 151.5 and then 152.
		return new BigDecimal(getWidthScale()*px).setScale(0, BigDecimal.ROUND_HALF_UP).toBigInteger().intValue();
	}
	
	public int getPxForHeight(float px){
		return new BigDecimal(getHeightScale()*px).setScale(0, BigDecimal.ROUND_HALF_UP).toBigInteger().intValue();
	}
	
	public int getDipForWidth(float px){
		// The 0.5 is added before scaling, so it is scaled too: 100 px at density 2 gives 50.5,
		// and a width ratio of 1.5 turns that into 75.75, rounded to 76.
		float dip = (px/getScale()+0.5f);
		return new BigDecimal(getWidthScale()*dip).setScale(0, BigDecimal.ROUND_HALF_UP).toBigInteger().intValue();
	}

	public int getDipForHeight(float px){
		float dip = (px/getScale()+0.5f);
		return new BigDecimal(getHeightScale()*dip).setScale(0, BigDecimal.ROUND_HALF_UP).toBigInteger().intValue();
	}

	private float getScale() {
		return scale;
	}

	private void setScale(float scale) {
		this.scale = scale;
	}


	private float getHeightScale() {
		return heightScale;
	}

	private void setHeightScale(float heightScale) {
		this.heightScale = heightScale;
	}

	private float getWidthScale() {
		return widthScale;
	}

	private void setWidthScale(float widthScale) {
		this.widthScale = widthScale;
	}
	
}
