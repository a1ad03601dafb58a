/*
 * Radio button whose onTouchEvent consumes every event and does nothing with it, so taps never
 * change it and it is only checked or unchecked from code.
 */
package com.zendania.uicompoent.view.customwidget;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.RadioButton;

public class UnClickRadioBtn extends RadioButton {

	public UnClickRadioBtn(Context context) {
		super(context);
	}
	
	@Override
	//屏蔽掉控件的点击事件
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

}
