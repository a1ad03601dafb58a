/*
 * Lets the user pick one of four message types for a chat with one friend and stores that choice
 * per friend. The layout is chosen by locale and every view is looked up through ResourceUtil.
 * initData greys out and disables the two encrypted options unless the encryption status is
 * "gold", then highlights the saved type. A click clears all highlights, marks the chosen row,
 * stores its code "1" to "4" and finishes. An encrypted option is accepted only when
 * isCalledBefore finds a stored secret for the friend. initData runs again in onResume, so the
 * highlight follows the saved value.
 */
package com.zendania.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendania.Application;
import com.zendania.util.ResourceUtil;
import com.zendania.util.UserInfoUtil;
import com.zendania.util.XmlUtil;
import com.ta.utdid2.android.utils.StringUtils;

public class ChooseMsgTypeActivity extends LxBaseActivity {
	private LinearLayout normalMsg;
	private LinearLayout burnMsg;
	private LinearLayout encryptedMsg;
	private LinearLayout encryptedBARMsg;
	
	private ImageView normalChecked;
	private ImageView burnChecked;
	private ImageView encryptedChecked;
	private ImageView encryptedBARChecked;
	private ImageView help;
	private ImageView encMsgIV;
	private ImageView encBarMsgIV;
	
	private TextView normalTV;
	private TextView burnTV;
	private TextView encryptedTV;
	private TextView encryptedBARTV;
	
	private String checkedMsgType = "";
	
	private String frienduserId;
	
	private String rs1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(ResourceUtil.getDrawableId("no"));
		// This second call replaces the first, so the window background ends up transparent.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// The mainland China and Taiwan country codes get the choose_msg_type layout; any other
		// country, including an empty one, gets the _en variant.
		if(getResources().getConfiguration().locale.getCountry().equals("CN") 
				|| getResources().getConfiguration().locale.getCountry().equals("TW")){
			setContentView(ResourceUtil.getLayoutId("choose_msg_type"));
		}else {
			setContentView(ResourceUtil.getLayoutId("choose_msg_type_en"));
		}
		normalMsg = (LinearLayout) findViewById(ResourceUtil.getId("msg_type_normal_layout"));
		burnMsg = (LinearLayout) findViewById(ResourceUtil.getId("msg_type_burn_layout"));
		encryptedMsg = (LinearLayout) findViewById(ResourceUtil.getId("msg_type_encrypted_layout"));
		encryptedBARMsg = (LinearLayout) findViewById(ResourceUtil.getId("msg_type_bar_layout"));
		
		normalChecked = (ImageView) findViewById(ResourceUtil.getId("msg_type_normal_checked"));
		burnChecked = (ImageView) findViewById(ResourceUtil.getId("msg_type_burn_checked"));
		encryptedChecked = (ImageView) findViewById(ResourceUtil.getId("msg_type_encrypted_checked"));
		encryptedBARChecked = (ImageView) findViewById(ResourceUtil.getId("msg_type_bar_checked"));
		help = (ImageView) findViewById(ResourceUtil.getId("choose_msg_type_help"));
		encMsgIV = (ImageView) findViewById(ResourceUtil.getId("choose_msg_type_enc_msg_iv"));
		encBarMsgIV = (ImageView) findViewById(ResourceUtil.getId("choose_msg_type_enc_bar_msg_iv"));
		
		normalTV = (TextView) findViewById(ResourceUtil.getId("choose_msg_type_normal_msg_tv"));
		burnTV = (TextView) findViewById(ResourceUtil.getId("choose_msg_type_bar_msg_tv"));
		encryptedTV = (TextView) findViewById(ResourceUtil.getId("choose_msg_type_enc_msg_tv"));
		encryptedBARTV = (TextView) findViewById(ResourceUtil.getId("choose_msg_type_enc_bar_msg_tv"));
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// Starts with every tick hidden, so initData only has to show the saved one.
		hideAllCheckImages();
		
		normalMsg.setOnClickListener(this);
		burnMsg.setOnClickListener(this);
		encryptedMsg.setOnClickListener(this);
		encryptedBARMsg.setOnClickListener(this);
		help.setOnClickListener(this);
		
		// This id keys both the saved message type and the secret lookup; it stays null if the
		// extra is missing.
		frienduserId = getIntent().getStringExtra("frienduserId");
		
