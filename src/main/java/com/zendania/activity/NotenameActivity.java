/*
 * Lets the user set a note name for one friend. It loads the friend's stored record by the uid
 * passed in the launching intent, prefills the name, and sends the edited name to the friend
 * entitle API when the top-right OK is tapped. The local friend table is updated only after the
 * server reports OK; failures show a toast and keep the screen open. A text watcher keeps a
 * character counter next to the field, and an input filter caps the name at twenty.
 */
package com.zendania.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendania.dataprovider.FriendResultVO;
import com.zendania.dataprovider.RequestParams;
import com.zendania.dataprovider.ResponseResult;
import com.zendania.dataprovider.WhisperDataPrivoder;
import com.zendania.dataprovider.storage.db.dao.DaoFactory;
import com.zendania.dataprovider.storage.db.dao.FriendDao;
import com.zendania.network.ResponseListener;
import com.zendania.securecall.R;
import com.zendania.util.CustomByteLengthFilter;

import roboguice.inject.InjectView;

/**
 * 给朋友设置备注名称
 *
 */
public class NotenameActivity extends LxBaseActivity {
	@InjectView(R.id.whisper_mainactivity_top_center_tv) 
    private TextView centerTV;
    @InjectView(R.id.whisper_mainactivity_top_right_tv)
    private TextView rightIV;
    @InjectView(R.id.whisper_mainactivity_top_left_iv)
    private ImageView leftIV;
    @InjectView(R.id.user_set_nickname_Edt) 
    private EditText editor;
    @InjectView(R.id.progressBar) 
    private ProgressBar progressBar;
    @InjectView(R.id.inputconunt)
    private TextView writeMaxTV;
    private FriendDao fiendDao;
    private FriendResultVO.FriendVO friendVO;
    private String someoneId;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setnotename_layout);
        initData();
    }
    private void initData(){
    	 // The launching intent must carry extras with a uid string, and the friend must already
    	 // be in the local table, because both results are used without a null check.
    	 someoneId = getIntent().getExtras().getString("uid");
    	 fiendDao = DaoFactory.getFriendDao();
    	 friendVO = fiendDao.getFriendInfo(someoneId) ;
        leftIV.setImageResource(R.drawable.lx_btn_back_normal);
        rightIV.setText(getString(R.string.ok));
        centerTV.setText(getString(R.string.note_name));
        editor.setText(friendVO.getNoteName());
        // The counter shows characters, and CustomByteLengthFilter(20) also caps the length in
        // characters, despite its name.
        writeMaxTV.setText(editor.getText().length()+"/20");
		// Puts the cursor after the prefilled name so typing adds to its end.
		editor.setSelection(editor.getText().length());
        rightIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	 RequestParams params=new RequestParams(getBaseContext());
            	 // The friend id sent comes from the loaded record rather than from the raw uid
            	 // extra.
            	 params.put("frdId", friendVO.getUserid());
            	 params.put("noteName", editor.getText().toString().trim());
            	 WhisperDataPrivoder.executeNetworkApi("/rest/3.3/friend/entitle",  params,new ResponseListener() {
					@Override
					public void onResponse(ResponseResult result) {
						if (result.status == ResponseResult.ResultStatus.OK) {
							toast(getString(R.string.setting_ok)); 
							progressBar.setVisibility(View.GONE);
							// Written to the local table only here, after an OK status, so a
							// rejected or failed request leaves the old note name in place.
							fiendDao.updateFriendNoteName(friendVO.getUserid(), editor.getText().toString());
							finish();
						}else {
							toast(getString(R.string.setting_faile)); 
							progressBar.setVisibility(View.GONE);
						}
					}
					@Override
					public void onFailure(int statusCode,String detailMessage) {
						toast(getString(R.string.setting_faile)); 
						progressBar.setVisibility(View.GONE);
					}
				});
            }
        });
        leftIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
       editor.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int before,
					int count) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The last character of the text decides; an emptied field counts as a space.
				String paddedText = " " + editor.getText().toString();
				String lastChar = paddedText.substring(paddedText.length() - 1, paddedText.length());
				int lastCharCode=lastChar.toCharArray()[0];
				// For example, typing "ab" shows 2/20; adding a Chinese character leaves the
				// counter at 2/20 until a printable ASCII character is typed; clearing the field
				// shows 0/20 because the padded text then ends in the space.
				if (lastCharCode >= 0x20  &&  lastCharCode <= 0x7e){  // printable ASCII
					int i=editor.getText().toString().length();
					writeMaxTV.setText(i+"/"+20);
					}
				}
		});
        //以字符数作为长度的过滤器
        editor.setFilters(new InputFilter[]{new CustomByteLengthFilter(20)});
        // This replaces the filter array set just above with an equal one, so the field ends up
        // with one 20-character filter.
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new CustomByteLengthFilter(20);
        editor.setFilters(filters);
    }
}
