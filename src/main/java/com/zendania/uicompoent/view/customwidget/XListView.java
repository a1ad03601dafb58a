/*
 * Turns vertical drags on a ListView into a pull-to-refresh header and a load-more trigger.
 * XListView hands every touch event to a PullController first, and lets the list scroll only when
 * the controller declines the event. The controller's two Runnables look up whatever
 * IXListViewListener is set when they run, so the listener can be set or replaced after
 * construction. All gesture state lives in the controller: header height, last pointer position
 * and the refreshing flag. It changes only from touch events and from the posted stop runnable,
 * both on the UI thread.
 */
package com.zendania.uicompoent.view.customwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.zendania.securecall.R;

/**
 * A ListView with pull-to-refresh: pulling down past the header's height and letting go calls
 * onRefresh. The refreshing state ends by itself shortly after, since the callers never end it.
 */
public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private final PullController pull;
    private IXListViewListener listener;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The listener field is read when the Runnable runs, not captured here. A null listener at
        // construction is therefore harmless, and a later setXListViewListener takes effect on the
        // next gesture.
        pull = new PullController(this, new Runnable() {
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

    public void setPullRefreshEnable(boolean enable) {
        // Writes the controller's field directly; turning refresh off stops header growth from the
        // next move event on.
        pull.refreshEnabled = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pull.loadEnabled = enable;
    }

    public void setHeaderType(XListViewHeader.HeaderType type) {
        pull.setHeaderType(type);
    }

    public void setTopViewGone() {
        // The header's image view is looked up by id on every call rather than kept in a field.
        pull.topView().setVisibility(View.GONE);
    }

    public void setTopViewVisible() {
        pull.topView().setVisibility(View.VISIBLE);
    }

    public void setTopPic(int resId) {
        pull.topView().setImageResource(resId);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The controller sees the event first. When it returns true the list never gets the event,
        // so the list does not scroll while the header is being pulled.
        return pull.onTouch(ev) || super.onTouchEvent(ev);
    }

    /**
     * The pull logic over an XListViewHeader added as the list's first header view; shared with
     * PullListHeadersListView. onLoadMore runs when a drag ends at the bottom with loading enabled.
     */
    public static class PullController {
        /**
         * How long the header stays in its refreshing state before stop collapses it.
         */
        private static final int REFRESH_SHOWN_MS = 1000;
        private final ListView list;
        private final XListViewHeader header;
        private final Runnable onRefresh, onLoadMore;
        /**
         * Header height in pixels that a pull must pass to count as a refresh: 60 dp, e.g. 120 px
         * at density 2.0.
         */
        private final int threshold;
        private boolean refreshEnabled = true, loadEnabled;
        private boolean refreshing;
        private int height;
        /**
         * -1 means no pointer position is known, for example a move that arrives without a
         * preceding down; such a move then counts as zero distance.
         */
        private float lastY = -1;
        /**
         * Posted after a refresh starts; it resets the header once REFRESH_SHOWN_MS has passed.
         */
        private final Runnable stop = new Runnable() {
            @Override
            public void run() {
                reset();
            }
        };

        public PullController(ListView list, Runnable onRefresh, Runnable onLoadMore) {
            this.list = list;
            this.onRefresh = onRefresh;
            this.onLoadMore = onLoadMore;
            header = new XListViewHeader(list.getContext());
            // Passing false for isSelectable means the header row cannot be clicked or selected.
            // It is added in the constructor, before any adapter can be set, as ListView requires
            // on older platforms.
            list.addHeaderView(header, null, false);
            threshold = Math.round(60 * list.getResources().getDisplayMetrics().density);
        }

        public void setHeaderType(XListViewHeader.HeaderType type) {
            header.setHeaderType(type);
            header.setViewVisibleByType(type);
        }

        public ImageView topView() {
            return (ImageView) header.findViewById(R.id.header_top_iv);
        }

        public void setLoadEnabled(boolean enabled) {
            loadEnabled = enabled;
        }

        private void setHeight(int h) {
            // Clamps at zero so an upward drag can shrink the header only until it disappears,
            // never to a negative height.
            height = Math.max(0, h);
            header.setVisiableHeight(height);
        }

        /**
         * Ends a refresh or an unfinished pull: collapses the header and gives it its normal look
         * again.
         */
        private void reset() {
            refreshing = false;
            setHeight(0);
            header.setState(XListViewHeader.STATE_NORMAL);
        }

        /** True when the event moved the header and the list must not scroll. */
        public boolean onTouch(MotionEvent ev) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastY = ev.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Distance since the last event in raw screen pixels, so the list scrolling
                    // under the finger does not change it.
                    float dy = lastY == -1 ? 0 : ev.getRawY() - lastY;
                    lastY = ev.getRawY();
                    // Takes the drag only at the top of the list, and only when the header is
                    // already open or the finger moves down. Once the header is open, upward moves
                    // also come through here and shrink it until the height reaches zero.
                    if (refreshEnabled && !refreshing && list.getFirstVisiblePosition() == 0
                            && (height > 0 || dy > 0)) {
                        // Damped so the header grows more slowly than the finger moves: a 90 px
                        // move adds 50 px.
                        setHeight(height + (int) (dy / 1.8f));
                        // Ready signals that letting go now will refresh; it uses the same
                        // comparison as the ACTION_UP branch.
                        header.setState(height > threshold ? XListViewHeader.STATE_READY : XListViewHeader.STATE_NORMAL);
                        // Keeps the list pinned at its first row while the header grows.
                        list.setSelection(0);
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    lastY = -1;
                    // Lifting the finger during a refresh changes nothing; the posted stop will
                    // collapse the header.
                    if (refreshing) {
                        break;
                    }
                    if (height > threshold) {
                        refreshing = true;
                        header.setState(XListViewHeader.STATE_REFRESHING);
                        // While refreshing, the header shrinks back to exactly the threshold
                        // height.
                        setHeight(threshold);
                        onRefresh.run();
                        // stop resets the header after the delay, whether or not the listener has
                        // finished its work.
                        list.postDelayed(stop, REFRESH_SHOWN_MS);
                    } else if (height > 0) {
                        reset();
                    } else if (loadEnabled && list.getCount() > 0
                            && list.getLastVisiblePosition() == list.getCount() - 1) {
                        onLoadMore.run();
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    }
}