		// Must run after the click listeners are set, because setting a listener makes a view
		// clickable again and would undo initData's setClickable(false).
		initData();
		NewSingleChatActivity.preClassName = "ChooseMsgTypeActivity";
	}
	
	private void initData(){
		String userLevel = UserInfoUtil.getEncStatus(this);
        // Any status other than "gold", null included, disables both encrypted rows and swaps in
        // grey icons.
        if(!"gold".equals(userLevel)){
        	encryptedMsg.setClickable(false);
        	encryptedBARMsg.setClickable(false);
        	encMsgIV.setImageResource(ResourceUtil.getDrawableId("choose_msg_type_encrypted_gray"));
        	encBarMsgIV.setImageResource(ResourceUtil.getDrawableId("choose_msg_type_bar_gray"));
        }
        
		// The codes map as 1 normal, 2 burn, 3 encrypted, 4 encrypted burn. Any other value,
		// including nothing saved, leaves every row unticked.
		String  savedChatMsgType = UserInfoUtil.getChatMessageTypeForAFriend(this, frienduserId);
		if("1".equals(savedChatMsgType)){
			setCheckedColor(normalTV);
			normalChecked.setVisibility(View.VISIBLE);
		}else if("2".equals(savedChatMsgType)){
			setCheckedColor(burnTV);
			burnChecked.setVisibility(View.VISIBLE);
		}else if("3".equals(savedChatMsgType)){
			setCheckedColor(encryptedTV);
			encryptedChecked.setVisibility(View.VISIBLE);
		}else if("4".equals(savedChatMsgType)){
			setCheckedColor(encryptedBARTV);
			encryptedBARChecked.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onClick(View view){
		// Everything is reset first, so only the clicked row ends up highlighted.
		hideAllCheckImages();
		setNormalColorForAllText();
		// Set to false only on the refused encrypted paths, so a failed choice never overwrites
		// the saved type.
		Boolean isNeedToSave = true;
		
		if(view.getId() == ResourceUtil.getId("msg_type_normal_layout")){
			normalChecked.setVisibility(View.VISIBLE);
			setCheckedColor(normalTV);
			checkedMsgType = "1";
			finish();
		}else if(view.getId() == ResourceUtil.getId("msg_type_burn_layout")){
			burnChecked.setVisibility(View.VISIBLE);
			setCheckedColor(burnTV);
			checkedMsgType = "2";
			finish();
		}else if(view.getId() == ResourceUtil.getId("msg_type_encrypted_layout")){
			// Encrypted types need a stored secret for this friend. Without one, the user sees an
			// error toast and the screen closes with the old type kept.
			if(!isCalledBefore()){
				isNeedToSave = false;
				toast(getString(ResourceUtil.getStringId("choose_msg_choose_type_error")));
				finish();
			}else{
				encryptedChecked.setVisibility(View.VISIBLE);
				setCheckedColor(encryptedTV);
				checkedMsgType = "3";
				finish();
			}
		}else if(view.getId() == ResourceUtil.getId("msg_type_bar_layout")){
			if(!isCalledBefore()){
				isNeedToSave = false;
				toast(getString(ResourceUtil.getStringId("choose_msg_choose_type_error")));
				finish();
			}else{
				encryptedBARChecked.setVisibility(View.VISIBLE);
				setCheckedColor(encryptedBARTV);
				checkedMsgType = "4";
				finish();
			}
		}else if(view.getId() == ResourceUtil.getId("choose_msg_type_help")){
			// Calls initData to re-show the saved tick that the reset at the top of onClick hid,
			// since opening help does not change the selection.
			initData();
			Intent intent = new Intent(Application.getContext(), ChooseMsgTypeHelpActivity.class);
			startActivity(intent);
		}
		
		// After a help click alone, checkedMsgType is still empty, so nothing is written. The
		// earlier finish() only queues the close, so this save still runs.
		if(isNeedToSave && !StringUtils.isEmpty(checkedMsgType)){
			UserInfoUtil.setChatMessageTypeForAFriend(this, frienduserId, checkedMsgType);
		}
	}
	
	private void hideAllCheckImages(){
		normalChecked.setVisibility(View.GONE);
		burnChecked.setVisibility(View.GONE);
		encryptedChecked.setVisibility(View.GONE);
		encryptedBARChecked.setVisibility(View.GONE);
	}
	
	private void setNormalColorForAllText(){
		normalTV.setTextColor(Color.parseColor("#999999"));
		burnTV.setTextColor(Color.parseColor("#999999"));
		encryptedTV.setTextColor(Color.parseColor("#999999"));
		encryptedBARTV.setTextColor(Color.parseColor("#999999"));
	}
	
	private void setCheckedColor(TextView paramTextView){
		paramTextView.setTextColor(Color.parseColor("#3ab7c6"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-applies the saved state, for example after returning from the help screen; ticks
		// shown earlier are not hidden here first.
		initData();
	}

	/**
	 * 是否已经设置密钥（用于加密消息）
	 */
	private boolean isCalledBefore(){
		boolean result = false;
		try {
			rs1 = XmlUtil.getXmlUtil().readsecret(frienduserId);
		} catch (Exception e1) {
			e1.printStackTrace();
			return result;
		}
		// A secret counts only when it is longer than 8 characters; a read that throws also gives
		// false.
		if(rs1 != null && rs1.length() > 8){
			result = true;
		}
		return result;
	}
	
}
