/*
 * Hosts the three main tabs and routes events to them. An intent, at creation or through a later
 * onNewIntent, picks a tab in selectTab by checking a RadioButton. onCheckedChanged then shows
 * that tab's fragment, tagged "tab0" to "tab2" by position, and takes the title from the button
 * text. Fragments register listeners here: onActivityResult hands dialog results to them by
 * request code, and chat messages from VICSingleChatManager go to every registered
 * MessagesDataChangeListener.
 */
package com.zendania.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zendania.Application;
import com.zendania.common.GlobalVar;
import com.zendania.dataprovider.Conversation;
import com.zendania.dataprovider.storage.db.model.BlackListModel;
import com.zendania.dataprovider.xmpp.android.OnMessageChangedListener;
import com.zendania.dataprovider.xmpp.android.VICPushMessageNotifyManager;
import com.zendania.dataprovider.xmpp.android.VICSingleChatManager;
import com.zendania.securecall.R;
import com.zendania.uicompoent.fragment.ChatRecordHistoryFragment;
import com.zendania.uicompoent.fragment.MyHomeFragment;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * Main screen of a logged-in user: tabs for recent chats, contacts and "me". A tab's fragment is
 * added the first time it is chosen and hidden, not removed, when another tab is chosen. Dialog
 * results of the hosted fragments come back here and go to the listeners they registered.
 */
