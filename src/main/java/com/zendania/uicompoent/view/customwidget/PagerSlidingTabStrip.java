/*
 * Builds one TextView tab per adapter page inside a LinearLayout in this scroll view, and takes
 * the pager's page-change listener to record the current page and scroll fraction. onDraw reads
 * those two values to slide the indicator between tabs. Setters that change tab layout rerun
 * updateTabs, while the others only redraw. setViewPager needs the pager to have its adapter
 * already.
 */
package com.zendania.uicompoent.view.customwidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendania.securecall.R;

import java.util.Locale;

/**
 * Tabs for a ViewPager, titled by the adapter's page titles: a tap selects the page, an indicator
 * line follows the scrolling page, an underline runs along the bottom and dividers part the tabs.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private final LinearLayout tabs;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;
    private int position;
    private float offset;

    private int indicatorColor = 0xFF666666, underlineColor = 0x1A000000, dividerColor = 0x1A000000;
    private int indicatorHeight, underlineHeight, dividerPadding, tabPadding, scrollOffset, tabBackground;
    private boolean shouldExpand, textAllCaps = true;
    private int textSize;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill viewport stretches the tab row to the strip's width when the tabs are narrower,
        // which shouldExpand needs; without setWillNotDraw(false) a ViewGroup skips onDraw and no
        // lines would appear.
        setFillViewport(true);
        setWillNotDraw(false);
        tabs = new LinearLayout(context);
        addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        float d = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);
        indicatorColor = a.getColor(R.styleable.PagerSlidingTabStrip_indicatorColor, indicatorColor);
        underlineColor = a.getColor(R.styleable.PagerSlidingTabStrip_underlineColor, underlineColor);
        dividerColor = a.getColor(R.styleable.PagerSlidingTabStrip_dividerColor, dividerColor);
        // Defaults are in dp scaled by density: on a density-2 screen the indicator is 16px, the
        // underline 4px and the scroll offset 104px.
        indicatorHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_indicatorHeight, (int) (8 * d));
        underlineHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_underlineHeight, (int) (2 * d));
        dividerPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_dividerPadding, (int) (12 * d));
        tabPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_tabPaddingLeftRight, (int) (24 * d));
        scrollOffset = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_scrollOffset, (int) (52 * d));
        tabBackground = a.getResourceId(R.styleable.PagerSlidingTabStrip_tabBackground, 0);
        shouldExpand = a.getBoolean(R.styleable.PagerSlidingTabStrip_shouldExpand, false);
        textAllCaps = a.getBoolean(R.styleable.PagerSlidingTabStrip_textAllCaps, true);
        a.recycle();
        // Text size always starts at 12sp converted to pixels; no XML attribute sets it, only
        // setTextSize.
        textSize = (int) (12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // ViewPager holds one such listener, so this replaces any listener set earlier, and a
        // listener set later on the pager would stop the indicator from following.
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {
                position = pos;
                offset = positionOffset;
                View tab = tabs.getChildAt(pos);
                if (tab != null) {
                    scrollToChild(pos, (int) (positionOffset * tab.getWidth()));
                }
                invalidate();
            }
        });
        // Tabs are rebuilt from the adapter's count only here, so this method has to run again
        // after the page count or titles change.
        tabs.removeAllViews();
        int count = pager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            final int page = i;
            TextView tab = new TextView(getContext());
            CharSequence title = pager.getAdapter().getPageTitle(i);
            // A null title gives an empty tab; with textAllCaps, the title is upper-cased in the
            // default locale and loses any styling.
            tab.setText(title == null ? "" : textAllCaps ? title.toString().toUpperCase(Locale.getDefault()) : title);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setFocusable(true);
            if (tabBackground != 0) {
                tab.setBackgroundResource(tabBackground);
            }
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PagerSlidingTabStrip.this.pager.setCurrentItem(page);
                }
            });
            tabs.addView(tab);
        }
        position = pager.getCurrentItem();
        updateTabs();
    }

    private void updateTabs() {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            // With shouldExpand, each tab gets width 0 and weight 1, so all tabs share the row
            // equally; otherwise each tab is as wide as its text and padding.
            tab.setLayoutParams(shouldExpand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        invalidate();
    }

    private void scrollToChild(int pos, int extra) {
        View tab = tabs.getChildAt(pos);
        int x = tab.getLeft() + extra;
        // The first tab at rest scrolls to 0; otherwise the strip stops scrollOffset short so the
        // tab sits that far from the left edge. For example, tab left 300, extra 40 and offset 104
        // give scrollTo(236), and the scroll view keeps x within its range.
        if (pos > 0 || extra > 0) {
            x -= scrollOffset;
        }
        scrollTo(x, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = tabs.getChildCount();
        if (count == 0) {
            return;
        }
        int height = getHeight();
        // Clamped so a position past the last tab still draws under the last tab.
        View current = tabs.getChildAt(Math.min(position, count - 1));
        float left = current.getLeft(), right = current.getRight();
        // Between pages, the indicator blends the two tabs' edges by offset: with offset 0.25, a
        // current tab from 0 to 100 and the next from 100 to 220, it spans 25 to 130.
        if (offset > 0f && position < count - 1) {
            View next = tabs.getChildAt(position + 1);
            left = offset * next.getLeft() + (1f - offset) * left;
            right = offset * next.getRight() + (1f - offset) * right;
        }
        paint.setColor(indicatorColor);
        canvas.drawRect(left, height - indicatorHeight, right, height, paint);
        paint.setColor(underlineColor);
        canvas.drawRect(0, height - underlineHeight, tabs.getWidth(), height, paint);
        paint.setColor(dividerColor);
        // A 1px divider follows each tab except the last, inset by dividerPadding from top and
        // bottom.
        for (int i = 0; i < count - 1; i++) {
            View tab = tabs.getChildAt(i);
            canvas.drawRect(tab.getRight(), dividerPadding, tab.getRight() + 1, height - dividerPadding, paint);
        }
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        invalidate();
    }

    public void setUnderlineHeight(int px) {
        underlineHeight = px;
        invalidate();
    }

    public void setDividerPadding(int px) {
        dividerPadding = px;
        invalidate();
    }

    public void setTabPaddingLeftRight(int px) {
        tabPadding = px;
        updateTabs();
    }

    public void setShouldExpand(boolean expand) {
        shouldExpand = expand;
        updateTabs();
    }

    /** Tab text size in pixels. */
    public void setTextSize(int px) {
        textSize = px;
        updateTabs();
    }
}
