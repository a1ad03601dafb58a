/*
 * Lets the user pick images from a list of URIs passed in the "img_list" extra, then sends the
 * picks on to ImageBrowser. initData turns the strings into ImageVO records, and MyAdapter shows
 * them in the main grid. A tap on a cell adds that record to choosedList or removes it. In multi
 * mode BitmapAdapter shares that same list and draws the chosen images in the bottom strip. Each
 * ImageVO's index is its 1-based place in choosedList, or 0 when it is not picked, and the result
 * ImageBrowser returns is passed up to this activity's caller.
 */
package com.zendania.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendania.securecall.R;
import com.zendania.util.MediaChooserUtil;
import com.zendania.util.UriUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class SelectImgGridViewActivity extends LxBaseActivity{
	@InjectView(R.id.top_layout_right_view)
	private View topRightView;
	@InjectView(R.id.top_layout_left_view)
	private View topLeftView;
	private GridView selectGridView;
	private TextView selectedCount;
	private LinearLayout bottomGallary;
	/**
	 * Picks in the order they were made; in multi mode each element's index equals its position
	 * plus one, which the deselect code relies on to remove by position.
	 */
	ArrayList<ImageVO> choosedList = new ArrayList<ImageVO>();
	private GridView gridviwe;
	/**
	 * Built by list2MyList and given to MyAdapter by reference, so click code that looks items up
	 * here sees the same ImageVO objects the grid draws.
	 */
	List<ImageVO> mImageList;
	private int selectType;
	private TextView titleTv;
	private ImageView backIv;
	private BitmapAdapter bitmapAdapter;
	private MyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_img_gridview_layout);
		// initview must run first because initData uses the grid, strip and bottom layout that it
		// looks up.
		initview();
		initData();
		addListtner();
	} 

	private void addListtner() {
		topLeftView.setOnClickListener(mClickListener);
		topRightView.setOnClickListener(mClickListener);
	}

	private void initData() {
		// A missing extra yields -1; every value other than 18 is treated as multi-select, with
		// the bottom strip shown and a cap of six picks.
		selectType = getIntent().getIntExtra(MediaChooserUtil.SELECT_TYPE, -1);
		// 18: single image selection mode
		if (selectType != 18) {
			bottomGallary.setVisibility(View.VISIBLE);
		}
		adapter = new MyAdapter();
		bitmapAdapter = new BitmapAdapter();
		selectGridView.setAdapter(bitmapAdapter);
		// A null or empty list leaves mImageList empty, so the grid shows no cells.
		List<String> list = getIntent().getStringArrayListExtra("img_list");
		list2MyList(list);
		adapter.setAdapterData(mImageList);
		gridviwe.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private void list2MyList(List<String> images) {
		mImageList = new ArrayList<ImageVO>();
		if (null == images || images.size() == 0)
			return ;
		for (String imageUri : images) {
			ImageVO uri = new ImageVO();
			uri.uri = imageUri;
			mImageList.add(uri);
		}
	}

	private void initview() {
		selectGridView = (GridView) findViewById(R.id.selectGridView);
		selectedCount = (TextView) findViewById(R.id.selected_count);
		bottomGallary = (LinearLayout) findViewById(R.id.bottomgallary);
		gridviwe = (GridView) findViewById(R.id.select_img_gridview);
		titleTv = (TextView) findViewById(R.id.whisper_mainactivity_top_center_tv);
		titleTv.setText(getString(R.string.picture_browse));
		TextView mRightTv = (TextView) findViewById(R.id.whisper_mainactivity_top_right_tv);
		mRightTv.setVisibility(View.VISIBLE);
		mRightTv.setText(getString(R.string.label_next));
		backIv = (ImageView) findViewById(R.id.whisper_mainactivity_top_left_iv);
		backIv.setImageResource(R.drawable.lx_btn_back_normal);
		// With both flags false the listener never pauses ImageLoader while the view scrolls or
		// flings; it is attached to the bottom strip, not the main grid.
		final boolean pauseOnScroll = false; // or true
		final boolean pauseOnFling = false; // or true
		PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), pauseOnScroll, pauseOnFling);
		selectGridView.setOnScrollListener(listener);
	}

	View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_layout_left_view:
				finish();
				break;
			case R.id.top_layout_right_view:
				// With nothing chosen the user gets a toast prompt and stays on this screen.
				if (choosedList.size() > 0) {
					Intent intent = new Intent(SelectImgGridViewActivity.this, ImageBrowser.class);
					ArrayList<String> list = new ArrayList<String>();
					for (ImageVO uri : choosedList) {
						list.add(uri.uri);
					}
					intent.putExtra("img_list", list);
					// The same mode value travels along with the URI list.
					intent.putExtra(MediaChooserUtil.SELECT_TYPE, selectType);
					startActivityForResult(intent, MediaChooserUtil.REQUEST_GET_IMG_LIST);
				} else {
					toast("请选择图片");
				}
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result is copied up for every request code and result code; only RESULT_OK closes
		// this screen, so backing out of ImageBrowser returns to the grid with the picks intact.
		setResult(resultCode, data);
		if (resultCode == RESULT_OK) {
			finish();
		}
	}

	/**
	 * One grid cell: uri is its source string, and index is 0 when unpicked or its pick number
	 * otherwise (only ever 1 in single mode).
	 */
	public class ImageVO {
		String uri;
		int index = 0;
	}

	public class MyAdapter extends BaseAdapter {
		Bitmap bm = null;
		ContentResolver resolver = getContentResolver();
		List<ImageVO> imageVos = new ArrayList<ImageVO>();

		public void setAdapterData(List<ImageVO> lists) {
			imageVos = lists;
		}

		@Override
		public int getCount() {
			return imageVos.size();
		}

		@Override
		public Object getItem(int position) {
			return imageVos.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids come from the record's hashCode, which ImageVO does not override, so each record
			// gets its identity hash.
			return imageVos.get(position).hashCode();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.select_img_gv_item_layout, null);
				viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageViewviewview);
				viewHolder.selectorImage = (ImageView) convertView.findViewById(R.id.selector);
				viewHolder.countTV = (TextView) convertView.findViewById(R.id.select_count);
				viewHolder.frameLayout = (RelativeLayout) convertView.findViewById(R.id.FrameLayout);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The record is captured here so the click listeners below change the same object the
			// grid redraws from.
			final ImageVO mImageVO = imageVos.get(position);
			final String mImagePath = imageVos.get(position).uri;
			setImageView(viewHolder, mImagePath);
			// Recycled cells keep their old visibility and background, so each branch sets them:
			// numbered overlay for a multi pick, selector icon for a single pick, full reset for
			// an unpicked cell.
			if (mImageVO.index != 0 && selectType != 18) {
				viewHolder.countTV.setText(mImageVO.index + "");
				viewHolder.countTV.setVisibility(View.VISIBLE);
				viewHolder.imageView.setBackgroundResource(R.drawable.tmoban);
			} else if (mImageVO.index != 0 && selectType == 18) {
				viewHolder.countTV.setVisibility(View.GONE);
				viewHolder.selectorImage.setVisibility(View.VISIBLE);
			} else {
				viewHolder.countTV.setVisibility(View.GONE);
				viewHolder.selectorImage.setVisibility(View.GONE);
				viewHolder.imageView.setBackgroundResource(0);
			}
			// A fresh listener is set on every bind because it closes over this position and
			// record; a recycled view would otherwise act on the item it showed before.
			if (selectType == 18) {
				final ViewHolder holder = viewHolder;
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (mImageVO.index == 0) {
							// Single mode allows one pick: tapping another cell while one is
							// chosen shows a toast and changes nothing until the first is
							// deselected.
							if (choosedList.size() >= 1) {
								Toast.makeText(getApplicationContext(), getString(R.string.more_one), Toast.LENGTH_SHORT).show();
							} else {
								mImageVO.index = 1;
								// mImageList.get(position) is the same object as mImageVO, so the
								// later remove by object finds it.
								choosedList.add(mImageList.get(position));
								adapter.notifyDataSetChanged();
								bitmapAdapter.notifyDataSetChanged();
							}
						} else {// 取消选择
							mImageVO.index = 0;
							holder.selectorImage.setVisibility(View.GONE);
							holder.frameLayout.setBackgroundResource(R.drawable.tbitmapnormar);
							// ImageVO has no equals override, so remove matches by identity and
							// drops this exact record.
							choosedList.remove(mImageList.get(position));
							holder.selectorImage.setVisibility(View.GONE);
						}
					}
				});
			} else {
				final ViewHolder holder = viewHolder;
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (mImageVO.index == 0) {
							if (choosedList.size() < 6) {// 点击选择
								// The new pick is numbered after the existing ones; e.g. with two
								// picks it gets index 3 and the counter reads 3/6.
								mImageVO.index = choosedList.size() + 1;
								choosedList.add(mImageVO);
								holder.imageView.setBackgroundResource(R.drawable.tmoban);
								// The strip is pointed at choosedList itself, not a copy, so both
								// adapters read one list.
								bitmapAdapter.setselectData(choosedList);
								bitmapAdapter.notifyDataSetChanged();
								adapter.notifyDataSetChanged();
								selectedCount.setText(choosedList.size() + "/" + "6");// 显示已选择的图片数量
							} else {
								Toast.makeText(getApplicationContext(),getString(R.string.more_six), Toast.LENGTH_SHORT).show();
							}
						} else {// 取消选择
								holder.selectorImage.setVisibility(View.GONE);
								holder.frameLayout.setBackgroundResource(R.drawable.tbitmapnormar);
			                      // Removing at index-1 and then shifting later picks down keeps
			                      // the numbers gapless; e.g. with A=1, B=2, C=3, tapping B
			                      // removes position 1 and C becomes 2.
			                      int indexInChooes = mImageVO.index-1;
				                 choosedList.remove(indexInChooes);
				                 // 后面的已选图片序号前移
				                 for(int i=indexInChooes;i<choosedList.size();i++){
				                      choosedList.get(i).index = choosedList.get(i).index-1;
				                 }
				                 mImageVO.index=0;
								 holder.selectorImage.setVisibility(View.GONE);
							  holder.countTV.setVisibility(View.GONE);
							  bitmapAdapter .setselectData(choosedList);
							  bitmapAdapter .notifyDataSetChanged();
							  adapter.notifyDataSetChanged();
					          selectedCount.setText(choosedList.size() + "/" + "6");// 显示已选择的图片数量
					          return;
						}
					}
				});
			}
			return convertView;
		}

		/**
		 * 设置缩略图
		 * 
		 * @param viewHolder
		 *            列表项holder
		 * @param mImagePath
		 *            图片路径
		 */
		private void setImageView(ViewHolder viewHolder, String mImagePath) {
			String uri = UriUtil.CheckUri(mImagePath);

			// Failed loads show the default small picture, and decoded bitmaps are cached in
			// memory. The view's previous bitmap is not cleared before loading, and EXIF
			// orientation is applied.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnFail(R.drawable.small_default_pic).cacheInMemory(true).resetViewBeforeLoading(false)
					.considerExifParams(true).build();
			ImageLoader.getInstance().displayImage(uri, viewHolder.imageView, options);

		}

		class ViewHolder {
			ImageView imageView;
			ImageView selectorImage;
			TextView countTV;
			RelativeLayout frameLayout;
		}
	}

	/**
	 * Draws the chosen images in the bottom strip; getCount and getView are the members that give
	 * it content.
	 */
	public class BitmapAdapter extends BaseAdapter {
		ArrayList<SelectImgGridViewActivity.ImageVO> list = new ArrayList<SelectImgGridViewActivity.ImageVO>();

		public void setselectData(ArrayList<SelectImgGridViewActivity.ImageVO> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolders viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolders();
				convertView = getLayoutInflater().inflate(R.layout.look_bitmap_adapter, null);
				viewHolder.imageView = (ImageView) convertView.findViewById(R.id.selected_Imageview);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolders) convertView.getTag();
			}
			// position indexes the shared pick list, so the strip shows picks in their numbered
			// order.
			final String myJpgPath = list.get(position).uri;
			
              String uri = UriUtil.CheckUri(myJpgPath);
				
			 DisplayImageOptions options; 
			 // Same settings as the main grid plus a placeholder during loading, so a recycled
			 // strip cell shows the default picture rather than its previous image while the new
			 // one loads.
			 options = new DisplayImageOptions.Builder()
			 .showImageOnLoading(R.drawable.small_default_pic) 
			 .showImageOnFail(R.drawable.small_default_pic) 
			 .cacheInMemory(true)
			 .resetViewBeforeLoading(false)
			 .considerExifParams(true)
			 .build();
			 ImageLoader.getInstance().displayImage(uri, viewHolder.imageView, options);
		
			return convertView;
		}

		class ViewHolders {
			ImageView imageView;
		}
	}
}
