/*
 * Pull-to-refresh header holding an arrow or top image, a hint text, a progress bar and a time
 * label in a container whose height the owner sets as the list is pulled. The owner drives it with
 * setVisiableHeight and setState through normal, ready and refreshing. setState swaps visibility
 * and plays rotations chosen by the previous state. The header type picks the image: NORMAL flips
 * the arrow 180 degrees, while CHAT_RECORD uses the top image with a zero-degree rotation.
 * setViewVisibleByType does not change the stored type, which only setHeaderType sets.
 */
package com.zendania.uicompoent.view.customwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendania.securecall.R;

public class XListViewHeader extends LinearLayout {

	public static final int STATE_NORMAL = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_REFRESHING = 2;
	public enum HeaderType {
		 //聊天记录刷新的title
		CHAT_RECORD, 
		NORMAL
	}
	private LinearLayout mContainer;
	private ImageView mArrowImageView;
	private ImageView mTopXiaoVIv;
	private TextView mHintTextView;
	private int mState = STATE_NORMAL;

	private Animation mRotateUpAnim;
	private Animation mRotateDownAnim;

	/**
	 * In milliseconds, as Animation.setDuration takes.
	 */
	private final int ROTATE_ANIM_DURATION = 180;

	private ProgressBar mProgressBar;
	private TextView mTimeTv;
	//头部显示类型
	private HeaderType headerType = HeaderType.NORMAL;

	public XListViewHeader(Context context) {
		super(context);
		initView(context);
	}

	public XListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
	
		setupViews(context);
		setDefaultAnim();

	}

	private void setDefaultAnim() {
		setHeaderAnimByType(headerType);
	}

	private void setupViews(Context context) {
		// The container starts at height 0, so the header is hidden until setVisiableHeight opens
		// it. Bottom gravity keeps the content at the bottom edge as the height grows.
		LayoutParams lp = new LayoutParams(
				LayoutParams.MATCH_PARENT, 0);
		mContainer = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.xlistview_header, null);
		addView(mContainer, lp);
		setGravity(Gravity.BOTTOM);

		// These ids are found through this view, so they must exist in the xlistview_header layout
		// inflated above.
		mArrowImageView = (ImageView) findViewById(R.id.xlistview_header_arrow);
		mTopXiaoVIv = (ImageView) findViewById(R.id.header_top_iv);
		mHintTextView = (TextView) findViewById(R.id.xlistview_header_hint_textview);
		mProgressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);
		mTimeTv = (TextView) findViewById(R.id.header_time_tv);
	}

	/**
	 * 设置Header的动画
	 * 
	 * @param headerType
	 */
	private void setHeaderAnimByType(HeaderType headerType) {
		switch (headerType) {
		case NORMAL:
			mRotateUpAnim = new RotateAnimation(0.0f, -180.0f,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			mRotateDownAnim = new RotateAnimation(-180.0f, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			break;
		case CHAT_RECORD:
			mRotateUpAnim = new RotateAnimation(0f, 0f,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			// Both CHAT_RECORD animations rotate from 0 to 0 degrees, so starting them leaves the
			// top image as it is.
			mRotateDownAnim = new RotateAnimation(0f, 0f,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			break;
		} 
		mRotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
		// Fill-after keeps the image at the end angle, so after the up rotation the arrow stays
		// flipped until the down rotation turns it back.
		mRotateUpAnim.setFillAfter(true);
		mRotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
		mRotateDownAnim.setFillAfter(true);
		
	}
	/**
	 * 根据不同类型,设置不同的显示试图
	 * @param headerType
	 */
	public void setViewVisibleByType(HeaderType headerType){
		// Sets the visibility of the arrow, the top image and the time label; setState then uses
		// the stored type to choose which image to show.
		switch (headerType) {
		case NORMAL:
			mTopXiaoVIv.setVisibility(View.GONE);
			mArrowImageView.setVisibility(View.VISIBLE);
			mTimeTv.setVisibility(View.VISIBLE);
			break;
		case CHAT_RECORD:
			mTopXiaoVIv.setVisibility(View.VISIBLE);
			mArrowImageView.setVisibility(View.GONE);
			mTimeTv.setVisibility(View.GONE);
			break;
		}
	}

	public void setState(int state) {
		// Repeating the current state does nothing, so the owner can call this on every scroll
		// step without restarting animations.
		if (state == mState)
			return;

		if (state == STATE_REFRESHING) { // 显示进度
			// The arrow's held rotation is cleared before the arrow is hidden for refreshing.
			mArrowImageView.clearAnimation();
			if (headerType == HeaderType.CHAT_RECORD) {
				mTopXiaoVIv.setVisibility(View.VISIBLE);
			} else {
				mArrowImageView.setVisibility(View.INVISIBLE);
			}
			mProgressBar.setVisibility(View.VISIBLE);
		} else { // 显示箭头图片
			if (headerType != HeaderType.CHAT_RECORD) {
				mArrowImageView.setVisibility(View.VISIBLE);
			} else {
				mTopXiaoVIv.setVisibility(View.VISIBLE);
			}
			mProgressBar.setVisibility(View.INVISIBLE);
		}

		switch (state) {
		case STATE_NORMAL:
			// Only ready to normal plays the reverse rotation; coming from refreshing, the arrow
			// is reset without animation.
			if (mState == STATE_READY) {
				if (headerType == HeaderType.CHAT_RECORD) {
					mTopXiaoVIv.startAnimation(mRotateDownAnim);
				} else {
					mArrowImageView.startAnimation(mRotateDownAnim);//开始反向动画
				}
				
			}
			if (mState == STATE_REFRESHING) {
				if (headerType != HeaderType.CHAT_RECORD) {
					mArrowImageView.clearAnimation();
				}
			}
			mHintTextView.setText(R.string.xlistview_header_hint_normal); //头部实质区恢复到正常状态
			break;
		case STATE_READY:
			if (mState != STATE_READY) {
				if (headerType != HeaderType.CHAT_RECORD) {
					mArrowImageView.clearAnimation();
					mArrowImageView.startAnimation(mRotateUpAnim);//开始顺向动画
				} else {
					mTopXiaoVIv.clearAnimation();
					mTopXiaoVIv.startAnimation(mRotateUpAnim);
				}
				
				mHintTextView.setText(R.string.xlistview_header_hint_ready);
			}
			break;
		case STATE_REFRESHING:
			mHintTextView.setText(R.string.xlistview_header_hint_loading);
			break;
		default:
		}

		// Stored last because the switch above compares against the previous state.
		mState = state;
	}

	public int getState() {
		return mState;
	}

	public void setVisiableHeight(int height) {
		// Pulling back past the start can give a negative height, which is clamped to 0.
		if (height < 0)
			height = 0;
		LayoutParams lp = (LayoutParams) mContainer
				.getLayoutParams();
		lp.height = height;
		mContainer.setLayoutParams(lp);
	}

	public int getVisiableHeight() {
		// Returns the laid-out height, so a new setVisiableHeight value shows here only after the
		// next layout pass.
		return mContainer.getHeight();
	}

	/**
	 * 设置更新头部显示类型
	 * @param headerType
	 */
	public void setHeaderType(HeaderType headerType) {
		// Takes effect for visibility in setState right away, and the animations are rebuilt for
		// the new type.
		this.headerType = headerType;
		setHeaderAnimByType(headerType);
	}
}
