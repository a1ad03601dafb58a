/*
 * Draws a vertical index of '#' then A to Z and scrolls a StickyListHeadersListView to the section
 * of the touched letter. onDraw splits the measured height into 27 equal slots and stores the slot
 * height; onTouchEvent divides the touch y by that height to pick a letter. setListView and
 * setTextView must both be called before the first touch, because a touch shows the letter in the
 * text view and looks up its position through the list adapter's SectionIndexer. While the bar is
 * pressed it is gray; any other action makes it transparent and hides the letter.
 */
package com.zendania.uicompoent.view.customwidget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zendania.securecall.R;
import com.zendania.uicompoent.view.StickyListHeadersListView;

public class SideBar extends View {

	private TextView mDialogText;
	private StickyListHeadersListView mListView;
	// '#' 和 26个字母
	private char[] indexChars;
	private SectionIndexer sectionIndexter = null;
	// 每一个item的高度
	private int mItemHeight;

	@SuppressLint("NewApi")
	public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SideBar(Context context) {
		super(context);
		init();
	}

	private void init() {
		indexChars = new char[] { '#', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H',
				'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T',
				'U', 'V', 'W', 'X', 'Y', 'Z' };
	}

	public void setListView(StickyListHeadersListView listView) {
		mListView = listView;
		setSectionIndexer();
	}

	public void setTextView(TextView dialogText) {
		mDialogText = dialogText;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);

		boolean isTouch = false;

		// 获得手指位置坐标
		int y = (int) event.getY();
		// 当item的高度为0时退出
		if (mItemHeight == 0)
			return isTouch;

		// 计算点击哪一个字母
		int index = y / mItemHeight;

		// Clamps the slot to 0..26. With a 540 px height the slots are 20 px, so y = 600 gives 30,
		// clamped to 26 ('Z'). Dragging above the bar gives y = -25, so -1, clamped to 0 ('#').
		if (index >= indexChars.length) {
			index = indexChars.length - 1;
		} else if (index < 0) {
			index = 0;
		}

		// Down and move both jump the list, so dragging along the bar scrolls it continuously; up,
		// cancel and any other action restore the idle look.
		if (event.getAction() == MotionEvent.ACTION_DOWN
				|| event.getAction() == MotionEvent.ACTION_MOVE) {
			// 设置背景为按下时的背景
			this.setBackgroundColor(getResources().getColor(
					R.color.side_bar_press_gray));
			// 显示点击的字母
			mDialogText.setVisibility(View.VISIBLE);
			mDialogText.setText(indexChars[index] + "");
			// If the list had no adapter when setListView ran, the cast gave null, so the indexer
			// is looked up again here.
			if (sectionIndexter == null) {
				setSectionIndexer();
			}
			// 获得该字母对应的position
			int position = sectionIndexter.getPositionForSection(indexChars[index]);
			// The char is widened to its code ('A' becomes 65), so the adapter's
			// getPositionForSection must accept character codes. A negative result leaves the list
			// where it is.
			if (position >= 0) {
				
				// The position is a friend's index; the list's header rows come before the friends.
				mListView.setSelection(position + mListView.getHeaderViewsCount());

			}
		} else {
			mDialogText.setVisibility(View.INVISIBLE);
			// 还原成透明背景
			this.setBackgroundColor(getResources().getColor(
					android.R.color.transparent));

		}
		// Every touch that gets past the zero-height check is consumed, so the bar keeps receiving
		// the rest of the gesture.
		isTouch = true;

		return isTouch;
	}

	/**
	 * ListView wraps its adapter in a HeaderViewListAdapter when it has header or footer views, so
	 * the wrapped adapter is unwrapped to reach the SectionIndexer; either branch fails with a
	 * cast error if the adapter does not implement it.
	 */
	private void setSectionIndexer() {

		if (mListView.getAdapter() instanceof HeaderViewListAdapter) {
			// 获得listview的adapter
			HeaderViewListAdapter listAdapter = (HeaderViewListAdapter) mListView.getAdapter();
			// 获得真正的adapter
			sectionIndexter = (SectionIndexer) listAdapter.getWrappedAdapter();

		} else {
			sectionIndexter = (SectionIndexer) mListView.getAdapter();

		}
		
	}

	/**
	 * The slot height is recomputed on each draw, and touches are ignored until the first draw
	 * sets it. Letter i sits on baseline (i + 1) × slot height, so with 20 px slots '#' is drawn
	 * at y 20 and 'Z' at 540. Integer division leaves any leftover pixels below 'Z'.
	 */
	@Override
	protected void onDraw(Canvas canvas) {

		// A new 12 sp, centre-aligned paint is built on every draw.
		Paint p = new Paint();
		p.setColor(0xff595c61);
		p.setTextAlign(Paint.Align.CENTER);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				dm);
		p.setTextSize(size);

		// 获得字母显示区域中心坐标
		float x = this.getMeasuredWidth() / 2;

		// 把屏幕高度分成27份，每一份代表一个字母
		mItemHeight = this.getMeasuredHeight() / 27;

		// 遍历所有字母并在对应坐标处画字母
		for (int i = 0; i < indexChars.length; i++) {
			canvas.drawText(String.valueOf(indexChars[i]), x, mItemHeight
					+ mItemHeight * i, p);
		}

		super.onDraw(canvas);
	}

}
