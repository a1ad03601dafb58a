/*
 * Swaps views inside a container for paged layouts. setPageShow shows one view, and
 * joinSegmentView shows the first joinNum views. Both do nothing, or return null, when the
 * container or list is null, the index is too large, or any list entry is null.
 */
package com.zendania.util;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class SlidePagesUtil {
    public static void setPageShow(ViewGroup viewContainer, List<View> contentViewList, int showNum) {
	if (contentViewList == null) {
	    return;
	}
	// A negative showNum passes this check and makes get throw.
	if (showNum >= contentViewList.size()) {
	    return;
	}
	if (viewContainer == null) {
	    return;
	}
	for (int i = 0; i < contentViewList.size(); i++) {
	    if (contentViewList.get(i) == null) {
		return;
	    }
	}
	View tempView = contentViewList.get(showNum);
	ViewGroup parent = (ViewGroup) tempView.getParent();
	if (parent != null) {
	    // Clears every child of the old parent, not just this view; addView rejects a view that
	    // still has a parent.
	    parent.removeAllViews();
	}
	int height = tempView.getHeight();
	viewContainer.removeAllViews();
	viewContainer.addView(tempView);
    }

    public static ViewGroup joinSegmentView(ViewGroup viewContainer, List<View> contentViewList, int joinNum) {
	if (contentViewList == null) {
	    return null;
	}
	// joinNum must be below the list size, e.g. with 3 views joinNum 3 returns null and joinNum 2
	// adds views 0 and 1.
	if (joinNum >= contentViewList.size()) {
	    return null;
	}
	if (viewContainer == null) {
	    return null;
	}
	for (int i = 0; i < contentViewList.size(); i++) {
	    if (contentViewList.get(i) == null) {
		return null;
	    }
	}
	viewContainer.removeAllViews();
	for (int i = 0; i < joinNum; i++) {
	    viewContainer.addView(contentViewList.get(i));
	}
	return viewContainer;
    }
}
