/*
 * Hosts a friend list fragment whose mode comes from the "fragment_type" extra, either plain
 * contacts or sharing to close friends, and fits the title bar and its right-hand action to that
 * mode. onCreate reads the extras and adds the fragment before setting up views and listeners,
 * which need the mode and fragment to exist. It then starts a friend fetch and sync. Results from
 * screens started for result, and broadcasts handled by the inner receiver, are passed on to
 * listener objects registered through the public setters.
 */
package com.zendania.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendania.Application;
import com.zendania.common.GlobalVar;
import com.zendania.dataprovider.ShareObject;
import com.zendania.dataprovider.storage.db.model.BlackListModel;
import com.zendania.securecall.R;
import com.zendania.uicompoent.fragment.LxFriendFragment;
import com.zendania.uicompoent.view.PullListHeadersListView;
import com.zendania.uicompoent.view.StickyListHeadersListView;
import com.zendania.uicompoent.view.customwidget.SideBar;
import com.zendania.uicompoent.view.customwidget.SideBarForPull;
import com.zendania.util.AddFriendUtil;

import roboguice.inject.InjectView;

/**
 * 朋友列表
 */
public class FriendListActivity extends LxBaseFragmentActivity implements
        View.OnClickListener {
	@InjectView(R.id.top_layout_left_view)
	private View leftFunctionView;// 左侧功能view
	@InjectView(R.id.whisper_mainactivity_top_left_iv)
	private ImageView topLeftIv;// 最左侧功能ImageView:返回键
	@InjectView(R.id.whisper_mainactivity_top_center_tv)
	private TextView centerTitleTv;// 顶部中间View
	@InjectView(R.id.top_layout_right_view)
	private View rightFunctionView;// 右侧功能view
	@InjectView(R.id.whisper_mainactivity_top_right_tv)
	private TextView topRightIv;// 最右侧功能TextView:添加 + 或联系人
	public static final int SHARE_FROM_FRIENDLIST = 0;

	/**
	 * Action codes handed to BroadCastListener by the inner receiver.
	 */
	public static final int ACTION_RECOMMEND_FRIENDS = 1;
	public static final int ACTION_NEW_CLOSE_FRIEND = 2;

	private LxFriendFragment xFriendFragment;
	private AgreeToChatListener mAgreeToChatListener;

	private FragmentManager mFragmentManager;
	private int fragmentType;
	/**
	 * Set from the launching intent; when true, the right-hand button is hidden and the title asks
	 * the user to choose a friend to share with.
	 */
	public boolean isfromChoiceShareToFriend;

	public ShareObject obj;

	/**
	 * Called for request code 19 with the item position returned by the started screen.
	 */
	public static interface AgreeToChatListener {
		void onAgreeToChat(int position);
	}

	public static interface BroadCastListener {
		void onReceiveBroadCast(int actionType);
	}

	/**
	 * Receives relation changes that come back through onActivityResult: bans and deletions from
	 * the shield dialog, and close-friend removal for request code 17.
	 */
	public static interface ChangeFrdRelationListener {
		void onFriendBan(BlackListModel friendVo, int position);

		void onDelCloFrd(int position);

		void onDeleteFriend(String friendUserId);
	}

	public static interface RefreshFriendListListener {
		public void refresh();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.friend_list_main_layout);

		// The extra is only read when present, so the field otherwise stays false.
		if (getIntent().hasExtra("isfromChoiceShareToFriend")) {
			isfromChoiceShareToFriend = getIntent().getBooleanExtra(
					"isfromChoiceShareToFriend", false);
		}
		obj = (ShareObject) getIntent().getSerializableExtra(
				GlobalVar.SHARE_OBJ_KEY);
		initData();
		setupViewByType();
		addListeners();
		checkFriends();
	}

	private void checkFriends() {
		// The request runs on a background thread while syncFriends below is called straight away
		// on the UI thread, so the sync does not wait for the request to finish.
		Application.getInstance().runInBackground(new Runnable() {

			@Override
			public void run() {
				// 拉取通讯录（获取用户添加的好友列表）
				AddFriendUtil.requestFriends(getBaseContext());
			}
		});

		AddFriendUtil.syncFriends();// 同步好友列表

	}

	private void setupViewByType() {
		// Any other fragment type leaves the title bar as the layout defines it.
		switch (fragmentType) {
		case LxFriendFragment.TYPE_NORMAL_FRD_LIST:// 好友列表
			centerTitleTv.setText(getString(R.string.contact));
			topLeftIv.setImageResource(R.drawable.lx_btn_back_normal);
			topRightIv
					.setBackgroundResource(R.drawable.lx_btn_plus_friends_normal);// 添加好友按钮
			// Text is cleared so only the plus background shows on the button.
			topRightIv.setText(null);
			break;

		case LxFriendFragment.TYPE_CLO_FRD_LIST:// 分享给密友
			centerTitleTv.setText(getString(R.string.title_pri_share_clo_frd));
			topLeftIv.setImageResource(R.drawable.lx_btn_back_normal);
			topRightIv.setBackgroundResource(R.drawable.lx_icon_contacts);// 联系人按钮
			break;
		default:
			break;
		}
	}

	private void addListeners() {
		if (isfromChoiceShareToFriend) {
			topRightIv.setVisibility(View.GONE);
		}
		leftFunctionView.setOnClickListener(this);
		rightFunctionView.setOnClickListener(this);
		// The title is updated each time the fragment reports its count, so 12 friends gives the
		// contact title followed by "(12)"; in share mode no count is shown.
		xFriendFragment.setmFriendLoadedListener(new ContactFragment.FriendLoadedListener() {
			public void onFriendLoaded(int friendCount) {
				if (isfromChoiceShareToFriend) {
					centerTitleTv
							.setText(getString(R.string.Choice_friend_share_choicefriend));
				} else {
					centerTitleTv.setText(getString(R.string.contact) + "("
							+ friendCount + ")");
				}
			}
		});
	}

	private void initData() {
		fragmentType = getIntent().getIntExtra("fragment_type",
				LxFriendFragment.TYPE_NORMAL_FRD_LIST);
		// The fragment is created here, so this must run before addListeners registers the loaded
		// callback on it.
		xFriendFragment = LxFriendFragment.getInstance(fragmentType);
		mFragmentManager = getSupportFragmentManager();
		// commitAllowingStateLoss lets the transaction commit even after the state has been saved,
		// at the cost of possibly losing it on restore.
		mFragmentManager.beginTransaction()
				.replace(R.id.friend_list_activity_mainview, xFriendFragment).commitAllowingStateLoss();
	}

	/**
	 * friend_layout is shared with ContactFragment and declares its pull list and side bar; the
	 * fragment hosted here casts them to the plain sticky list and SideBar, so those are made instead.
	 */
	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		if (SideBarForPull.class.getName().equals(name)) {
			return new SideBar(context, attrs);
		} else if (PullListHeadersListView.class.getName().equals(name)) {
			return new StickyListHeadersListView(context, attrs);
		}
		return super.onCreateView(name, context, attrs);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_left_view:
			// The keyboard is hidden before finishing so it does not stay open over the previous
			// screen.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(getWindow().getDecorView()
						.getWindowToken(), 0);
			}
			finish();
			break;
		case R.id.top_layout_right_view:
			doByType();
			break;
		default:
			break;
		}

	}

	private void doByType() {
		switch (fragmentType) {
		case LxFriendFragment.TYPE_NORMAL_FRD_LIST:
			Intent mIntent = new Intent(this, AddFrdActivity.class);
			startActivity(mIntent);
			break;
		case LxFriendFragment.TYPE_CLO_FRD_LIST:
			// Opens a new instance of this activity in plain contact mode on top of the
			// close-friend one.
			Intent mIntent1 = new Intent(this, getClass());
			mIntent1.putExtra("fragment_type",
					LxFriendFragment.TYPE_NORMAL_FRD_LIST);
			startActivity(mIntent1);
			break;
		default:
			break;
		}

	}

	private BroadCastListener mBroadCastListener;

	public void setmBroadCastListener(BroadCastListener mBroadCastListener) {
		this.mBroadCastListener = mBroadCastListener;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only OK results are handled; request codes 21, 19, 17 and 0 pick the action, and any
		// other code is ignored.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 21) {
				if (data != null) {
					int action = data.getIntExtra("action", 0);
					switch (action) {
					case ShieldListDialog.ACTION_DO_SHIELD:// 屏蔽
						doBanFriend(data);
						break;
					case ShieldListDialog.ACTION_DEL_FRIEND:// 删除
						doDeleteFriend(data);
						break;
					default:
						break;
					}
				}
			} else if (requestCode == 19) {
				if (data != null) {
					// -1 is passed on when the position extra is absent.
					int position = data.getIntExtra("operate_item_position", -1);
					mAgreeToChatListener.onAgreeToChat(position);
				}
			} else if (requestCode == 17) {
				int position = data.getIntExtra("operate_item_position", -1);
				mChangeFrdRelationListener.onDelCloFrd(position);
			} else if (requestCode == 0) {
				// Passes the OK result back to whoever started this screen, then closes it.
				setResult(Activity.RESULT_OK);
				finish();
			} 

		}
	}

	private void doBanFriend(Intent data) {
		// The chosen friend and its list position come from the shield dialog's result; the
		// position defaults to -1 when missing.
		BlackListModel mBlackListModel = (BlackListModel) data
				.getSerializableExtra("friendVo");
		int position = data.getIntExtra("cancel_position", -1);
		mChangeFrdRelationListener.onFriendBan(mBlackListModel, position);
	}

	private void doDeleteFriend(Intent data) {
		BlackListModel mBlackListModel = (BlackListModel) data
				.getSerializableExtra("friendVo");
		// Only the friend id from the returned model is passed on to the listener.
		mChangeFrdRelationListener.onDeleteFriend(mBlackListModel.getFrdId());
	}

	private ChangeFrdRelationListener mChangeFrdRelationListener;

	public void setmChangeFrdRelationListener(
			ChangeFrdRelationListener mChangeFrdRelationListener) {
		this.mChangeFrdRelationListener = mChangeFrdRelationListener;
	}

	class MyBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Maps the two friend broadcasts onto the action codes above; every other action
			// leaves the listener untouched.
			String action = intent.getAction();
			if (action.equals("xmpp.qxun.org.recommandfriend")) {
				mBroadCastListener.onReceiveBroadCast(ACTION_RECOMMEND_FRIENDS);
			} else if (action.equals("xmpp.qxun.org.newCloseFriendFeed")) {
				mBroadCastListener
						.onReceiveBroadCast(ACTION_NEW_CLOSE_FRIEND);
			} else if (action.equals("xmpp.qxun.org.insertCharRecord")) {
				// 聊天记录插入时不做处理
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public AgreeToChatListener getmAgreeToChatListener() {
		return mAgreeToChatListener;
	}

	public void setmAgreeToChatListener(
			AgreeToChatListener mAgreeToChatListener) {
		this.mAgreeToChatListener = mAgreeToChatListener;
	}
}
