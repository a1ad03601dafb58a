/*
 * Hides an edit field's hint while it is touched and puts the hint back when focus leaves. On
 * touch-down the current hint is saved in the view's tag and then cleared. On focus loss, a
 * non-null tag is written back as the hint. Both listener setters wrap any caller listener, so the
 * constructor calls them with null to install this behaviour even when no caller sets one.
 */
package com.zendania.uicompoent.view.customwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * 用于在使用EditView时,需要添加Hint提示Style时候使用
 * 
 */

public class LxEditText extends EditText {

	public LxEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	
		setOnFocusChangeListener(null);
		setOnTouchListener(null);
	}

	/**
	 * The caller's listener runs first, then the hint is restored from the tag; gaining focus
	 * leaves the hint as it is.
	 */
	public void setOnFocusChangeListener(final OnFocusChangeListener focusListener) {
		OnFocusChangeListener l = new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (focusListener != null) {
					focusListener.onFocusChange(v, hasFocus);
				}
				
				EditText edit = (EditText) v;
				if (!hasFocus && edit.getTag() != null) {
					edit.setHint(edit.getTag().toString());
				}
			}

		};
		super.setOnFocusChangeListener(l);
	}

	public void setOnTouchListener(final OnTouchListener touchListener) {
		OnTouchListener l = new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (touchListener != null) {
					touchListener.onTouch(v, event);
				}
				
				EditText edit = (EditText) v;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// 提示已被清空时不覆盖已保存的提示
					if (edit.getHint() != null && edit.getHint().length() > 0) {
						edit.setTag(edit.getHint().toString());
						edit.setHint("");
					}
				}
				// Returning false lets the EditText still handle the touch for cursor and focus;
				// the wrapped listener's return value is ignored.
				return false;
			}
		};
		super.setOnTouchListener(l);
	}
}
