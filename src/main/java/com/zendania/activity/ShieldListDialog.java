package com.zendania.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zendania.dataprovider.storage.db.model.BlackListModel;
import com.zendania.securecall.R;

import roboguice.inject.InjectView;

public class ShieldListDialog extends LxBaseActivity {

	/**
	 * Result codes sent in the `ACTION` extra; `ShieldListActivity` switches on the cancel and
	 * delete values.
	 */
	private String LOG_TAG = this.getClass().getSimpleName();
	public static final String DIALOG_TYPE = "dialog_type";
	@InjectView(R.id.cancel_orAdd_shield_tv)
	private TextView ShieldOrCancelShieldTv;
	@InjectView(R.id.del_friend_tv)
	private TextView delFriendTv;
	
	private BlackListModel mBlackListModel;

	private int dialogType;
	protected static final int ACTION_CANCEL_SHIELD = 1;
	protected static final int ACTION_DEL_FRIEND = 2;
	public static final int ACTION_DO_SHIELD = 14;
	protected static final String ACTION = "action";
    public static final int DIALOG_TYPE_CONTACT = 11;
    public static final int DIALOG_TYPE_SHIELD_LIST = 12;
	private int cancelShieldPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shield_dialog);

		initData();
		setupListeners();

	}

	private void initData() {
		// get datas form Intent
		mBlackListModel = (BlackListModel) getIntent().getSerializableExtra(ShieldListActivity.FRIENDVO_TAG);
		// Missing extras default to -1, which matches no dialog type and no valid row.
		dialogType = getIntent().getIntExtra(DIALOG_TYPE, -1);
		cancelShieldPosition = getIntent().getIntExtra(ShieldListActivity.CANCEL_SHIELD_POSITION, -1);
		// setup dialog view by type

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Dims the window behind at half strength so the calling screen shows through.
		lp.dimAmount = 0.5f;
		getWindow().setAttributes(lp);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		setupViewsByType(dialogType);
	}

	private void setupViewsByType(int dialogType) {
		// Only the contact type changes the label; other types keep the layout's text.
		switch (dialogType) {
		case DIALOG_TYPE_CONTACT:
			ShieldOrCancelShieldTv.setText(getString(R.string.ban_friend));
			break;
		}
	}

	View.OnClickListener mListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Built before the switch, so both buttons send the type-specific extras.
			Intent mIntent = buildIntentByType(dialogType);
			switch (v.getId()) {
			case R.id.cancel_orAdd_shield_tv:
				setListenerByType(mIntent, dialogType);
				setResult(RESULT_OK, mIntent);
				break;
			case R.id.del_friend_tv:
				mIntent.putExtra(ACTION, ACTION_DEL_FRIEND);
				setResult(RESULT_OK, mIntent);
				break;

			default:
				break;
			}
			finish();
		}
	};

	private void setupListeners() {

		ShieldOrCancelShieldTv.setOnClickListener(mListener);
		delFriendTv.setOnClickListener(mListener);

	}

	private Intent buildIntentByType(int dialogType) {

		// Returns the extras that identify the contact: the model and index for contact type, the
		// index alone for shield-list type, nothing otherwise.
		Intent mIntent = new Intent(this, getIntent().getClass());
		switch (dialogType) {
		case DIALOG_TYPE_CONTACT:
			mIntent.putExtra(ShieldListActivity.FRIENDVO_TAG, mBlackListModel);
			mIntent.putExtra(ShieldListActivity.CANCEL_SHIELD_POSITION, getIntent().getIntExtra(ShieldListActivity.CANCEL_SHIELD_POSITION, -1));
			break;
		case DIALOG_TYPE_SHIELD_LIST:
			mIntent.putExtra(ShieldListActivity.CANCEL_SHIELD_POSITION, cancelShieldPosition);
			break;

		default:
			break;
		}

		return mIntent;

	}

	/**
	 * Any type other than contact, including -1, falls back to `ACTION_CANCEL_SHIELD`.
	 */
	protected void setListenerByType(Intent mIntent, int dialogType) {

		if (dialogType==DIALOG_TYPE_CONTACT) {
			mIntent.putExtra(ACTION, ACTION_DO_SHIELD);
		} else {
			mIntent.putExtra(ACTION, ACTION_CANCEL_SHIELD);
		}
	}
	
}
