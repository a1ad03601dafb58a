/*
 * Lists image buckets for the picker; each row shows a thumbnail from the bucket's URL, the bucket
 * name and the number of images counted for that name through MediaChooserUtil. setData swaps in a
 * new list and replaces null with an empty one, so getCount and getView need no null checks.
 * setData does not notify the adapter, so callers must do that themselves. Row views are reused
 * through a ViewHolder kept in the view tag.
 */
package com.zendania.uicompoent.adpter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendania.dataprovider.BucketEntry;
import com.zendania.securecall.R;
import com.zendania.util.MediaChooserUtil;
import com.zendania.util.UriUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片时,listview的适配器
 */
public class SelectImgListViewAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private Context mContext;

	private List<BucketEntry> data;

	/**
	 * Display options are built once in the constructor. They use the middle-size placeholder for
	 * loading, an empty URI and failure, and cache images in memory and on disk.
	 */
	DisplayImageOptions defaultOptions = null;

	public SelectImgListViewAdapter(FragmentActivity context, ArrayList<BucketEntry> bucketList) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		setData(bucketList);
		defaultOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(com.zendania.securecall.R.drawable.middle_default_pic) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(com.zendania.securecall.R.drawable.middle_default_pic)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(com.zendania.securecall.R.drawable.middle_default_pic) // 设置图片加载或解码过程中发生错误显示的图片
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.build();
	}

	public void setData(List<BucketEntry> data) {
		this.data = data == null ? new ArrayList<BucketEntry>() : data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the bucket's hashCode, so ids are not positions, and two entries with the same
		// hashCode share an id.
		return data.get(position).hashCode();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = mInflater.inflate(R.layout.select_img_item_layout, null);
			vh.imgIv = (ImageView) convertView.findViewById(R.id.imgIv);
			vh.imgNameTv = (TextView) convertView.findViewById(R.id.imgNameTv);
			vh.imgCountTv = (TextView) convertView.findViewById(R.id.imgCountTv);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		BucketEntry bucket = data.get(position);
		String imgUrl = bucket.getBucketUrl();
		// The checked URI feeds both displayImage calls below.
		String uri = UriUtil.CheckUri(imgUrl);

		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.big_default_pic)
				.showImageOnFail(R.drawable.big_default_pic).showImageOnLoading(R.drawable.big_default_pic)
				.considerExifParams(true).cacheInMemory(true).cacheOnDisc(true).build();
		ImageLoader.getInstance().displayImage(uri, vh.imgIv, options);
		// The count is looked up by bucket name on each bind rather than read from BucketEntry.
		int count = MediaChooserUtil.getImagesCount(mContext, bucket.getBucketName());
		ImageLoader.getInstance().displayImage(uri, vh.imgIv, defaultOptions);
		vh.imgNameTv.setText(bucket.getBucketName());
		vh.imgCountTv.setText(String.valueOf(count));
		return convertView;
	}

	/**
	 * Holds the thumbnail, name and count views of select_img_item_layout for reuse.
	 */
	class ViewHolder {
		ImageView imgIv;
		TextView imgNameTv;
		TextView imgCountTv;
	}

}
