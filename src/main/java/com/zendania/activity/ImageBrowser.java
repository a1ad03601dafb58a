/*
 * Shows the images whose paths arrive in the "img_list" intent extra in two ways: as full-size
 * pages in a ViewPager and as thumbnails in a GridView below it. initData builds one PhotoView per
 * path up front, and the pager only attaches and detaches those views, while the grid adapter
 * loads its own thumbnail for each row; both go through setImageView, which shows a placeholder
 * until ImageLoader finishes. The shared mIndex and the "n/total" counter are updated from both
 * sides: a thumbnail tap moves the pager, and each pager count query refreshes the grid. The
 * top-right button returns the list to the caller with RESULT_OK, and the cut button hands it to
 * CutBitmapActivity.
 */
package com.zendania.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendania.securecall.R;
import com.zendania.util.MediaChooserUtil;
import com.zendania.util.UriUtil;
import com.zendania.util.imageTool;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

import uk.co.senab.photoview.PhotoView;

public class ImageBrowser extends LxBaseActivity {
    private ImageView cutImagevImageView;
    
    private List<ImageView> listImageview;
    private Myadapter adapter;

    /**
     * Position of the page being shown. Thumbnail taps and the pager's getCount write it, and the
     * grid adapter reads it only when binding rows.
     */
    private int mIndex=0;
    private TextView count;

    /**
     * initData replaces this with the intent extra, so that extra must be present before the loop
     * there runs.
     */
    private ArrayList<String> mImageList = new ArrayList<String>();

    private TextView title;
    
    private Bitmap mbitmap;
    private ImageView mImageView;
    /**
     * Read from the MediaChooserUtil.SELECT_TYPE extra, default 0. At 20 the cut button is left as
     * the layout declares it instead of being made visible.
     */
    private int selectType;
    private GridView gridView;
    
    private ImageView topLeftIv;

    @InjectView(R.id.top_layout_left_view)
    private View topLeftView;

    @InjectView(R.id.top_layout_right_view)
    private View topRightView;

