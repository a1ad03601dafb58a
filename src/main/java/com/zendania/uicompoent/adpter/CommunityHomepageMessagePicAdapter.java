/*
 * Renders each thumbnail URL of a post as a square cell in a grid. Every cell is sized to the
 * communityHomepageSize dimension, and its image is loaded through ImageLoader, which shows the
 * middle default picture while loading, for an empty URI and on failure.
 */
package com.zendania.uicompoent.adpter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.zendania.Application;
import com.zendania.securecall.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CommunityHomepageMessagePicAdapter extends BaseListAdapter<String> {

	private LayoutInflater inflater;
	DisplayImageOptions defaultOptions = null;
	private int width;
	Context context;

	public CommunityHomepageMessagePicAdapter(Context context) {
		super(context);
		this.context = context;
		inflater = (LayoutInflater) Application.getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		defaultOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.middle_default_pic)
				.showImageForEmptyUri(R.drawable.middle_default_pic)
				.showImageOnFail(R.drawable.middle_default_pic)
				.considerExifParams(true).cacheInMemory(true)
				.cacheOnDisc(true)
				.build();
		// Pixel size read once and used for both width and height, so every cell is a square of
		// this side.
		width = Application.getContext().getResources()
				.getDimensionPixelSize(R.dimen.communityHomepageSize);

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final View view;

		ViewHolder viewholder;

		String url = mList.get(position);

		if (convertView == null) {
			viewholder = new ViewHolder();
			view = inflater.inflate(
					R.layout.community_homepage_messsae_image_item_layout, null);
			// The layout parameters are set only on first inflation; recycled cells keep the
			// square size they already have.
			view.setLayoutParams(new AbsListView.LayoutParams(width, width));
			viewholder.ivCommmunityHomepageImageContent = (ImageView) view
					.findViewById(R.id.ivCommmunityHomepageImageContent);
			view.setTag(viewholder);
		} else {
			view = convertView;
			viewholder = (ViewHolder) view.getTag();
		}

		// An empty URL, as "a,,b" produces, requests no image load for that cell.
		if (!TextUtils.isEmpty(url)) {
			ImageLoader.getInstance().displayImage(url,
					viewholder.ivCommmunityHomepageImageContent,
					defaultOptions);
		}

		return view;
	}

	class ViewHolder {

		public ImageView ivCommmunityHomepageImageContent;

	}

}
