/*
 * RoboGuice fragment-activity base whose onCreate removes the title bar, so subclasses call
 * super.onCreate before setContentView.
 */
package com.zendania.activity;

import android.os.Bundle;
import android.view.Window;

import roboguice.activity.RoboFragmentActivity;

public class LxBaseFragmentActivity extends RoboFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
}
