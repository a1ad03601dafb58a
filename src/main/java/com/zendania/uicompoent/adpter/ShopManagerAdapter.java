/*
 * Lists downloaded expression bars, each with an icon read from disk, a name and a delete control.
 * Each row's delete area sends its clicks to the adapter itself, which reads the row position from
 * the view tag. It then opens a confirm dialog through AlertDialogManager with request code 50 and
 * this class as the callback class. The deletion is not done here; the position travels in
 * operateItemPosition to whatever handles that dialog result.
 */
package com.zendania.uicompoent.adpter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendania.activity.AlertDialogManager;
import com.zendania.securecall.R;
import com.zendania.uicompoent.component.ExpressionBar;
import com.zendania.util.LinxunUtil;

public class ShopManagerAdapter extends BaseListAdapter<ExpressionBar> implements View.OnClickListener {
	Context mContext = null;

	public ShopManagerAdapter(Context context) {
		super(context);
		this.mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View returnView = convertView;
		Holder holder = null;
		if (returnView == null) {
			returnView = LayoutInflater.from(mContext).inflate(R.layout.expression_manager_listview_item, parent,
					false);
			holder = new Holder();
			holder.ivStikcerIcon = (ImageView) returnView.findViewById(R.id.ivStikcerIcon);
			holder.tvStickerName = (TextView) returnView.findViewById(R.id.tvStickerName);
			holder.btStickerDelete = (ImageView) returnView.findViewById(R.id.btStickerDelete);
			holder.mLiDelete = (LinearLayout) returnView.findViewById(R.id.linear_StickDelete);
			returnView.setTag(holder);
		} else {
			holder = (Holder) returnView.getTag();
		}
		ExpressionBar bar = getList().get(position);
		if (bar != null) {
			// The image is cleared before the disk read so a recycled row does not keep the
			// previous icon when this bar has no icon path.
			holder.ivStikcerIcon.setImageBitmap(null);
			if (!TextUtils.isEmpty(bar.getIcon())) {
				Bitmap icon = LinxunUtil.getDiskBitmap(bar.getIcon());
				holder.ivStikcerIcon.setImageBitmap(icon);
			}
			if (!TextUtils.isEmpty(bar.getName())) {
				holder.tvStickerName.setText(bar.getName());
			}
			holder.mLiDelete.setOnClickListener(this);
			// A bar with an empty id has its tag cleared, so the click does nothing.
			if (!TextUtils.isEmpty(bar.getId())) {

				holder.mLiDelete.setTag(position);
			} else {
				holder.mLiDelete.setTag(null);
			}
		}

		return returnView;
	}

	/**
	 * Builds the confirm dialog with OK and cancel labels. index is an adapter position, so it
	 * points at the intended bar only while the list stays unchanged until the answer arrives.
	 */
	public void deleteDialog(int index) {
		AlertDialogManager.DialogInfo mInfo = new AlertDialogManager.DialogInfo();
		mInfo.content = mContext.getString(R.string.confirm_delete);
		mInfo.positiveButton = mContext.getString(R.string.label_ok);
		mInfo.negativeButton = mContext.getString(R.string.cancel);
		mInfo.callBackclass = getClass();
		mInfo.requestCode = 50;
		mInfo.operateItemPosition = index;
		AlertDialogManager.showConfirmOrCancelDialog(mContext, mInfo);

	}

	class Holder {
		public ImageView ivStikcerIcon;
		public TextView tvStickerName;
		public ImageView btStickerDelete;
		public LinearLayout mLiDelete;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linear_StickDelete:
			if (v.getTag() != null) {
				// The tag holds the boxed Integer set in getView.
				int index = (Integer) v.getTag();
				deleteDialog(index);
			}
			break;
		}
	}

}
