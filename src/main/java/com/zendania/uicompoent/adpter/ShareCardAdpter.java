/*
 * Shows a checkable list of names with avatars for sharing a card and records which positions are
 * checked. list and listAvatar are read at the same position, so listAvatar must be at least as
 * long as list. Checked positions live in the static selctSet. Each new adapter replaces it with
 * an empty set, and getIsSelected and clearSelected expose it to other code, so only one adapter's
 * selection is tracked at a time.
 */
package com.zendania.uicompoent.adpter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendania.common.LxLog;
import com.zendania.securecall.R;
import com.zendania.util.LinxunUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class ShareCardAdpter extends BaseAdapter {

	ArrayList<String> list = new ArrayList<String>();
	ArrayList<String> listAvatar = new ArrayList<String>();
	Activity mContext;
	/**
	 * Static, so the selection is shared by every instance and stays reachable through the static
	 * methods. It holds positions, not names, so it no longer matches if list is reordered.
	 */
	public static HashSet<Integer> selctSet;

	private static HashMap<Integer, Boolean> isSelected;

	public ShareCardAdpter(ArrayList<String> list, ArrayList<String> listAvatar, Activity Context) {
		this.list = list;
		mContext = Context;
		this.listAvatar = listAvatar;
		isSelected = new HashMap<Integer, Boolean>();
		selctSet = new HashSet<Integer>();

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the name stored at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		Holder holder;
		if (v == null) {
			v = LayoutInflater.from(mContext).inflate(R.layout.single_chat_share_card_listview_item, parent,
					false);
			holder = new Holder();
			holder.singlechat_sharecard_checkbox = (CheckBox) v.findViewById(R.id.singlechat_sharecard_checkbox);
			holder.singlechat_sharecard_iv_name = (TextView) v.findViewById(R.id.singlechat_sharecard_tv_name);
			holder.singlechat_sharecard_lv_item_picture = (ImageView) v.findViewById(R.id.singlechat_sharecard_lv_item_picture);
			v.setTag(holder);
		} else {
			holder = (Holder) v.getTag();
		}
		holder.singlechat_sharecard_iv_name.setText(list.get(position));
		// The default avatar is set first so a recycled row whose avatar URL is empty does not
		// keep the previous row's picture.
		holder.singlechat_sharecard_lv_item_picture.setImageResource(R.drawable.default_avatar_small);
		if (!TextUtils.isEmpty(listAvatar.get(position))) {
			ImageLoader.getInstance().displayImage(listAvatar.get(position),
					holder.singlechat_sharecard_lv_item_picture,
					LinxunUtil.getDisplayOptionsForSmallIcon());
		}

		// The listener is replaced before setChecked runs below. The change that setChecked fires
		// therefore reaches the listener for this position and only repeats what selctSet already
		// holds. In the other order, the old listener would add or remove the previous position.
		holder.singlechat_sharecard_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {

					LxLog.d("CARD", "---->getview:" + ",position:" + position);
					selctSet.add(position);
				} else {
					selctSet.remove(position);
				}
			}
		});

		if (selctSet == null) {
			holder.singlechat_sharecard_checkbox.setChecked(false);
		} else {
			if (selctSet.contains(new Integer(position))) {

				holder.singlechat_sharecard_checkbox.setChecked(true);
			} else {
				holder.singlechat_sharecard_checkbox.setChecked(false);
			}
		}
		return v;
	}

	class Holder {
		public CheckBox singlechat_sharecard_checkbox;
		public TextView singlechat_sharecard_iv_name;
		public ImageView singlechat_sharecard_lv_item_picture;

	}

	public static HashSet<Integer> getIsSelected() {
		return selctSet;
	}

	public static void clearSelected() {
		selctSet.clear();
	}

}
