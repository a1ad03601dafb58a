/*
 * Adds to ListAdapter a header id and a header view for each position, for a list with sticky
 * section headers.
 */
package com.zendania.uicompoent.adpter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyListHeadersAdapter extends ListAdapter {
    long getHeaderId(int position);
    View getHeaderView(int position, View convertView, ViewGroup parent);
}
