/*
 * Adds pull-to-refresh and load-more to the sticky list by handing touches and the pull header to
 * an XListView.PullController built over this view. The controller runs two runnables, which
 * forward to whatever listener is set at that moment.
 */
package com.zendania.uicompoent.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zendania.uicompoent.view.customwidget.XListView;
import com.zendania.uicompoent.view.customwidget.XListViewHeader;

/**
 * The sticky-header list with XListView's pull-to-refresh (its pull header is the first header
 * view). The refreshing state ends by itself shortly after onRefresh, since the callers never end it.
 */
public class PullListHeadersListView extends StickyListHeadersListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private final XListView.PullController pull;
    private IXListViewListener listener;

    public PullListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The runnables read the listener field when they run, not when they are built, so
        // setXListViewListener works at any time and a null listener simply drops the event.
        pull = new XListView.PullController(this, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRefresh();
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLoadMore();
                }
            }
        });
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        pull.setLoadEnabled(enable);
    }

    public void setHeaderType(XListViewHeader.HeaderType type) {
        pull.setHeaderType(type);
    }

    public void setTopViewGone() {
        pull.topView().setVisibility(View.GONE);
    }

    public void setTopViewVisible() {
        pull.topView().setVisibility(View.VISIBLE);
    }

    public void setTopPic(int resId) {
        pull.topView().setImageResource(resId);
    }

    /** The adapter index of a list position (header rows, the pull header included, taken off). */
    public int getPosition(int listPosition) {
        // For example, with the pull header and one other header, list position 5 gives adapter
        // index 3; header rows give negative values.
        return listPosition - getHeaderViewsCount();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When the controller handles a touch, the list's own scrolling never sees it.
        return pull.onTouch(ev) || super.onTouchEvent(ev);
    }
}
