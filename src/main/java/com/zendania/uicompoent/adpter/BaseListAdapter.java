/*
 * Keeps the row data for list adapters and answers count, item and id from it, leaving only
 * getView to subclasses.
 */
package com.zendania.uicompoent.adpter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/** An adapter over a list of T; subclasses only make the rows. setList keeps the caller's list itself. */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mList;

    public BaseListAdapter(Context context) {
        mContext = context;
    }

    public List<T> getList() {
        return mList;
    }

    /**
     * Does not notify, so callers follow with notifyDataSetChanged; a later addAll appends into
     * this same list.
     */
    public void setList(List<T> list) {
        mList = list;
    }

    /** Appends the items and refreshes. */
    public void addAll(List<T> list) {
        if (mList == null) {
            mList = new ArrayList<T>();
        }
        mList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift when rows are inserted or removed.
        return position;
    }
}
