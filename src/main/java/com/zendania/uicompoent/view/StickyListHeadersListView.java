/*
 * Wraps a sticky-header adapter in SectionAdapter, which builds each row as a vertical
 * LinearLayout holding the item view, with the header view above it on a section's first row.
 * After the children draw, dispatchDraw paints one more header, for the section of the first
 * visible row, and pushes it up as the next section's header row arrives. Other adapters pass
 * straight to ListView, with no headers.
 */
package com.zendania.uicompoent.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.zendania.uicompoent.adpter.StickyListHeadersAdapter;

/**
 * A ListView for a {@link StickyListHeadersAdapter}: the first row of each section shows the
 * section's header above it, and the header of the top section stays pinned at the top. Positions
 * are those of the adapter (one list row per item); the adapter's SectionIndexer is passed through.
 */
public class StickyListHeadersListView extends ListView {

    private SectionAdapter sections;
    private View pinned;

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        sections = adapter instanceof StickyListHeadersAdapter
                ? new SectionAdapter((StickyListHeadersAdapter) adapter) : null;
        super.setAdapter(sections != null ? sections : adapter);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Subtracting the header views gives an adapter index; it is negative while a list header
        // such as the pull header is the top row, and then nothing is pinned.
        int pos = getFirstVisiblePosition() - getHeaderViewsCount();
        if (sections == null || pos < 0 || pos >= sections.getCount() || getChildCount() == 0) {
            return;
        }
        // The same pinned view goes back to the adapter as convertView on each frame so it can be
        // reused, and it is measured and laid out by hand because it is never added as a child.
        pinned = sections.adapter.getHeaderView(pos, pinned, this);
        pinned.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        pinned.layout(0, 0, getWidth(), pinned.getMeasuredHeight());
        int offset = 0;
        // The header is pushed up while the second visible row starts a new section: with a 40px
        // header and that row's top at 25, offset is -15 and the pinned header slides 15px up;
        // once that top is at 40 or below, offset stays 0.
        if (getChildCount() > 1 && sections.startsSection(pos + 1)) {
            offset = Math.min(0, getChildAt(1).getTop() - pinned.getMeasuredHeight());
        }
        canvas.save();
        canvas.translate(0, offset);
        pinned.draw(canvas);
        canvas.restore();
    }

    /** Wraps each item view, with the section header above it on a section's first row. */
    private static class SectionAdapter extends BaseAdapter implements SectionIndexer {
        final StickyListHeadersAdapter adapter;

        SectionAdapter(StickyListHeadersAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        boolean startsSection(int pos) {
            // Position 0 always starts a section, and a position past the end never does, which
            // lets dispatchDraw ask about pos + 1 on the last row.
            return pos == 0 || (pos < getCount() && adapter.getHeaderId(pos) != adapter.getHeaderId(pos - 1));
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            LinearLayout row = (LinearLayout) convertView;
            View header = null, item = null;
            if (row == null) {
                row = new LinearLayout(parent.getContext());
                row.setOrientation(LinearLayout.VERTICAL);
            } else {
                // A recycled row keeps its last header view in its tag and its item view as its
                // last child, and both go back to the adapter for reuse.
                header = (View) row.getTag();
                item = row.getChildAt(row.getChildCount() - 1);
                row.removeAllViews();
            }
            if (startsSection(pos)) {
                header = adapter.getHeaderView(pos, header, row);
                row.addView(header);
            }
            // The tag keeps the old header even on a row that now shows none, so that view is at
            // hand when the row is next reused for a section start.
            row.setTag(header);
            row.addView(adapter.getView(pos, item, row));
            return row;
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int pos) {
            return adapter.getItem(pos);
        }

        @Override
        public long getItemId(int pos) {
            return adapter.getItemId(pos);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int pos) {
            return adapter.isEnabled(pos);
        }

        /**
         * These three casts need the wrapped adapter to implement SectionIndexer as well.
         */
        @Override
        public Object[] getSections() {
            return ((SectionIndexer) adapter).getSections();
        }

        @Override
        public int getPositionForSection(int section) {
            return ((SectionIndexer) adapter).getPositionForSection(section);
        }

        @Override
        public int getSectionForPosition(int pos) {
            return ((SectionIndexer) adapter).getSectionForPosition(pos);
        }
    }
}
