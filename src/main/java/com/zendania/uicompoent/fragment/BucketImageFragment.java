/*
 * Shows the device's image folders in a list and, when a folder is tapped, passes that folder's
 * image paths to a grid picker activity. onCreateView finds the list, then initData reads the
 * select type from the fragment arguments and queries MediaStore for each image's bucket id,
 * bucket name and file path, newest first. It folds those rows into BucketEntry items for the
 * adapter. A tap looks up the entry by list position, collects that bucket's image paths through
 * MediaChooserUtil, and starts the grid activity from the host activity, so the result arrives
 * there under REQUEST_GET_IMG_LIST.
 */
package com.zendania.uicompoent.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zendania.activity.SelectImgGridViewActivity;
import com.zendania.dataprovider.BucketEntry;
import com.zendania.securecall.R;
import com.zendania.uicompoent.adpter.SelectImgListViewAdapter;
import com.zendania.util.MediaChooserUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.util.ArrayList;

public class BucketImageFragment extends LxBaseFragment {
	final String TAG = BucketImageFragment.class.getSimpleName();
	private SelectImgListViewAdapter mAdapter;
	private ArrayList<BucketEntry> data;
	private ListView mListView;
	private int selectType;
	/**
	 * These indexes follow the column order of PROJECTION_BUCKET in buildCursor, so the two must
	 * change together.
	 */
	private final int INDEX_BUCKET_ID = 0;
	private final int INDEX_BUCKET_NAME = 1;
	private final int INDEX_BUCKET_URL = 2;

	public BucketImageFragment() {
		// The same instance survives configuration changes, but onCreateView still runs initData
		// again and rebuilds data each time a view is created.
		setRetainInstance(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.select_img_fragment_layout,
				container, false);

		// setupViews must run first, because configureAdapter and setupListeners both use
		// mListView.
		setupViews(rootView);
		initData();
		setupListeners();

		return rootView;
	}

	private void setupViews(View rootView) {
		mListView = (ListView) rootView
				.findViewById(R.id.select_img_fragment_listview);
		// With both flags false, the image loader keeps loading while the list scrolls or flings.
		boolean pauseOnScroll = false;
		boolean pauseOnFling = false;
		PauseOnScrollListener listener = new PauseOnScrollListener(
				ImageLoader.getInstance(), pauseOnScroll, pauseOnFling);
		mListView.setOnScrollListener(listener);
	}

	private void setupListeners() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				viewImages(position);

			}
		});

	}

	private void viewImages(int position) {
		// The position indexes data directly, which matches the rows because the adapter was built
		// from this same list.
		BucketEntry entry = data.get(position);
		ArrayList<String> imgPaths = getImgsList(entry.getBucketName());
		Intent mIntent = buildIntent(imgPaths);

		getActivity().startActivityForResult(mIntent, MediaChooserUtil.REQUEST_GET_IMG_LIST);
	}

	private Intent buildIntent(ArrayList<String> imgPaths) {
		Intent mIntent = new Intent(getActivity(),
				SelectImgGridViewActivity.class);
		mIntent.putStringArrayListExtra("img_list", imgPaths);
		// The select type is forwarded, so the grid activity runs in the same mode this fragment
		// was created with.
		mIntent.putExtra(MediaChooserUtil.SELECT_TYPE, selectType);
		return mIntent;
	}

	protected ArrayList<String> getImgsList(String bucketName) {
		Cursor mImageCursor = MediaChooserUtil.createImgsCursor(getActivity(),
				bucketName);
		ArrayList<String> imgPaths = new ArrayList<String>();
		// Each row's DATA column is read as a file path, so the result holds one path per image
		// row, in cursor order.
		for (int i = 0; i < mImageCursor.getCount(); i++) {
			mImageCursor.moveToPosition(i);

			int dataColumnIndex = mImageCursor
					.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
			String imgPath = mImageCursor.getString(dataColumnIndex).toString();
			imgPaths.add(imgPath);

		}
		mImageCursor.close();

		return imgPaths;
	}

	private void initData() {
		data = new ArrayList<BucketEntry>();
		Bundle mBundle = getArguments();
		// This needs the arguments that getInstance sets, because a fragment built with the bare
		// constructor has none.
		selectType = mBundle.getInt(MediaChooserUtil.SELECT_TYPE);
		Cursor mCursor = buildCursor();

		configureAdapter(mCursor);

	}

	private Cursor buildCursor() {
		// Sorting by date taken, newest first, means the first row read for each bucket is its
		// most recently taken image.
		String orderBy = MediaStore.Images.Media.DATE_TAKEN;
		String[] PROJECTION_BUCKET = { MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Images.Media.DATA };
		// query the media information from databases
		return getActivity().getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				PROJECTION_BUCKET, null, null, orderBy + " DESC");
	}

	private void configureAdapter(Cursor mCursor) {
		// A null cursor leaves data empty and sets no adapter, so the list shows nothing.
		if (mCursor == null) {
			if (mCursor != null)
				mCursor.close();

			return;
		}

		try {
			while (mCursor.moveToNext()) {
				BucketEntry entry = new BucketEntry(
						mCursor.getInt(INDEX_BUCKET_ID),
						mCursor.getString(INDEX_BUCKET_NAME),
						mCursor.getString(INDEX_BUCKET_URL));
				// contains relies on BucketEntry equality, and the first matching row read is the
				// one kept.
				if (!data.contains(entry))
					data.add(entry);
			}

			// getCount counts image rows, not entries, so any returned image is enough to attach
			// the adapter.
			if (mCursor.getCount() > 0) {
				mAdapter = new SelectImgListViewAdapter(getActivity(), data);
				mListView.setAdapter(mAdapter);
			}
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}

	}

	/**
	 * Use this factory rather than the constructor, so that initData finds the select type in the
	 * arguments.
	 */
	public static BucketImageFragment getInstance(int selectType) {
		BucketImageFragment mBucketImageFragment = new BucketImageFragment();
		Bundle mBundle = new Bundle();
		mBundle.putInt(MediaChooserUtil.SELECT_TYPE, selectType);
		mBucketImageFragment.setArguments(mBundle);
		return mBucketImageFragment;
	}

}
