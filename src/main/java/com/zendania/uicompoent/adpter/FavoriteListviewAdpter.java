/*
 * Builds list rows for saved favorite entries, each drawn in one of three ways chosen by the
 * item's type string. The three ways are message text with expression codes converted, a thumbnail
 * that opens the picture file on tap, or a voice bubble that plays its recording on tap. getView
 * inflates a row once, keeps its child views in a ViewHolder stored as the view's tag, and rebinds
 * them for whichever item the recycled row now shows. setFavorites replaces the whole backing list
 * and triggers a redraw.
 */
package com.zendania.uicompoent.adpter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendania.Application;
import com.zendania.common.LxLog;
import com.zendania.dataprovider.storage.db.model.FavoriteModel;
import com.zendania.dataprovider.xmpp.XMPPUtil;
import com.zendania.securecall.R;
import com.zendania.util.ExpressionUtil;
import com.zendania.util.LinxunCoreHelper;
import com.zendania.util.LinxunCoreUiHelper;
import com.zendania.util.LinxunUtil;
import com.zendania.util.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class FavoriteListviewAdpter extends ArrayAdapter<FavoriteModel> {
	private Context mContext;
	private LayoutInflater li;

	public FavoriteListviewAdpter(Context context) {
		super(context, 0, new ArrayList<FavoriteModel>());
		this.mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		/*
		 * 先根据提供的position获取数据源中的数据
		 */
		LxLog.e("FAVORITE", mContext.toString());
		final FavoriteModel item = getItem(position);
		ViewHolder holder;
		/*
		 * 如果传入的convertView为null,则表示没有可以复用的view, 这时就需要主动创建一个view了。否则
		 * 会重复创建复用的view
		 */
		if (convertView == null) {
			li = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// With a null root, the item layout's own layout_ attributes on its root are not
			// applied; the ListView supplies default layout params instead.
			convertView = li.inflate(R.layout.favorite_activity_listview_item,
					null);
			/*
			 * 创建一个ViewHolder用来存储view中的UI组件
			 */
			holder = new ViewHolder();
			holder.favorite_activity_listview_item_iv = (ImageView) convertView
					.findViewById(R.id.favorite_activity_lv_item_iv);
			holder.favorite_activity_listview_item_name = (TextView) convertView
					.findViewById(R.id.favorite_activity_listview_item_name);
			holder.favorite_activity_listview_item_time = (TextView) convertView
					.findViewById(R.id.favorite_activity_listview_item_time);
			holder.favorite_activity_listview_item_content = (TextView) convertView
					.findViewById(R.id.favorite_activity_listview_item_content);
			holder.favorite_activity_listview_item_record = (View) convertView
					.findViewById(R.id.favorite_activity_lv_item_record);
			holder.favorite_activity_listview_item_record_time = (TextView) convertView
					.findViewById(R.id.favorite_activity_lv_item_record_time);
			holder.favorite_activity_listview_item_broadcast_me = (ImageView) convertView
					.findViewById(R.id.favorite_activity_listview_item_broadcast_me);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each branch sets the visibility of all three content views, because a recycled row may
		// still show another type's view; a type other than "0", "5" or "1" skips every branch and
		// keeps whatever the previous row left visible.
		String type = item.getType();
		LxLog.e("FAVORITE", "adpter type:" + type);
		LxLog.e("FAVORITE",
				"id :" + holder.favorite_activity_listview_item_iv.getId());
		if (type.equals("0")) {
			holder.favorite_activity_listview_item_record
					.setVisibility(View.GONE);
			holder.favorite_activity_listview_item_iv.setVisibility(View.GONE);
			holder.favorite_activity_listview_item_content
					.setVisibility(View.VISIBLE);
			// 还原原来
			String firstReplace = ExpressionUtil.getExpressionUtil()
					.replaceWithNumber(item.getContent(),
							Application.getContext());

			// The pattern matches f000 to f099 and f100 to f107, so "f012" and "f107" are
			// converted while "f108" stays as text.
			holder.favorite_activity_listview_item_content.setText(ExpressionUtil.getExpressionUtil()
							.getExpressionsString(Application.getContext(),
									firstReplace, "f0[0-9]{2}|f10[0-7]"));
		} else if (type.equals("5")) {
			holder.favorite_activity_listview_item_record
					.setVisibility(View.GONE);
			holder.favorite_activity_listview_item_iv.setVisibility(View.VISIBLE);
			holder.favorite_activity_listview_item_content
					.setVisibility(View.GONE);
			// The same local path feeds both the thumbnail and the tap handler below.
			String localpathPic = XMPPUtil.getContent(XMPPUtil.IMAG_MESSAGE,item.getContent());
			holder.favorite_activity_listview_item_iv.setImageDrawable(LinxunUtil
					.getSmallDrawable(localpathPic));
			// Setting a new listener replaces the one a recycled row carried, so a tap opens this
			// item's file.
			holder.favorite_activity_listview_item_iv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent it = new Intent(Intent.ACTION_VIEW);
					Uri uri = Uri.fromFile(new File(localpathPic));
					it.setDataAndType(uri, "image/*");
		            mContext.startActivity(it);
				}
			});
		} 
		else if (type.equals("1")) {

			// Picks the bubble background and icon below, and is passed negated to playRecord.
			boolean isCurrentUser = LinxunCoreHelper.isCurrentUser(mContext, item.getUserId());
			Logger.debug("id(%s, me: %s)", item.getUserId(), isCurrentUser);

			holder.favorite_activity_listview_item_iv
					.setVisibility(View.GONE);
			holder.favorite_activity_listview_item_content
					.setVisibility(View.GONE);
			holder.favorite_activity_listview_item_record
					.setVisibility(View.VISIBLE);
			if (isCurrentUser) {
				holder.favorite_activity_listview_item_record.setBackgroundResource(R.drawable.outgoing_message_selector);
				holder.favorite_activity_listview_item_broadcast_me.setImageResource(R.drawable.lx_icon_voice_green);
			} else {
				holder.favorite_activity_listview_item_record.setBackgroundResource(R.drawable.incoming_message_selector);
				holder.favorite_activity_listview_item_broadcast_me.setImageResource(R.drawable.lx_icon_broadcast0);
			}
			LinxunCoreUiHelper
					.fitRecordLength(
							mContext,
							item.getContent(),
							holder.favorite_activity_listview_item_record_time,
							holder.favorite_activity_listview_item_record);
			// Held in a final local so the click listener can hand this row's voice icon to
			// playRecord.
			final ImageView mbroadCastView = holder.favorite_activity_listview_item_broadcast_me;
			holder.favorite_activity_listview_item_record
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Only a split that passes the validity check is played, using its
							// first field and this row's position.
							String[] recordInfos = LinxunCoreUiHelper.splitResourceInfo(XMPPUtil.getAudioContent(item.getContent()));
							if (LinxunCoreUiHelper.isValidSplittedResourceInfo(recordInfos)) {
								LinxunCoreUiHelper.playRecord(mContext, recordInfos[0], mbroadCastView, !isCurrentUser, position);
							}
						}
					});
		}
		holder.favorite_activity_listview_item_name.setText(item.getUserName()
				+ ":");
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 hh：mm");
		// The stored time must be a numeric string of epoch milliseconds, or parseLong throws and
		// the row is not drawn; hh is the 12-hour field, so 14:30 on 5 March shows as "03月05日
		// 02：30".
		long time = Long.parseLong(item.getTime());
		holder.favorite_activity_listview_item_time
				.setText(sdf.format(time));
		return convertView;
	}

	/**
	 * Built once per inflated row so findViewById runs only then, not on every rebind.
	 */
	private class ViewHolder {
		ImageView favorite_activity_listview_item_iv;
		TextView favorite_activity_listview_item_name;
		TextView favorite_activity_listview_item_time;
		TextView favorite_activity_listview_item_content;
		View favorite_activity_listview_item_record;
		TextView favorite_activity_listview_item_record_time;
		ImageView favorite_activity_listview_item_broadcast_me;
	}

	/**
	 * Clears first, so a null or empty list leaves the adapter empty; newer SDKs add everything in
	 * one addAll call, older ones item by item, and notifyDataSetChanged runs in every case.
	 */
	public void setFavorites(List<FavoriteModel> favorites) {
		clear();
		if (null != favorites && favorites.size() > 0) {
			if (Build.VERSION.SDK_INT > 11) {
				addAll(favorites);
			} else {
				for (int i = 0; i < favorites.size(); i++) {
					add(favorites.get(i));
				}
			}
		}
		notifyDataSetChanged();
	}
}
