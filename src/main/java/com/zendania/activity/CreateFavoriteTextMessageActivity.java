/*
 * The text typed in the editor becomes a favourite when Save is tapped. The keyboard is hidden on
 * any click first. Text that is only whitespace is ignored with no message. Anything else is
 * stored untrimmed, with the current time as its timestamp and a fresh package id, through
 * CollectionMessageManager. Its callback is moved to the UI thread to return the stored message to
 * the caller.
 */
package com.zendania.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendania.Application;
import com.zendania.dataprovider.CollectionMessage;
import com.zendania.dataprovider.CollectionMessage.CollectionSource;
import com.zendania.dataprovider.xmpp.android.VICMessageUtil;
import com.zendania.securecall.R;
import com.zendania.util.CollectionMessageManager;
import com.zendania.util.CollectionMessageManager.OnCollectMessageListener;
import com.zendania.util.LinxunUtil;
import com.zendania.util.UserInfoUtil;

import roboguice.inject.InjectView;

/**
 * Writes a new text favourite. Started by FavoriteActivity for result; once the text is stored it
 * returns RESULT_OK with the stored message under "collectionTextMsg".
 */
public class CreateFavoriteTextMessageActivity extends LxBaseActivity {

	@InjectView(R.id.whisper_mainactivity_top_left_iv)
	private ImageView leftIV;
	@InjectView(R.id.whisper_mainactivity_top_center_tv)
	private TextView centerTV;
	@InjectView(R.id.whisper_mainactivity_top_right_tv)
	private TextView rightTV;
	@InjectView(R.id.etCreateFavoriteTextMessage)
	private EditText editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_favorite_text_message_layout);
		centerTV.setText(R.string.favorite_create_text_title);
		rightTV.setText(R.string.favorite_save);
		leftIV.setOnClickListener(this);
		rightTV.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Hidden before either branch, so the keyboard does not stay up after the screen closes.
		LinxunUtil.hideInputBox(editor, Application.getContext());
		if (v.getId() == R.id.whisper_mainactivity_top_left_iv) {
			finish();
			return;
		}
		// Only the check uses trim. "  hi " is stored exactly as typed, while "   " is ignored and
		// the screen stays open.
		String text = editor.getText().toString();
		if (TextUtils.isEmpty(text.trim())) {
			return;
		}
		// The listener runs on a background thread, and only when the insert succeeded.
		CollectionMessageManager.collectText(text, UserInfoUtil.getUserId(Application.getContext()),
				VICMessageUtil.nextPackageId(), CollectionSource.CREATE, System.currentTimeMillis(), false,
				new OnCollectMessageListener() {
					@Override
					public void onChangeCollectMessageListener(final CollectionMessage collectionMsg) {
						Application.getInstance().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The result is set before finish, so the caller receives it in
								// onActivityResult.
								setResult(RESULT_OK, new Intent().putExtra("collectionTextMsg", collectionMsg));
								finish();
							}
						});
					}
				});
	}
}
