/*
 * Binds one community post per row for three list modes: the community feed, your own homepage and
 * another user's homepage. The mode passed to the constructor chooses which views show. The feed
 * shows the avatar and name. Both homepage modes show the topic section instead, resolved from the
 * communities kept by UserInfoUtil, and only your own homepage gets a delete button. Each bind
 * first clears the recycled text fields, then fills them from the post. It attaches a
 * CommunityHomepageMessagePicAdapter for thumbnail URLs from the comma-separated picture string,
 * and clicking the avatar opens the poster's profile by the user id stored as the avatar's tag.
 */
package com.zendania.uicompoent.adpter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendania.Application;
import com.zendania.activity.AlertDialogManager;
import com.zendania.activity.PersonalInformation;
import com.zendania.dataprovider.CommunityMessageResultVO;
import com.zendania.dataprovider.CommunityResult;
import com.zendania.dataprovider.storage.db.dao.DaoFactory;
import com.zendania.dataprovider.storage.db.dao.FriendDao;
import com.zendania.securecall.R;
import com.zendania.uicompoent.view.customwidget.MyGridView;
import com.zendania.util.AppInfoUtil;
import com.zendania.util.LinxunUtil;
import com.zendania.util.LxDateUtils;
import com.zendania.util.UserInfoUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CommunityHomepageMessageAdapter extends BaseListAdapter<CommunityMessageResultVO.MessageVO> {

	/**
	 * The three mode values are compared against the type field in getView to pick which widgets
	 * of the row are visible.
	 */
	public static int TYPE_MYHOME_PAGE = 1;// 个人主页帖子列表
	public static int TYPE_SOMEONE_PAGE = 2;// 社区搜索好友主页帖子列表
	public static int TYPE_COMMUNITY = 3;// 社区展示

	private LayoutInflater inflater;
	Activity context;
	/**
	 * Fixed at construction; it decides every row's layout, so one adapter instance serves only
	 * one mode.
	 */
	private int type;
	public FriendDao dao = (FriendDao) DaoFactory.createInstance(mContext,
			DaoFactory.DaoType.FRIEND_DAO);
	DisplayImageOptions defaultOptions = null;
	CommunityHomepageMessagePicAdapter communityHomepageMessagePicAdapter = null;
	/**
	 * Reloaded from UserInfoUtil on every homepage-mode bind rather than cached once.
	 */
	private ArrayList<CommunityResult.CommunityItem> communityItems;

	public CommunityHomepageMessageAdapter(Activity context, int type) {
		super(context);
		this.type = type;
		this.context = context;
		inflater = context.getLayoutInflater();

		// Thumbnail options showing the small default picture while loading, for an empty URI and
		// on failure, cached in memory and on disc.
		defaultOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.small_default_pic)
				.showImageForEmptyUri(R.drawable.small_default_pic)
				.showImageOnFail(R.drawable.small_default_pic)
				.considerExifParams(true).cacheInMemory(true)
				.cacheOnDisc(true)
				.build();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final View view;

		ViewHolder viewholder;

		final com.zendania.dataprovider.CommunityMessageResultVO.MessageVO msgItem = mList
				.get(position);

		// A new row inflates the layout and caches its child views in a ViewHolder tag; a recycled
		// row reuses that holder and skips the lookups.
		if (convertView == null) {
			viewholder = new ViewHolder();
			view = inflater.inflate(R.layout.community_homepage_messsae_layout,
					null);
			viewholder.flCommmunityHomepageAvatar = view
					.findViewById(R.id.flCommmunityHomepageAvatar);
			viewholder.ll_delete = (LinearLayout) view
					.findViewById(R.id.ll_delete);
			viewholder.ivCommmunityHomepageAvatar = (ImageView) view
					.findViewById(R.id.ivCommmunityHomepageAvatar);
			viewholder.tvCommmunityHomepageUserName = (TextView) view
					.findViewById(R.id.tvCommmunityHomepageUserName);
			viewholder.tvCommmunityHomepageContent = (TextView) view
					.findViewById(R.id.tvCommmunityHomepageContent);
			viewholder.tvCommmunityHomepageTime = (TextView) view
					.findViewById(R.id.tvCommmunityHomepageTime);
			viewholder.tvPublishPlate = (TextView) view
					.findViewById(R.id.tvPublishPlate);
			viewholder.gvCommmunityHomepageContent = (MyGridView) view
					.findViewById(R.id.gvCommmunityHomepageContent);
			viewholder.tvCommmunityHomepageforward = (TextView) view
					.findViewById(R.id.tvCommmunityHomepageforward);
			view.setTag(viewholder);
		} else {
			view = convertView;
			viewholder = (ViewHolder) view.getTag();
		}

		if (CommunityHomepageMessageAdapter.TYPE_COMMUNITY == type) {
			viewholder.tvCommmunityHomepageUserName
					.setVisibility(View.VISIBLE);
			viewholder.flCommmunityHomepageAvatar.setVisibility(View.VISIBLE);
			viewholder.tvPublishPlate.setVisibility(View.GONE);
			viewholder.ll_delete.setVisibility(View.GONE);
		} else if (CommunityHomepageMessageAdapter.TYPE_MYHOME_PAGE == type
				|| CommunityHomepageMessageAdapter.TYPE_SOMEONE_PAGE == type) {
			viewholder.tvCommmunityHomepageUserName.setVisibility(View.GONE);
			viewholder.flCommmunityHomepageAvatar.setVisibility(View.GONE);
			viewholder.tvPublishPlate.setVisibility(View.VISIBLE);
			// The delete row is shown and wired only for your own homepage; another user's page
			// hides it.
			if (CommunityHomepageMessageAdapter.TYPE_MYHOME_PAGE == type) {
				viewholder.ll_delete.setVisibility(View.VISIBLE);
				viewholder.ll_delete
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								AlertDialogManager.DialogInfo mInfo = new AlertDialogManager.DialogInfo();
								mInfo.title = "";
								mInfo.content = context
										.getString(R.string.delete_content);
								mInfo.negativeButton = context
										.getString(R.string.cancel);
								mInfo.positiveButton = context
										.getString(R.string.confirm);
								// Inside the anonymous listener getClass() returns the listener's
								// class, and the row position travels with the dialog info.
								mInfo.callBackclass = getClass();
								mInfo.operateItemPosition = position;
								mInfo.requestCode = 29;
								AlertDialogManager
										.showConfirmOrCancelDialog(context,
												mInfo);
							}
						});
			} else if (CommunityHomepageMessageAdapter.TYPE_SOMEONE_PAGE == type) {
				viewholder.ll_delete.setVisibility(View.GONE);
			}
			// 显示话题分区
			communityItems = (ArrayList<CommunityResult.CommunityItem>) UserInfoUtil
					.getCommunities(context);
			if (communityItems != null && communityItems.size() > 0) {
				// The post type is parsed as the numeric community id, so a non-numeric type
				// throws NumberFormatException here.
				int communityId = Integer.parseInt(msgItem.getType());
				CommunityResult.CommunityItem selectedItem = null;
				int j = communityItems.size();
				// Linear scan that stops at the first community with a matching id; if none
				// matches, the plate text is not updated.
				for (int i = 0; i < j; i++) {
					if (communityItems.get(i).getCommunityId() == communityId) {
						selectedItem = communityItems.get(i);
						break;
					}
				}
				if (selectedItem != null) {

					// A true result uses the Chinese name and false the English one; each builds
					// e.g. datail_type + " " + name + " " + plate, or empty text when that name is
					// blank.
					if (AppInfoUtil.isComplexOrSimply()) {
						if (!TextUtils.isEmpty(selectedItem.getCnName())) {
							viewholder.tvPublishPlate
									.setText(context
											.getResources()
											.getString(R.string.datail_type)
											+ " "
											+ selectedItem.getCnName()
											+ " "
											+ context
													.getResources()
													.getString(R.string.plate));
						} else {
							viewholder.tvPublishPlate.setText("");
						}
					} else {
						// 英文版

						if (!TextUtils.isEmpty(selectedItem.getEnName())) {
							viewholder.tvPublishPlate
									.setText(context
											.getResources()
											.getString(R.string.datail_type)
											+ " "
											+ selectedItem.getEnName()
											+ " "
											+ context
													.getResources()
													.getString(R.string.plate));
						} else {
							viewholder.tvPublishPlate.setText("");
						}
					}

				}

			}
		}

		// Rows are recycled, so text and avatar are reset first so that a field the post lacks
		// does not show the previous row's value.
		viewholder.tvCommmunityHomepageUserName.setText("");
		viewholder.tvCommmunityHomepageTime.setText("");
		viewholder.tvCommmunityHomepageContent.setText("");
		viewholder.ivCommmunityHomepageAvatar
				.setImageResource(R.drawable.default_avatar_small);

		// The user id goes on the avatar's tag so the click listener below reads the id of the
		// post the row now shows.
		if (msgItem != null && !TextUtils.isEmpty(msgItem.getUserId()))
			viewholder.ivCommmunityHomepageAvatar.setTag(msgItem.getUserId());

		// avatar
		if (msgItem != null) {
			String url = msgItem.getAvatarSmall();
			if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(url)) {
				ImageLoader.getInstance().displayImage(url,
						viewholder.ivCommmunityHomepageAvatar,// 头像
						LinxunUtil.getDisplayOptionsForSmallIcon());
			}

			// userName
			if (!TextUtils.isEmpty(msgItem.getNickName())) {
				viewholder.tvCommmunityHomepageUserName.setText(msgItem
						.getNickName());
			}

			// content
			if (!TextUtils.isEmpty(msgItem.getShowContent())) {
				viewholder.tvCommmunityHomepageContent.setVisibility(View.VISIBLE);
				viewholder.tvCommmunityHomepageContent.setText(msgItem
						.getShowContent());
			} else {

				viewholder.tvCommmunityHomepageContent.setVisibility(View.GONE);
			}

			// 创建时间
			if (!TextUtils.isEmpty(msgItem.getTimeline())) {
				viewholder.tvCommmunityHomepageTime
						.setText(LxDateUtils
								.getFormatTimeForCommunityHomepage((msgItem
										.getTimeline())));
			}
			// forward

			if (!TextUtils.isEmpty(msgItem.getTimeline())) {
				// Guarded by the timeline check; a missing transmit value hides the forward label
				// like "0".
				if (TextUtils.isEmpty(msgItem.getTransmit())
						|| msgItem.getTransmit().equals("0")) {
					viewholder.tvCommmunityHomepageforward
							.setVisibility(View.GONE);
				} else {
					viewholder.tvCommmunityHomepageforward
							.setVisibility(View.VISIBLE);
				}
			}

			// The touch listener returns true for every event, consuming the grid's touches; only
			// ACTION_UP leads to intoCommunityById.
			viewholder.gvCommmunityHomepageContent
					.setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {

							if (msgItem != null
									&& event.getAction() == MotionEvent.ACTION_UP) {
								intoCommunityById(msgItem);
							}
							return true;
						}
					});

			// Visibility follows the parsed picture-path list, while the thumbnails themselves
			// come from splitting the raw tiny-picture string.
			if (msgItem.getTinyPicturePath().size() > 0) {
				viewholder.gvCommmunityHomepageContent.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(msgItem.getTinypicture())) {
					// Copied into an ArrayList because Arrays.asList gives a fixed-size view; e.g.
					// "a.jpg,b.jpg" yields two URLs, and "a,,b" keeps an empty middle entry that
					// the picture adapter skips.
					ArrayList<String> list = new ArrayList<String>(
							getTinyPicturePath(msgItem.getTinypicture()));
					if (list != null && list.size() > 0) {
						// A fresh picture adapter is built on every bind, and the field keeps only
						// the most recent one.
						communityHomepageMessagePicAdapter = new CommunityHomepageMessagePicAdapter(
								context);
						communityHomepageMessagePicAdapter.setList(list);
						viewholder.gvCommmunityHomepageContent
								.setAdapter(communityHomepageMessagePicAdapter);

						viewholder.gvCommmunityHomepageContent
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										if (msgItem != null) {
											intoCommunityById(msgItem);
										}
									}
								});
					}
				}
			} else {
				viewholder.gvCommmunityHomepageContent.setVisibility(View.GONE);
			}

			// 点击头像
			viewholder.ivCommmunityHomepageAvatar
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Reads the id from the tag instead of capturing msgItem, so the
							// listener follows whatever tag the avatar currently carries.
							String userId = (String) v.getTag();
							if (!TextUtils.isEmpty(userId)) {
								// The intent is built with the application context but started
								// from the activity, passing the id as the "uid" extra.
								Intent intent = new Intent(Application
										.getContext(), PersonalInformation.class);
								intent.putExtra("uid", userId);
								context.startActivity(intent);
							}
						}
					});
		}

		return view;
	}

	private void intoCommunityById(CommunityMessageResultVO.MessageVO item) {
	}

	/**
	 * Null or empty input returns an empty ArrayList; otherwise the result is a fixed-size list
	 * over the split array, and trailing empty entries are dropped by split.
	 */
	public List<String> getTinyPicturePath(String pic) {
		List<String> list = new ArrayList<String>();
		if (!TextUtils.isEmpty(pic)) {
			String[] temp = pic.split(",");
			list = Arrays.asList(temp);
		}
		return list;
	}

	/**
	 * Drops the adapter's reference to the activity.
	 */
	public void cleatRes() {
		context = null;
	}

	/**
	 * Holds the row's child views so that a recycled row skips the findViewById calls.
	 */
	class ViewHolder {

		public View flCommmunityHomepageAvatar;
		public ImageView ivCommmunityHomepageAvatar;
		public LinearLayout ll_delete;
		public TextView tvCommmunityHomepageUserName;
		public TextView tvCommmunityHomepageContent;
		public TextView tvCommmunityHomepageTime;
		public TextView tvCommmunityHomepageforward;
		public TextView tvPublishPlate;
		public MyGridView gvCommmunityHomepageContent;

	}

}
