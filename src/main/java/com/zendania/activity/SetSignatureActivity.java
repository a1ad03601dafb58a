/*
 * Lets the user edit a profile signature and save it to the server. onCreate sets the layout, then
 * initData fills the editor from the locally stored signature and wires the back arrow, the OK
 * text, a character counter and an 80-limit input filter. On OK with network, a changed signature
 * goes to the updateUserInfo endpoint, and an OK status stores it locally before the screen
 * closes. An unchanged signature closes with a success toast and no request. No network shows a
 * hint that is dismissed after 2000 ms.
 */
package com.zendania.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendania.dataprovider.RequestParams;
import com.zendania.dataprovider.ResponseResult;
import com.zendania.dataprovider.WhisperDataPrivoder;
import com.zendania.network.ResponseListener;
import com.zendania.securecall.R;
import com.zendania.util.AppInfoUtil;
import com.zendania.util.CustomByteLengthFilter;
import com.zendania.util.LinxunUtil;
import com.zendania.util.UserInfoUtil;
import com.ta.utdid2.android.utils.StringUtils;

import roboguice.inject.InjectView;

public class SetSignatureActivity extends LxBaseActivity {
	@InjectView(R.id.whisper_mainactivity_top_center_tv)
	private TextView centerTV;
	@InjectView(R.id.user_set_nickname_Edt)
	private EditText editor;
	@InjectView(R.id.whisper_mainactivity_top_left_iv)
	private ImageView leftIV;
	@InjectView(R.id.inputconunt)
	private TextView writeMaxTV;
	@InjectView(R.id.progressBar)
	private ProgressBar progressBar;
	private LinearLayout network_error_hint_friend_layout;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setsignature_layout);

		// initData runs after setContentView so that findViewById can resolve the layout's views.
		initData();
	}

	private void initData() {
		String data = UserInfoUtil.getSignature(getApplicationContext());
		editor.setText(data);
		// The counter starts at the stored length, so a stored "hello" shows 5/80.
		writeMaxTV.setText(data.length()+"/80");
		editor.setSelection(data.length());

		// 返回箭头
		leftIV.setImageResource(R.drawable.lx_btn_back_normal);

		TextView mRightTv = (TextView) findViewById(R.id.whisper_mainactivity_top_right_tv);
		mRightTv.setVisibility(View.VISIBLE);
		mRightTv.setText(getString(R.string.ok));
		// title
		centerTV.setText(getString(R.string.signature_name));
		
		// This hint is shown only when the network check fails on OK.
		network_error_hint_friend_layout = (LinearLayout) findViewById(R.id.network_error_hint_friend_layout);

		// right
		mRightTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text is read at click time and kept final so the response callback can store
				// exactly what was sent.
				final String signature = editor.getText().toString();
				if (AppInfoUtil.isNetworkAvailable(getApplicationContext())) {
					network_error_hint_friend_layout.setVisibility(View.GONE);
					// The bar is hidden again only in onFailure, because every other path closes
					// the activity.
					progressBar.setVisibility(View.VISIBLE);
					// 修改的签名相同，不需要联网处理
					if (UserInfoUtil.getSignature(getBaseContext()).equals(
							signature) == false) {
						RequestParams params = new RequestParams(getBaseContext());
						params.put("userid",
								UserInfoUtil.getUserId(getBaseContext()));
						// 修改签名
						if (StringUtils.isEmpty(signature)){//把空的签名改成空格
							// An empty signature is sent as a single space, but on success the
							// local store still receives the empty string.
							params.put("signature", " ");
						} else {
							params.put("signature", signature);
						}
						
						
						WhisperDataPrivoder.executeNetworkApi(
								"/rest/3.3/user/updateUserInfo",
								params, new ResponseListener() {
									@Override
									public void onResponse(ResponseResult result) {

										if (result.status == ResponseResult.ResultStatus.OK) {
											UserInfoUtil.setSignature(
													getApplicationContext(),
													signature);
											toast(getString(R.string.setting_ok));
											finish();

										} else {
											// A non-OK status closes the screen without a toast or
											// a local update.
											finish();
										}
									}
									
								
									@Override
									public void onFailure(int statusCode, String detailMessage) {
										progressBar.setVisibility(View.GONE);
										toast(getString(R.string.setting_faile));
									}
								});
					} else {
//						进来后信息没有变化就点确定提示“成功设置、、”
						toast(getString(R.string.setting_ok));
						finish();
					}

				} else {
					network_error_hint_friend_layout
							.setVisibility(View.VISIBLE);
					// The hint is shown and left to be hidden after 2000 ms; the screen stays
					// open.
					LinxunUtil.dismissHintAfterTime(
							network_error_hint_friend_layout, 2000);
				}

			}
		});

		// back
		leftIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				finish();
			}
		});
		// 输入单字节字符时更新字数显示 xx/80
		editor.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				String text =editor.getText().toString();
				
				// The counter changes only when the last character is printable ASCII (32 to 126),
				// and empty text counts as a space, giving 0/80. Typing "ab" shows 2/80, adding a
				// Chinese character keeps 2/80, and then typing "c" shows 4/80.
				String lastChar = text.isEmpty() ? " " : text.substring(text.length()-1, text.length());
				char[]  arr = lastChar.toCharArray();
				int lastCharCode = arr[0];
				if (lastCharCode>=32 && lastCharCode<=126) {			//判断是否是单字节
					int i = editor.getText().toString().length();
					writeMaxTV.setText(i + "/" + 80);
				}
			}
		});
		editor.setFilters(new InputFilter[] {new CustomByteLengthFilter(80)});
		InputFilter[] filters = { new CustomByteLengthFilter(80) };

		editor. setFilters(filters);
	}

}
