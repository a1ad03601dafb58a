/*
 * Shows the terms page. It fills the shared header bar with a back icon and a title, hides the
 * right header area, and loads a bundled HTML asset into a WebView chosen by the device language.
 */
package com.zendania.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendania.securecall.R;

import java.util.Locale;

public class TermActivity extends LxBaseActivity {
	private LinearLayout headrelaleft;
	private LinearLayout top_layout_right_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.term_view);
		headrelaleft = (LinearLayout) findViewById(R.id.top_layout_left_view);
		((ImageView)findViewById(R.id.whisper_mainactivity_top_left_iv)).setImageResource(R.drawable.lx_btn_back_normal);
		headrelaleft.setOnClickListener(this);
		top_layout_right_view = (LinearLayout) findViewById(R.id.top_layout_right_view);
		top_layout_right_view.setVisibility(View.GONE);
		((TextView) findViewById(R.id.whisper_mainactivity_top_center_tv))
				.setText(R.string.title_term);
		WebView webView = (WebView) findViewById(R.id.term_view);
		final Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        // getLanguage returns only the language code, so every Chinese locale matches whatever its
        // region. For example, zh_TW gives "zh" and loads term.htm, while en_US falls through to
        // term_en.htm.
        if(language.startsWith("zh")){
        	webView.loadUrl("file:///android_asset/term.htm");
        }else{
        	webView.loadUrl("file:///android_asset/term_en.htm");
        }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The left header area acts as the back button, and other ids reach only the base handler.
		case R.id.top_layout_left_view:
			finish();
			break;
		default:
			break;
		}
		super.onClick(v);
	}

}
