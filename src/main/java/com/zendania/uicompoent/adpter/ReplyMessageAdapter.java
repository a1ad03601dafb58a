/*
 * Binds reply entries from ReplyMessageResultVO into list rows that show an avatar, the replier's
 * nickname, the reply text with expression images and a formatted time. getView reuses row views
 * through a ViewHolder stored as the view tag. Avatar clicks open PersonalInformation with the
 * replier's id under the "uid" extra. The shared item field is rewritten on every bind, so code
 * that runs later, such as the click listener, looks the entry up again by position.
 */
package com.zendania.uicompoent.adpter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendania.activity.PersonalInformation;
import com.zendania.dataprovider.ReplyMessageResultVO;
import com.zendania.dataprovider.storage.db.dao.DaoFactory;
import com.zendania.dataprovider.storage.db.dao.FriendDao;
import com.zendania.securecall.R;
import com.zendania.util.ExpressionUtil;
import com.zendania.util.TimeRender;
import com.zendania.util.UserInfoUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ReplyMessageAdapter extends BaseListAdapter<ReplyMessageResultVO.ReplyMessageVO> {
	/**
	 * Holds whichever entry was bound most recently, not the entry of any particular row; it is
	 * overwritten on each getView call and on each avatar click.
	 */
	private ReplyMessageResultVO.ReplyMessageVO item;
	private String userid;
	public FriendDao dao = (FriendDao) DaoFactory.createInstance(mContext, DaoFactory.DaoType.FRIEND_DAO);
	Activity context;

	public ReplyMessageAdapter(Activity activity) {
		super(activity);
		this.context = activity;

	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		View view = convertView;
		ViewHolder viewholder;
		item = mList.get(position);
		if (view != null) {
			viewholder = (ViewHolder) view.getTag();
		} else {
			viewholder = new ViewHolder();
			view = context.getLayoutInflater().inflate(R.layout.reply_message_item, null);
			viewholder.ivReplyAvatar = (ImageView) view.findViewById(R.id.ivReplyAvatar);
			viewholder.tvReplyUserName = (TextView) view.findViewById(R.id.tvReplyUserName);
			viewholder.tvReplyMessage = (TextView) view.findViewById(R.id.tvReplyMessage);
			viewholder.tvReplyTime = (TextView) view.findViewById(R.id.tvReplyTime);
			view.setTag(viewholder);
		}

		if (item != null) {
			// Shows the current user's small avatar for their own replies and the default image
			// otherwise, so a recycled row never keeps the previous row's image; it is replaced
			// below only when this row has its own avatar URL.
			if (item.getReplyUserId() != null && item.getReplyUserId().equals(UserInfoUtil.getUserId(context))) {
				ImageLoader.getInstance().displayImage(UserInfoUtil.getSmallvatar(context), viewholder.ivReplyAvatar);
			} else {
				ImageLoader.getInstance().cancelDisplayTask(viewholder.ivReplyAvatar);
				viewholder.ivReplyAvatar.setImageResource(R.drawable.default_avatar_small);
			}
			if (item.getAvatarSmall() != null) {
				if (item.getReplyUserId().equals(UserInfoUtil.getUserId(context))) {
					ImageLoader.getInstance().displayImage(UserInfoUtil.getSmallvatar(context),
							viewholder.ivReplyAvatar);
				} else if (!TextUtils.isEmpty(item.getAvatarSmall())) {
					ImageLoader.getInstance().displayImage(item.getAvatarSmall(), viewholder.ivReplyAvatar);
				}
			}
			if (!TextUtils.isEmpty(item.getNickName())) {
				viewholder.tvReplyUserName.setText(item.getNickName());
			}
			// The comment text goes through replaceWithNumber first, and the result is used in
			// both the prefixed and the plain form below. The pattern passed afterwards picks out
			// the codes f000 through f107 to turn into expression images.
			String replaceString = ExpressionUtil.getExpressionUtil().replaceWithNumber(item.getReplyComment(),
					mContext);
			if (!TextUtils.isEmpty(item.getToNickName())) {
				SpannableString msp = new SpannableString(context.getResources().getString(R.string.reply)
						+ item.getToNickName() + ":" + replaceString);
				// Span bounds: with a reply label of 2 characters and the nickname "Ann",
				// indexFlag is 2 and indexNickNameFlag is 5. So [0,2) and [5,end) get the text
				// colour and [2,5) gets the highlight colour; the colon falls in the last span.
				int indexFlag = context.getResources().getString(R.string.reply).length();
				int indexNickNameFlag = indexFlag + item.getToNickName().length();
				msp.setSpan(
						new ForegroundColorSpan(context.getResources().getColor(R.color.ochatid_textview_color)),
						0, indexFlag, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				msp.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.TopinvitedColor)),
						indexFlag, indexNickNameFlag, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				msp.setSpan(
						new ForegroundColorSpan(context.getResources().getColor(R.color.ochatid_textview_color)),
						indexNickNameFlag, msp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				SpannableString temp = ExpressionUtil.getExpressionUtil().getExpressionsString(mContext, msp,
						"f0[0-9]{2}|f10[0-7]");
				viewholder.tvReplyMessage.setText(temp);
			} else {
				// Without a recipient nickname the text carries no label or colour spans, only the
				// expression images.
				viewholder.tvReplyMessage.setText(ExpressionUtil.getExpressionUtil()
						.getExpressionsString(mContext, replaceString, "f0[0-9]{2}|f10[0-7]"));
			}

			if (!TextUtils.isEmpty(item.getReplyTime())) {
				// The reply time is a string handed to TimeRender.getDateFromSeconds for display;
				// an empty value skips this update.
				viewholder.tvReplyTime.setText(TimeRender.getDateFromSeconds(context, item.getReplyTime()));
			}

			// A new listener is set on each bind and replaces the one from the row's earlier
			// position. It reads mList again at click time because the item field may by then
			// belong to another row.
			viewholder.ivReplyAvatar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					item = mList.get(position);
					userid = item.getReplyUserId();
					Intent intent = new Intent(context, PersonalInformation.class);
					intent.putExtra("uid", userid);
					context.startActivity(intent);
				}
			});

		} else {
			// A null entry shows only the default avatar, decoded here as a bitmap; the text views
			// are not touched.
			Bitmap bitMap = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_avatar_small);
			viewholder.ivReplyAvatar.setImageBitmap(bitMap);
		}

		return view;
	}

	/**
	 * Caches the four child views of reply_message_item so recycled rows skip findViewById.
	 */
	class ViewHolder {
		public ImageView ivReplyAvatar;
		public TextView tvReplyUserName;
		public TextView tvReplyMessage;
		public TextView tvReplyTime;
	}

}
