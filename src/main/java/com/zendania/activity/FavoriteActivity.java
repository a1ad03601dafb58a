/*
 * Shows the user's favourites in a FavoriteFragment inside flFavorite and lets the user filter
 * them and create new ones. Tapping the title opens a group popup that sets curContentType and
 * reloads the fragment. The "+" button opens a create popup whose text and audio choices start
 * activities for a result, and whose image choice opens a second popup for camera or gallery.
 * Finished results either reload the list at once or hand an image path to
 * CollectionMessageManager, whose refreshList callback reloads the list on the UI thread. When the
 * intent carries a ShareObject, it is collected right away in onCreate, and leaving the screen
 * then returns RESULT_OK.
 */
package com.zendania.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.zendania.Application;
import com.zendania.common.GlobalVar;
import com.zendania.dataprovider.CollectionMessage;
import com.zendania.dataprovider.CollectionMessage.CollectionSource;
import com.zendania.dataprovider.FavoriteGroupItem;
import com.zendania.dataprovider.ShareObject;
import com.zendania.dataprovider.xmpp.android.VICMessageUtil;
import com.zendania.securecall.R;
import com.zendania.uicompoent.adpter.BaseListAdapter;
import com.zendania.uicompoent.fragment.FavoriteFragment;
import com.zendania.uicompoent.fragment.FavoriteFragment.ContentType;
import com.zendania.uicompoent.view.GrapeListview;
import com.zendania.util.CollectionMessageManager;
import com.zendania.util.CollectionMessageManager.OnCollectMessageListener;
import com.zendania.util.IOUtils;
import com.zendania.util.LinxunUtil;
import com.zendania.util.MediaChooserUtil;
import com.zendania.util.UserInfoUtil;
import com.zendania.util.XmlUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class FavoriteActivity extends LxBaseFragmentActivity implements View.OnClickListener{

	@InjectView(R.id.top_layout_left_view)
	private View leftFunctionView;
	@InjectView(R.id.top_layout_center_view)
	private View topCenterView;
	@InjectView(R.id.top_layout_right_view)
	private View rightFunctionView;
	@InjectView(R.id.topLayout)
	private View topLayout;
	@InjectView(R.id.whisper_mainactivity_top_center_tv)
	private TextView topCenterTitleTv;
	@InjectView(R.id.whisper_mainactivity_top_center_img)
	private ImageView topCenterIv;
	@InjectView(R.id.whisper_mainactivity_top_left_iv)
	private ImageView topLeftIv;
	@InjectView(R.id.whisper_mainactivity_top_right_iv)
	private ImageView topRightIv;

	@InjectView(R.id.whisper_mainactivity_top_right_tv)
	private TextView mTvRight;

	/**
	 * Loaded from XmlUtil in onCreate, before initPopupWindow, which sizes the group popup from
	 * its length. Click positions in the popup index straight into this list.
	 */
	private ArrayList<FavoriteGroupItem> groupItems = null;
	private GrapeListview popWindowLv;
	private PopupWindow mPopupWindow;
	private PopupWindow createPopupWindow;
	private PopupWindow createImagePopupWindow;
	private FrameLayout flFavorite;
	private FavoriteFragment favoriteFragment;
	/**
	 * The filter shared by every reload: the group popup, refreshList and onActivityResult all
	 * pass this value to favoriteFragment.loadData.
	 */
	private ContentType curContentType = null;
	private FragmentManager mFragmentManager;
	
	/**
	 * Request codes that tell the results apart in onActivityResult.
	 */
	private static final int REQUEST_CODE_TEXT = 1;
	private static final int REQUEST_CODE_AUDIO = 2;
	private static final int REQUEST_CODE_SELECT_PIC = 4;
	private static final int REQUEST_CODE_TAKEPHOTO = 5;
    public static final int REQUEST_CODE_DETAILS = 6;
 // 记录拍照回来存储的图片文件
    private File mTakePhotoFile = null;
    
    View favoriteViewCreate;
    View favoriteViewCreateImage;
    View groupView;

    
    /**
     * Set only when the launching intent carries GlobalVar.SHARE_OBJ_KEY; while non-null, the back
     * button and back key finish with RESULT_OK.
     */
    ShareObject obj=null;
    /** A new favourite is stored on a background thread; the list then reloads on the UI thread. */
    private final OnCollectMessageListener refreshList = new OnCollectMessageListener() {
		@Override
		public void onChangeCollectMessageListener(CollectionMessage collectionMsg) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					favoriteFragment.loadData(curContentType);
				}
			});
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the activity is recreated while the camera app runs, the photo path comes back from
		// the saved state so the REQUEST_CODE_TAKEPHOTO branch still finds the file.
		if (savedInstanceState != null) {
			mTakePhotoFile = (File) savedInstanceState.getSerializable("mTakePhotoFile");
		}
		setContentView(R.layout.favorite_activity_listview);
		flFavorite = (FrameLayout) findViewById(R.id.flFavorite);
		mFragmentManager = this.getSupportFragmentManager();
		favoriteFragment = new FavoriteFragment();
		// Fragment and activity both start on TYPE_ALL, so the first load and curContentType
		// agree.
		favoriteFragment.setContentType(ContentType.TYPE_ALL);
		curContentType = ContentType.TYPE_ALL;
		favoriteFragment.setIsFavorite(true);
		mFragmentManager.beginTransaction().replace(R.id.flFavorite,favoriteFragment).commit();
		
		rightFunctionView.setOnClickListener(this);
		leftFunctionView.setOnClickListener(this);
		topCenterView.setOnClickListener(this);
		mTvRight.setVisibility(View.GONE);
		topLeftIv.setImageResource(R.drawable.lx_btn_back_normal);
		topRightIv.setVisibility(View.VISIBLE);
		topRightIv.setImageResource(R.drawable.favorite_add_selector);
		topCenterTitleTv.setText(getString(R.string.favoriteTitle));
		topCenterIv.setVisibility(View.VISIBLE);
		topCenterIv.setImageResource(R.drawable.down);
		
		//初始化选择录联分组popupWindow
		groupItems = XmlUtil.getXmlUtil().getFavoriteGroupItem();
		// Inflated once with no parent, then reused each time the group popup is shown.
		groupView = ((LayoutInflater) Application.getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.favorite_group_ppw, null);
		popWindowLv = (GrapeListview) groupView.findViewById(R.id.lvFavoriteGroup);
		FavoriteGroupAdapter favoriteAdapter = new FavoriteGroupAdapter(Application.getContext());
		popWindowLv.setSelected(false);
		favoriteAdapter.setList(groupItems);
		popWindowLv.setAdapter(favoriteAdapter);
		popWindowLv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				FavoriteGroupItem favoriteGroupItem = groupItems.get(position);
				// Tapping the group already shown does nothing, and the popup stays open; a new
				// group reloads the list, closes the popup and puts the group's text in the title,
				// or the default title for TYPE_ALL.
				if (curContentType != favoriteGroupItem.getContextType()) {
					curContentType = favoriteGroupItem.getContextType();
					favoriteFragment.loadData(curContentType);
					mPopupWindow.dismiss();
					if (curContentType == ContentType.TYPE_ALL) {
						topCenterTitleTv.setText(getString(R.string.favoriteTitle));
					} else {
						topCenterTitleTv.setText(favoriteGroupItem.getText());
					}
				}
			}
		});
		
		//创建收藏夹布局
		initCreateFavoriteView();
		initCreateFavoriteImageView();
		
		if(getIntent().hasExtra(GlobalVar.SHARE_OBJ_KEY)){
			obj = (ShareObject)getIntent().getSerializableExtra(GlobalVar.SHARE_OBJ_KEY);
			if(obj!=null){
				// Shared text goes in as a text favourite only when it is non-empty and no files
				// come with it; in every other case the first file is collected as a local image.
				// Either way refreshList reloads the list once the message is stored.
				if(obj.content!=null && !TextUtils.isEmpty(obj.content) && (obj.files==null || obj.files.size()==0)){
					CollectionMessageManager.collectText(obj.content, UserInfoUtil.getUserId(Application.getContext()), VICMessageUtil.nextPackageId(), CollectionSource.CREATE, System.currentTimeMillis(), false, refreshList);
				}else {
					CollectionMessageManager.collectImageLocal(obj.files.get(0), VICMessageUtil.nextPackageId(), CollectionSource.CREATE, false, refreshList);
				}
			}
		}
		
		// Must come after groupItems is loaded, since the popup height depends on its size.
		initPopupWindow(groupView);
		initCreatePopWindow(favoriteViewCreate);
	}
	

	private void initCreateFavoriteView() {

		favoriteViewCreate = ((LayoutInflater) Application.getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.favorite_create_popup_window_layout, null);
		View rlFavoriteCreateText = favoriteViewCreate.findViewById(R.id.rlFavoriteCreateText);
		View rlFavoriteCreateAudio = favoriteViewCreate.findViewById(R.id.rlFavoriteCreateAudio);
		View rlFavoriteCreateImage = favoriteViewCreate.findViewById(R.id.rlFavoriteCreateImage);
		Button bnFavoriteCancel = (Button) favoriteViewCreate.findViewById(R.id.bnFavoriteCancel);
		
		rlFavoriteCreateText.setOnClickListener(popupWindowClickListener);
		rlFavoriteCreateAudio.setOnClickListener(popupWindowClickListener);
		rlFavoriteCreateImage.setOnClickListener(popupWindowClickListener);
		bnFavoriteCancel.setOnClickListener(popupWindowClickListener);
		
	}

	private void initCreateFavoriteImageView() {
		favoriteViewCreateImage = ((LayoutInflater) Application.getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.favorite_create_camera, null);
		Button bnCamera_cam = (Button) favoriteViewCreateImage.findViewById(R.id.bnCamera_cam);
		Button bnCamera_pic = (Button) favoriteViewCreateImage.findViewById(R.id.bnCamera_pic);
		Button ibnCamera_back = (Button) favoriteViewCreateImage.findViewById(R.id.ibnCamera_back);
		bnCamera_cam.setOnClickListener(popupWindowCreateImageClickListener);
		bnCamera_pic.setOnClickListener(popupWindowCreateImageClickListener);
		ibnCamera_back.setOnClickListener(popupWindowCreateImageClickListener);
	}
	
	/**
	 * Opens the app's image picker flagged for single selection; the chosen path comes back under
	 * REQUEST_CODE_SELECT_PIC.
	 */
	private void selectedPicture() {
        Intent intent = new Intent(Application.getContext(),
                SelectImgActivity.class);
        // 表明此处是单张图片选择
        intent.putExtra("NewSingImageSelect", "newSingle");
        intent.putExtra(MediaChooserUtil.SELECT_TYPE,
                18);
        startActivityForResult(intent,REQUEST_CODE_SELECT_PIC);
	}

	/**
	 * Makes sure the temp file exists, then gives the camera its file Uri as EXTRA_OUTPUT so the
	 * photo is written there rather than returned in the intent. mTakePhotoFile is set before the
	 * launch, so it stays set even if the launch fails. An IOException is only logged and no
	 * camera starts; with no camera app the user sees a toast.
	 */
	private void doTakePhoto() {
		try {
			mTakePhotoFile = IOUtils.getCameraTempFile();// 调用照相机要返回的文件地址
			boolean is = mTakePhotoFile.exists();
			if (!is) {
				mTakePhotoFile.createNewFile();
			}
			Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE,
					null);// 启动拍照系统
			Uri tookPhotoUri = Uri.fromFile(mTakePhotoFile); // 设定拍照后照片存储的路径
			intent.putExtra(MediaStore.EXTRA_OUTPUT, tookPhotoUri);
			startActivityForResult(intent, REQUEST_CODE_TAKEPHOTO);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ActivityNotFoundException e) {
			Toast.makeText(Application.getContext(),
					R.string.msg_photo_picker_notfound, Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the photo path across recreation; onCreate reads it back under the same key.
		outState.putSerializable("mTakePhotoFile", mTakePhotoFile);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results skip all handling and go straight to the superclass.
		if (resultCode == Activity.RESULT_OK) {
			if (REQUEST_CODE_TEXT == requestCode) {
				// Reloads only when the shown group can contain text, either TYPE_ALL or
				// TYPE_TEXT, and the result really carries the new message; otherwise the visible
				// list would not change anyway.
				if ((ContentType.TYPE_ALL == curContentType || ContentType.TYPE_TEXT == curContentType )&& null!=data && data.hasExtra("collectionTextMsg")) {
					favoriteFragment.loadData(curContentType);
				}
			} else if (REQUEST_CODE_AUDIO == requestCode) {
				if ((ContentType.TYPE_ALL == curContentType || ContentType.TYPE_AUDIO == curContentType )&& null!=data && data.hasExtra("collectionAudioMsg")) {
					favoriteFragment.loadData(curContentType);
				}
			} else if (requestCode == REQUEST_CODE_TAKEPHOTO && mTakePhotoFile != null) {
				String filePath  = mTakePhotoFile.getAbsolutePath();
				if(!TextUtils.isEmpty(filePath)){
					CollectionMessageManager.collectImageLocal(filePath, VICMessageUtil.nextPackageId(), CollectionSource.CREATE, false, refreshList);
				}
			} else if (requestCode == REQUEST_CODE_SELECT_PIC) {
				if (data != null) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						// Only the first picked path is used, matching the single-selection
						// request in selectedPicture.
						List<String> picPaths = (List<String>) bundle.getStringArrayList("img_list");
						if (picPaths != null && picPaths.size() > 0) {
							CollectionMessageManager.collectImageLocal(picPaths.get(0), VICMessageUtil.nextPackageId(), CollectionSource.CREATE, false, refreshList);
						}
					}
				}
			} else if (REQUEST_CODE_DETAILS == requestCode) {
				// A details screen answers OK after a delete: the shown group reloads without it.
				favoriteFragment.loadData(curContentType);
			}
		}
		// Every result, whatever its code, is also passed on to the superclass.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/**
	 * Each button first dismisses the image popup, whose dismiss listener clears the dim overlay
	 * before a camera or picker activity opens; the back button only dismisses.
	 */
	View.OnClickListener popupWindowCreateImageClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			createImagePopupWindow.dismiss();
			int id = v.getId();
			switch (id) {
			case R.id.bnCamera_cam:
				doTakePhoto();
				break;
			case R.id.bnCamera_pic:
				selectedPicture();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Dismissing first clears the overlay; Cancel needs no case of its own because the dismissal
	 * is all it does.
	 */
	View.OnClickListener popupWindowClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			createPopupWindow.dismiss();
			int id = v.getId();
			switch (id) {
			case R.id.rlFavoriteCreateText:
				Intent intentCreateTextMessage = new Intent(
						Application.getContext(),
						CreateFavoriteTextMessageActivity.class);
				startActivityForResult(intentCreateTextMessage,REQUEST_CODE_TEXT);
				break;
			case R.id.rlFavoriteCreateAudio:
				Intent intentCreateAudioMessage = new Intent(
						Application.getContext(),
						CreateFavoriteAudioMessageActivity.class);
				startActivityForResult(intentCreateAudioMessage,REQUEST_CODE_AUDIO);
				break;
			case R.id.rlFavoriteCreateImage:
				showCreateFavoriteImagePopWindow(favoriteViewCreateImage, flFavorite);
				break;
			case R.id.bnFavoriteCancel:
				break;
			default:
				break;
			}
		}
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_left_view:
			LinxunUtil.hideInputBox(leftFunctionView, Application.getContext());
			// Only a screen opened with a ShareObject reports RESULT_OK to its caller.
			if(obj!=null)
				setResult(RESULT_OK);
			finish();
			break;
		case R.id.top_layout_center_view:
			LinxunUtil.hideInputBox(leftFunctionView, Application.getContext());
			showPopupWindow(topLayout);
			break;
		case R.id.top_layout_right_view:
			LinxunUtil.hideInputBox(leftFunctionView, Application.getContext());
			showCreatePopWindow(flFavorite);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds a new focusable bottom popup on each call, so a fresh window is shown every time the
	 * image choice is tapped.
	 */
	private void showCreateFavoriteImagePopWindow(View popView, View asDropView) {
		createImagePopupWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		createImagePopupWindow.setBackgroundDrawable(new ColorDrawable());
		createImagePopupWindow.setOutsideTouchable(true);
		createPopupWindow.setFocusable(true);
		if (!createImagePopupWindow.isShowing()) {
			createImagePopupWindow.showAtLocation(asDropView,
					Gravity.BOTTOM, 0, 0);
			// Dims the list by placing a black foreground on flFavorite at alpha 100 of 255; the
			// dismiss listener sets it back to 0.
			flFavorite.setForeground(new ColorDrawable(getResources().getColor(R.color.black_color)));
			flFavorite.getForeground().setAlpha(100);
		} else {
			createImagePopupWindow.dismiss();
		}
		// Makes the popup's own background slightly see-through, at alpha 230 of 255.
		popView.getBackground().setAlpha(230);
		
		createImagePopupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				flFavorite.getForeground().setAlpha(0);
			}
		});
	}
	
	private void initCreatePopWindow(View popView) {
		// A background drawable and outside touch let a tap outside the popup close it, which also
		// runs the dismiss listener that clears the dim.
		createPopupWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		createPopupWindow.setBackgroundDrawable(new ColorDrawable());
		createPopupWindow.setOutsideTouchable(true);
		createPopupWindow.setFocusable(true);
		popView.getBackground().setAlpha(230);
		createPopupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				flFavorite.getForeground().setAlpha(0);
			}
		});
	}
	private void showCreatePopWindow(View asDropView) {
		
		
		// Toggles: a tap while the popup shows closes it instead.
		if (!createPopupWindow.isShowing()) {
			createPopupWindow.showAtLocation(asDropView,
					Gravity.BOTTOM, 0, 0);
			flFavorite.setForeground(new ColorDrawable(getResources().getColor(R.color.black_color)));
			flFavorite.getForeground().setAlpha(100);
		} else {
			createPopupWindow.dismiss();
		}
	}
	
	public void initPopupWindow(View view) {
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		// Width is half the display and height is 113 pixels per group; for example, 5 groups on a
		// 1080-pixel display give a 540 by 565 popup.
		mPopupWindow = new PopupWindow(view, wm.getDefaultDisplay().getWidth()/2, groupItems.size()*113,true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable());
		mPopupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				topCenterIv.setImageResource(R.drawable.down);
				flFavorite.getForeground().setAlpha(0);
			}
		});
		
		mPopupWindow.setOutsideTouchable(true);
	}

	/**
	 * 显示popwindow
	 */
	public void showPopupWindow(View asDropView) {
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		// A quarter-width offset centres the half-width popup; on a 1080-pixel display it starts
		// at x 270 and ends at 810.
		int xPos = wm.getDefaultDisplay().getWidth() / 4;
		mPopupWindow.setFocusable(true);
		
		if (!mPopupWindow.isShowing()) {
			// The extra 10 pixels leave a gap below the top bar.
			mPopupWindow.showAsDropDown(asDropView, xPos, 10);
			topCenterIv.setImageResource(R.drawable.up);
			flFavorite.setForeground(new ColorDrawable(getResources().getColor(R.color.black_color)));
			flFavorite.getForeground().setAlpha(100);
		} else {
			mPopupWindow.dismiss();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only when a ShareObject was received does back set RESULT_OK and finish here; the key is
		// then still passed to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK && obj!=null){
			setResult(Activity.RESULT_OK);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}



	/**
	 * Feeds groupItems to the group popup, one row per item showing its text.
	 */
	public class FavoriteGroupAdapter extends BaseListAdapter<FavoriteGroupItem> {
		LayoutInflater inflater;
		Context context;

		public FavoriteGroupAdapter(Context context) {
			super(context);
			this.context = context;
			inflater = (LayoutInflater) Application.getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row for every position instead of reusing convertView.
			View view = inflater.inflate(R.layout.favorite_ppw_item, null);
			TextView textView = (TextView) view.findViewById(R.id.tvFavoritePopupItem);
			textView.setText(getList().get(position).getText());
			return view;
		}
	}
}
