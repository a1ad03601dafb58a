/*
 * In-app browser for a single address passed as the url extra. onCreate cleans and loads that
 * address with JavaScript on and file access off, keeps link navigation inside the WebView, and
 * drives a progress bar and title from the page. A header menu offers copying the address, opening
 * it in an external browser and reloading. Each menu action hides the menu first, and any touch on
 * the page hides it too.
 */
package com.zendania.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendania.Application;
import com.zendania.securecall.R;

import roboguice.inject.InjectView;

/**
 * webview 浏览器
 */
public class WebViewActivity extends LxBaseActivity {

	@InjectView(R.id.webwiew_del)
    private ImageView delImage;
	@InjectView(R.id.webview_more)
	private ImageView moreImage;
	@InjectView(R.id.webview_title)
	private TextView  webTitle;
	@InjectView(R.id.webview_copy_layout)
	private LinearLayout copyLayout;
	@InjectView(R.id.more_info_layout)
    private LinearLayout moreInfoLayout;
	@InjectView(R.id.webview_browser_layout)
	private LinearLayout browerLayout;	
	@InjectView(R.id.webview_refresh_layout)
	private LinearLayout refreshLayout;	
	@InjectView(R.id.webView)
	private WebView      webView;	
	private ProgressBar pb; 
	private RelativeLayout main_ly; 
	/**
	 * Address from the launching intent. Copy, external browser and refresh all use this value,
	 * not the page shown after links were followed.
	 */
	private String url;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_conent);
		pb = (ProgressBar)findViewById(R.id.pb); 
		pb.setMax(100); 
		url = getIntent().getStringExtra("url");
	    // Removes every backslash followed by a double quote, so an extra written as \"abc\" with
	    // escaped quotes arrives as abc.
	    if(url!=null) url=url.replaceAll("\\\\\"", "");
		// A null or empty address loads nothing and only shows an error toast, yet the click
		// listeners below are still set.
		if(url!=null&&!"".equals(url)){
		   webView.getSettings().setAllowFileAccess(false);
		   webView.getSettings().setBlockNetworkImage(false);
		   webView.getSettings().setJavaScriptEnabled(true);
		   webView.loadUrl(url);
		   webView.setWebChromeClient(new myWebChromeViewClient());
		  //设置Web视图
		   webView.setWebViewClient(new WebViewClient (){
		    // Loading the new address in this view and returning true keeps every link inside the
		    // app rather than handing it to another app.
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		    view.loadUrl(url);
		    return true;
		   }
		  });
		}else{
			toast("Loading web page error.");
		}
		delImage.setOnClickListener(this);
		moreImage.setOnClickListener(this);
		copyLayout.setOnClickListener(this);
		browerLayout.setOnClickListener(this);
		refreshLayout.setOnClickListener(this);
		webView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				moreInfoLayout.setVisibility(View.GONE);
				// Returning false leaves the event unconsumed, so the WebView still scrolls and
				// receives taps.
				return false;
			}
		});
	}
	
	
	
	private class myWebChromeViewClient extends WebChromeClient { 		    
		@Override 		     
		public void onProgressChanged(WebView view, int newProgress) { //这里进行区间判断, 使顶部进度条正常显示 
			pb.setProgress(newProgress); 
				// The bar is hidden once loading reaches 100, and refreshWebView shows it again
				// before reloading.
				if (newProgress == 100) { 
					pb.setVisibility(View.GONE); 
				} 
			super.onProgressChanged(view, newProgress); 
		} 
			 		    
		@Override 		    
		 public void onReceivedTitle(WebView view, String title) { 
			webTitle.setText(title);
		 } 		    
	} 

	 /*
		 * 頭部點擊 事件
		 */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.webwiew_del:	
				finish();
				break;
			case R.id.webview_more:
				// The more button toggles the menu between shown and gone.
				if(moreInfoLayout.getVisibility()==View.GONE)
					moreInfoLayout.setVisibility(View.VISIBLE);
				else moreInfoLayout.setVisibility(View.GONE);
				break;
			case R.id.webview_copy_layout:
				copy();
				break;
			case R.id.webview_browser_layout:
				chooseBrowsers();
				break;
			case R.id.webview_refresh_layout:
				refreshWebView();
				break;
			default:
				break;
			}
			super.onClick(v);
		}
		
		private void backToChatWindowWithCS() {
			Intent intent = new Intent(Application.getContext(),NewSingleChatActivity.class);
			intent.putExtra("fragment2userid", "10000");
			intent.putExtra("friendusername", "客服");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Application.getContext().startActivity(intent);
		}
		
		private void chooseBrowsers(){
			
			moreInfoLayout.setVisibility(View.GONE);
			// Opens the stored address with ACTION_VIEW in whichever app the system picks. The
			// BROWSABLE category limits this to apps that accept links from a browser.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		    intent.addCategory(Intent.CATEGORY_BROWSABLE);
		    intent.addCategory(Intent.CATEGORY_DEFAULT);
		    startActivity(intent);
		    
		}
		
		private void copy(){
			moreInfoLayout.setVisibility(View.GONE);
			ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
			cmb.setText(url);
			toast(getString(R.string.webview_copied_to_clipboard));
		}
		
		
		/**
		 * Reloads from the stored address with the same settings as onCreate, setting the chrome
		 * and view clients anew each time.
		 */
		private void refreshWebView(){
			moreInfoLayout.setVisibility(View.GONE);
			pb.setVisibility(View.VISIBLE);
			pb.setMax(100); 
			if(url!=null&&!"".equals(url)){
				   webView.getSettings().setAllowFileAccess(false);
				   webView.getSettings().setBlockNetworkImage(false);
				   webView.getSettings().setJavaScriptEnabled(true);
				   webView.loadUrl(url);
				   webView.setWebChromeClient(new myWebChromeViewClient());
				  //设置Web视图
				   webView.setWebViewClient(new WebViewClient (){
				    @Override
				    public boolean shouldOverrideUrlLoading(WebView view, String url) {
				    view.loadUrl(url);
				    return true;
				   }

				@Override
				public void onPageFinished(WebView view, String url) {
				}
				  });
				}else{
					toast("Loading web page error.");
				}
		}
	}