    @InjectView(R.id.viewpager)
    private ViewPager viewpager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.look_bitmap);
        // Order matters: initData needs the views found here, and setupListeners needs the grid
        // adapter that initData creates.
        initViews();
        initData();
        setupListeners();
    }

    private void setupListeners() {
        cutImagevImageView.setOnClickListener(mClickListener);
        topLeftView.setOnClickListener(mClickListener);
        topRightView.setOnClickListener(mClickListener);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The counter is 1-based, so tapping the third of five thumbnails shows "3/5" and
                // moves the pager to index 2.
                count.setText(String.valueOf(position + 1) + "/" + mImageList.size());
                viewpager.setCurrentItem(position);
                mIndex = position;
                // The same list is passed again and the grid invalidated, so every visible
                // thumbnail row is rebound.
                adapter.setAdapter(mImageList);
                adapter.notifyDataSetInvalidated();
            }
        });
    }

    private void initData() {
        adapter = new Myadapter();
        mImageList = getIntent().getStringArrayListExtra("img_list");
        listImageview = new ArrayList<ImageView>();
        // All pages are built here, one PhotoView per path, each path first normalized by
        // UriUtil.CheckUri. The pager adapter only reuses these instances, so page index and list
        // index match.
        for (int i = 0; i < mImageList.size(); i++) {
            String mImagePath = mImageList.get(i);
            String uri = UriUtil.CheckUri(mImagePath);
            PhotoView photoView = new PhotoView(this);
            setImageView(photoView, uri);
            listImageview.add(photoView);
        }
        viewpager.setAdapter(pagerAdapter);
        selectType = getIntent().getIntExtra(MediaChooserUtil.SELECT_TYPE, 0);
        setViewBySelectType();
    }
    
    private void initViews() {
        cutImagevImageView = (ImageView) findViewById(R.id.cut);
        count = (TextView) findViewById(R.id.geshu);
        
        topLeftIv = (ImageView)findViewById(R.id.whisper_mainactivity_top_left_iv);
        topLeftIv.setImageResource(R.drawable.lx_btn_back_normal);
        
        title = (TextView) findViewById(R.id.whisper_mainactivity_top_center_tv);
        title.setText(getString(R.string.picture_browse));
        
        TextView mRightTv = (TextView)findViewById(R.id.whisper_mainactivity_top_right_tv);
        mRightTv.setVisibility(View.VISIBLE);
        mRightTv.setText(getString(R.string.Send));

        gridView = (GridView) findViewById(R.id.browsegridview);
    }
    
    private void setViewBySelectType() {
        // The cut button needs at least one image and any select type other than 20.
        if (mImageList.size() > 0 && selectType != 20) {
            cutImagevImageView.setVisibility(View.VISIBLE);
        }

        if (mImageList != null && mImageList.size() > 0) {
            // The pager starts on index 0, so the counter starts at "1/" plus the count.
            count.setText("1" + "/" + mImageList.size());
            mbitmap = imageTool.saveBefore(mImageList.get(0));
            adapter.setAdapter(mImageList);
            gridView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
                // The left view only closes the screen without setting a result, so the caller
                // receives the default cancelled result; only the right view returns the list.
                switch (v.getId()) {
                    case R.id.cut:
                        Intent intent = new Intent(ImageBrowser.this, CutBitmapActivity.class);
                        intent.putExtra("img_list", mImageList);
                        startActivity(intent);
                        break;
                    case R.id.top_layout_right_view:
                        Intent mIntent = new Intent();
                        mIntent.putExtra("img_list", mImageList);
                        setResult(RESULT_OK, mIntent);
                        ImageBrowser.this.finish();
                        break;
                    case R.id.top_layout_left_view:
                        ImageBrowser.this.finish();
                    default:
                        break;
                }
        }
    };



    PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page object is the view itself, as returned by instantiateItem, so an identity
            // check is enough.
            return arg0 == arg1;
        }

        // Also keeps the thumbnail grid and the position counter in sync with the pager.
        @Override
        public int getCount() {
            mIndex = viewpager.getCurrentItem();
            adapter.setAdapter(mImageList);
            adapter.notifyDataSetChanged();
            // Here the total comes from the page views rather than the path list. Both have the
            // same size because initData builds one view per path, so on the second of four pages
            // this shows "2/4".
            count.setText(String.valueOf(viewpager.getCurrentItem()+1)+"/"+listImageview.size());

            return listImageview.size();
        }

        // The prebuilt view is added rather than a new one, which is why destroyItem must remove
        // it: a view still attached to a parent cannot be added again when its page comes back.
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(listImageview.get(position));
            return listImageview.get(position);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(listImageview.get(position));
        }
    };

    private void setImageView(ImageView mImageView,String uri){
        // The default picture is shown while loading and after a failure. On success ImageLoader
        // puts the bitmap into the view itself, so the completion callback needs nothing.
        ImageLoader.getInstance().displayImage(uri,mImageView,new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                mImageView.setImageResource(R.drawable.small_default_pic);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                mImageView.setImageResource(R.drawable.small_default_pic);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }
    /**
     * Thumbnail grid adapter. setAdapter stores the given list by reference, so the grid reads the
     * activity's path list directly rather than a copy.
     */
    public class Myadapter extends BaseAdapter{
        Bitmap bm = null;
        List<String> list = new ArrayList<String>();
        public void setAdapter(List<String> lists){
            list = lists;
        }
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids come from the path string's hash, so duplicate paths get the same id.
            return list.get(position).hashCode();
        }

        class ViewHolder {
            ImageView imageView;
            ImageView stroke;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are inflated once and then recycled through the ViewHolder kept in the view's
            // tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.look_bitmap_adapter, null);
                viewHolder.imageView = ((ImageView) convertView.findViewById(R.id.selected_Imageview));

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            if (mIndex == position) {
                System.out.println("mindex--------" + position + "------position------" + mIndex);
            }

            String mImagePath = list.get(position);

            String uri = UriUtil.CheckUri(mImagePath);

            // A recycled row starts a fresh load each time it is bound, so it briefly shows the
            // placeholder before the new thumbnail.
            setImageView(viewHolder.imageView, uri);
            return convertView;
        }
    }
}
