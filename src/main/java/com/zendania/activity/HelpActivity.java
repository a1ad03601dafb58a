/*
 * Shows help by setting the header title and loading a bundled HTML page from the app assets into
 * a WebView.
 */
package com.zendania.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.zendania.securecall.R;

public class HelpActivity extends LxBaseActivity {
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.help_view);
		TextView textview=(TextView) findViewById(R.id.tv_head_textView);
		textview.setText(R.string.title_help);
		WebView webview = (WebView)findViewById(R.id.help_view);
		 // Both branches load the same asset, so Chinese and other locales see the same page.
		 if(getResources().getConfiguration().locale.getLanguage().startsWith("zh")){
			 webview.loadUrl("file:///android_asset/test.htm");
		 }else
		 {
			 webview.loadUrl("file:///android_asset/test.htm");
	      }
	}

}
