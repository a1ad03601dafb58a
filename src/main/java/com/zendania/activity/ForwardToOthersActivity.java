/*
 * Lets the user pick a friend to forward a message to. A background thread loads the user's own
 * friends from the friend DAO, a Handler on the main thread then shows them in a list, and a text
 * watcher filters that list by nickname. The shown lists are edited in place and read directly by
 * the adapter. The all* arrays keep the full set that each filter pass rebuilds from. Tapping a
 * friend closes the current single chat, opens a new one aimed at that friend with the forwarded
 * content and message item, and closes this screen.
 */
package com.zendania.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zendania.Application;
import com.zendania.dataprovider.Conversation;
import com.zendania.dataprovider.FriendResultVO;
import com.zendania.dataprovider.storage.db.dao.DaoFactory;
import com.zendania.dataprovider.storage.db.dao.FriendDao;
import com.zendania.securecall.R;
import com.zendania.uicompoent.adpter.ForwardToOtherAdapter;
import com.zendania.util.AddFriendUtil;

import java.util.ArrayList;
import java.util.List;

public class ForwardToOthersActivity extends Activity {
	private long conversationid;
	private EditText mEditText;
	private Conversation mConversation;
	private ForwardToOtherAdapter mAdapter;
	/**
	 * Full snapshot parallel to friendVOs, so index i in every array describes the same friend;
	 * set once by the loader thread and read by the filter and the click handler.
	 */
	String[] allPhoneNames;
	String[] allPhoneNums;
	String[] allUserIds;
	String[] allAvatars;
	private String content;
	public static String frienduserid="";
	private Handler mHandler;
	private List<FriendResultVO.FriendVO> friendVOs;
	private String friendusername="";
	/**
	 * Currently shown rows, kept as four parallel lists by index; the adapter is built over
	 * listPhoneName and listAvatar, so edits here appear after notifyDataSetChanged.
	 */
	private List<String> listPhoneName = new ArrayList<String>();
	private List<String> listPhoneNum = new ArrayList<String>();
	private List<String> listUserId = new ArrayList<String>();
	private List<String> listAvatar = new ArrayList<String>();
	

	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forward_to_others_mainlayout);
		
		// Views must be bound before setupListeners attaches the watcher and click handler to
		// them.
		setupViews();
		initData();

		setupListeners();
	}

	/**
	 * Filtering is split across the three callbacks: before clears the shown lists, on refills
	 * them from the snapshot, after refreshes the adapter. Each does nothing until the loader has
	 * created the adapter.
	 */
	TextWatcher mWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (mAdapter == null) return;
			// Empty text restores every friend; otherwise a row is kept when its nickname contains
			// the text ignoring case, so typing "an" keeps both "Dana" and "ANNA".
			if(s==null||s.toString().equals("")){
				for (int i = 0; i < friendVOs.size(); i++) {
					
					listPhoneName.add(allPhoneNames[i]);
					listPhoneNum.add(allPhoneNums[i]);
					listUserId.add(allUserIds[i]);
					listAvatar.add(allAvatars[i]);	
				}
			}else{
				for (int i = 0; i < friendVOs.size(); i++) {
					if (allPhoneNames[i].toLowerCase().contains(s.toString().toLowerCase())
						) {
						
						listPhoneName.add(allPhoneNames[i]);
						listPhoneNum.add(allPhoneNums[i]);
						listUserId.add(allUserIds[i]);
						listAvatar.add(allAvatars[i]);
						
					}
				}
			}
			
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			if (mAdapter == null) return;
			
			listPhoneName.clear();
			listPhoneNum.clear();
			listUserId.clear();
			listAvatar.clear();
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (mAdapter == null) return;
			mAdapter.notifyDataSetChanged();
			// A short toast is shown when nothing matched, which also happens when the friend list
			// itself is empty.
			if (listPhoneName.size() < 1) {
				Toast.makeText(
						ForwardToOthersActivity.this,
						getResources().getString(
								R.string.toast_search_no_phonenum),
						Toast.LENGTH_SHORT).show();
			}

		}
	};

	private void setupListeners() {
		mEditText.addTextChangedListener(mWatcher);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> paramAdapterView,
					View paramView, int position, long paramLong) {
				// The open single chat is closed first, then a fresh one is started for the chosen
				// friend, and this screen finishes after starting it.
				NewSingleChatActivity.instance.finish();
				Intent mIntent = new Intent(ForwardToOthersActivity.this,
						NewSingleChatActivity.class);
				content = getIntent().getStringExtra("content");
				// position indexes the currently filtered rows, not friendVOs; the loop below
				// turns the id back into a friendVOs index, with the last equal id winning if ids
				// repeat.
				String userid= ""+listUserId.get(position);
				int flag=-1;
				// The match is by user id, which stays aligned with the shown name list.
				for(int i=0;i<allUserIds.length;i++){
					if(userid.equals(allUserIds[i])){
						flag=i;
					}
				}
				// If no user id matches, the intent carries the content but no target user id or
				// name.
				if(flag!=-1){
				mIntent.putExtra("fragment2userid",
						friendVOs.get(flag).userid);
				mIntent.putExtra("friendusername", friendVOs.get(flag).nickname);
				}
				mIntent.putExtra("content", content);
				mIntent.putExtra("msgItem", getIntent()
						.getSerializableExtra("msgItem"));
				startActivity(mIntent);
				ForwardToOthersActivity.this.finish();
			}

		});

	}

	private void initData() {
		mHandler=new Handler(){
			// Runs on the main thread that created this Handler in onCreate; message 0 means the
			// loader thread has filled the lists and arrays.
			public void handleMessage(android.os.Message msg) {
				
				if(msg.what==0){
					ProgressBar mProgressBar=(ProgressBar) findViewById(R.id.loading_view);
					mProgressBar.setVisibility(View.GONE);
					mAdapter = new ForwardToOtherAdapter(ForwardToOthersActivity.this,listPhoneName,listAvatar);
					mListView.setAdapter(mAdapter);
					// Text typed while loading was ignored because the adapter was still null, so
					// the three watcher steps are replayed once to apply it.
					if (mEditText.getText().length() > 0) {
						mWatcher.beforeTextChanged("", 0, 0, 0);
						mWatcher.onTextChanged(mEditText.getText(), 0, 0, 0);
						mWatcher.afterTextChanged(mEditText.getText());
					}
				}
								
				super.handleMessage(msg);
			};
		};
		// The database read runs off the main thread; results reach the UI only through the
		// message sent at the end.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				FriendDao dao = (FriendDao) DaoFactory.createInstance(
						com.zendania.Application.getContext(), DaoFactory.DaoType.FRIEND_DAO);
					friendVOs = dao.getOwnFriends();
					for(int i=0;i<friendVOs.size();i++){
						listPhoneName.add(friendVOs.get(i).getNickname());
						listPhoneNum.add(friendVOs.get(i).getMobilephone());
						listUserId.add(friendVOs.get(i).getUserid());
						listAvatar.add(friendVOs.get(i).getAvatarSmall());
					}
					allPhoneNames=new String[friendVOs.size()];
					allPhoneNums=new String[friendVOs.size()];
					allUserIds=new String[friendVOs.size()];
					allAvatars=new String[friendVOs.size()];
					for(int i=0;i<friendVOs.size();i++){
						// String concatenation turns a null field into the text "null", so no
						// snapshot entry is null when the filter calls toLowerCase on it.
						allPhoneNames[i]=""+friendVOs.get(i).getNickname();
						allPhoneNums[i]=""+friendVOs.get(i).getMobilephone();
						allUserIds[i]=""+friendVOs.get(i).getUserid();
						allAvatars[i]=""+friendVOs.get(i).getAvatar();
					}
					Message msg=mHandler.obtainMessage();
				msg.what = 0;
				msg.sendToTarget();
			}
		}).start();
	}

	

	/**
	 * Returns a new list holding only the entries whose relation status AddFriendUtil.isFriend
	 * accepts, in input order; the input list itself is left as is.
	 */
	private List<FriendResultVO.FriendVO> filterFriend(
			List<FriendResultVO.FriendVO> totalFriend) {
		List<FriendResultVO.FriendVO> friends = new ArrayList<FriendResultVO.FriendVO>();
		for (FriendResultVO.FriendVO fri : totalFriend) {
			String relation = fri.getRelationStatus();
			if (AddFriendUtil.isFriend(relation)) {
				friends.add(fri);
			}
		}
		return friends;
	}


	private void setupViews() {
		mListView = (ListView) findViewById(R.id.forward_friends_listView);
		mEditText = (EditText) findViewById(R.id.serarch_edit);
		TextView titleTv = (TextView) findViewById(R.id.tv_head_textView);
		titleTv.setText(getString(R.string.msg_forward));
	}
}