public class WhisperMainActivity extends LxBaseFragmentActivity implements
		ContactFragment.OnFriendLoadFinishListener, RadioGroup.OnCheckedChangeListener,
		VICPushMessageNotifyManager.OnFriendRequestListener {

	/**
	 * Set in onCreate and cleared in onDestroy only if it still points to this activity, so a
	 * newer instance that has already replaced it keeps its reference.
	 */
	public static WhisperMainActivity instance;

	/** Tab buttons in tab order: 0 chats, 1 contacts, 2 me. */
	private static final int[] TAB_IDS = { R.id.myRadioButton1, R.id.myRadioButton2,
			R.id.myRadioButton3 };

	@InjectView(R.id.whisper_mainactivity_top_center_tv)
	private TextView centerTitleTv;
	@InjectView(R.id.myRadioGroup)
	private RadioGroup tabGroup;

	/**
	 * These methods are reached from onActivityResult: onFriendBan and onDeleteFriend for request
	 * 21, and onDelCloFrd for request 17.
	 */
	public interface ChangeFriendRelationListener {
		void onFriendBan(BlackListModel mBlackListModel, int position);

		void onDelCloFrd(int position);

		void onDeleteFriend(String uid);
	}

	public interface AllowToChatListener {
		void onAllowToChat(int position);
	}

	public interface DeleteChatRecListener {
		void onChatDelete(int position);
	}

	public interface MessagesDataChangeListener {
		void onMessageDataChanged();
	}

	/**
	 * Each of the three single listeners is replaced by its setter, so only the last fragment to
	 * register receives that result. Chat data listeners instead accumulate in the list.
	 */
	private ChangeFriendRelationListener mChangeFrdRelationListener;
	private AllowToChatListener mAllowToChatListener;
	private DeleteChatRecListener mDeleteChatRecListener;
	private final List<MessagesDataChangeListener> mChatDataChangeListeners = new ArrayList<MessagesDataChangeListener>();

	/** Incoming chat messages may arrive on any thread; the listeners are told on the UI thread. */
	private final OnMessageChangedListener mMessageListener = new OnMessageChangedListener() {
		@Override
		public void onNewIncomingMessage(Conversation.MsgItem message) {
			Application.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					for (MessagesDataChangeListener listener : mChatDataChangeListeners) {
						listener.onMessageDataChanged();
					}
				}
			});
		}

		@Override
		public void onMessageReceipt(String messageStamp, boolean received) {
		}

		@Override
		public void onMessageReadStatusChanged(List<String> messageStampList, boolean isRead) {
		}
	};

	public static WhisperMainActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.whisper_mainactivity_layout);
		instance = this;
		tabGroup.setOnCheckedChangeListener(this);
		VICSingleChatManager.addMessagedListener(mMessageListener);
		selectTab(getIntent());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The manager holds this activity only between onResume and onPause, so a request pushed
		// while the screen is hidden does not reach it.
		VICPushMessageNotifyManager.setOnFriendRequestListener(this);
	}

	@Override
	protected void onPause() {
		VICPushMessageNotifyManager.setOnFriendRequestListener(null);
		super.onPause();
	}

	/** A friend request pushed while this screen is shown refreshes the contacts tab's badges as its onResume does. */
	@Override
	public void onNewFriendRequest() {
		Application.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// "tab1" is the tag onCheckedChanged gives the contacts tab, and it is null until
				// that tab has been opened once.
				ContactFragment contacts = (ContactFragment) getSupportFragmentManager().findFragmentByTag("tab1");
				if (contacts != null) {
					contacts.setRecAndReqViews();
				}
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		selectTab(intent);
	}

	/** Extra isHomeTag opens the "me" tab; otherwise GlobalVar.MAIN_TAB_POSITION picks it. */
	private void selectTab(Intent intent) {
		// The position must index TAB_IDS, so it must be 0 to 2.
		int position = intent.getBooleanExtra("isHomeTag", false) ? 2 : GlobalVar.MAIN_TAB_POSITION;
		// Checking the button that is already checked fires no OnCheckedChangeListener callback,
		// so an intent naming the current tab leaves the fragments as they are.
		tabGroup.check(TAB_IDS[position]);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Example: choosing contacts (index 1) for the first time hides tab0 and tab2 if present
		// and adds a new contacts fragment as "tab1". Choosing it again later only shows the
		// existing fragment.
		for (int i = 0; i < TAB_IDS.length; i++) {
			Fragment tab = fm.findFragmentByTag("tab" + i);
			if (TAB_IDS[i] != checkedId) {
				if (tab != null) {
					ft.hide(tab);
				}
			} else if (tab == null) {
				ft.add(R.id.main_ly, newTab(i), "tab" + i);
			} else {
				ft.show(tab);
			}
		}
		// Allowing state loss avoids the exception a plain commit throws when the tab changes
		// after the state is saved, e.g. from onNewIntent while the activity is stopped.
		ft.commitAllowingStateLoss();
		// checkedId is -1 when the group is cleared; then every tab is hidden and the title is
		// left unchanged.
		if (checkedId != -1) {
			centerTitleTv.setText(((RadioButton) findViewById(checkedId)).getText());
		}
	}

	private Fragment newTab(int position) {
		switch (position) {
		case 0:
			return ChatRecordHistoryFragment.getInstance(Conversation.ConversationType.NORMAL);
		case 1:
			return ContactFragment.getInstance(ContactFragment.TYPE_NORMAL_FRD_LIST);
		default:
			return new MyHomeFragment();
		}
	}

	/** The contacts tab shows the friend count, e.g. "Contacts(12)". */
	@Override
	public void OnFriendLoadFinish(int frdCount) {
		RadioButton contactsTab = (RadioButton) findViewById(TAB_IDS[1]);
		contactsTab.setText(getString(R.string.main_tab_contacts) + "(" + frdCount + ")");
		// The title follows the count only when contacts is the shown tab, so a count arriving in
		// the background does not overwrite another tab's title.
		if (contactsTab.isChecked()) {
			centerTitleTv.setText(contactsTab.getText());
		}
	}

	public void setChangeFrdRelationListener(ChangeFriendRelationListener listener) {
		this.mChangeFrdRelationListener = listener;
	}

	public void setmAllowToChatListener(AllowToChatListener listener) {
		this.mAllowToChatListener = listener;
	}

	public void setmDeleteChatRecListener(DeleteChatRecListener listener) {
		this.mDeleteChatRecListener = listener;
	}

	public void addChatDataChangeListener(MessagesDataChangeListener listener) {
		mChatDataChangeListeners.add(listener);
	}

	/**
	 * Only RESULT_OK is handled. 21: ShieldListDialog (action 14 ban, 2 delete); 19: agree to
	 * chat; 17: close-friend removal; 111: chat deletion confirmed.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled dialog, or one that returned no data, changes nothing.
		if (resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		// A missing position comes through as -1.
		int position = data.getIntExtra("operate_item_position", -1);
		if (requestCode == 21) {
			BlackListModel model = (BlackListModel) data.getSerializableExtra("friendVo");
			// An action other than the two constants, including the default 0, does nothing.
			int action = data.getIntExtra("action", 0);
			if (action == ShieldListDialog.ACTION_DO_SHIELD) {
				// A ban takes its row from "cancel_position", not from "operate_item_position".
				mChangeFrdRelationListener.onFriendBan(model, data.getIntExtra("cancel_position", -1));
			} else if (action == ShieldListDialog.ACTION_DEL_FRIEND) {
				mChangeFrdRelationListener.onDeleteFriend(model.getFrdId());
			}
		} else if (requestCode == 19) {
			mAllowToChatListener.onAllowToChat(position);
		} else if (requestCode == 17) {
			mChangeFrdRelationListener.onDelCloFrd(position);
		} else if (requestCode == 111) {
			mDeleteChatRecListener.onChatDelete(position);
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering here stops the manager from calling back into a destroyed activity.
		VICSingleChatManager.removeMessagedListener(mMessageListener);
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
