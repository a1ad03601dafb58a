/*
 * Steps a TextView's text size up or down by a fixed amount in sp through ZoomView's zoomOut and
 * zoomIn hooks, keeping it within 10 to 100 sp. The current size is kept in a field and applied
 * after each step.
 */
package com.zendania.uicompoent.view.customwidget;

import android.widget.TextView;

public class ZoomTextView extends ZoomView<TextView> {
	public final static float MAX_TEXT_SIZE = 100, MIN_TEXT_SIZE = 10;

	float textSize;
	float scale;
	

	public ZoomTextView(TextView textView, float scale) {
		super(textView);
		this.scale = scale;
		// getTextSize returns pixels, but setTextSize(float) takes sp, so the size is
		// converted to sp here.
		this.textSize=textView.getTextSize() / textView.getResources().getDisplayMetrics().scaledDensity;
	}

	@Override
	protected void zoomOut() {
		// zoomOut enlarges the text. At 95 sp with a scale of 10 it would be 105, so it is clamped
		// to 100.
		textSize += scale;
		if (textSize > MAX_TEXT_SIZE)
			textSize = MAX_TEXT_SIZE;
		view.setTextSize(textSize);
	}

	@Override
	protected void zoomIn() {
		// zoomIn shrinks the text. At 15 sp with a scale of 10 it would be 5, so it is raised to
		// 10.
		textSize -= scale;
		if (textSize < MIN_TEXT_SIZE)
			textSize = MIN_TEXT_SIZE;
		view.setTextSize(textSize);
	}



}
