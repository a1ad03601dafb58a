/*
 * Keeps viewReady true from onActivityCreated until onDestroyView and calls lazyLoad from each of
 * three visibility hooks only while it is set. lazyLoad can therefore run many times, so
 * subclasses must tolerate repeated calls.
 */
package com.zendania.uicompoent.fragment;

import android.os.Bundle;

/**
 * A fragment that loads its data lazily: lazyLoad() runs whenever the fragment becomes visible while
 * its view exists, i.e. once the view is made (unless it is hidden or another ViewPager page) and
 * again each time a ViewPager or a show() of its host makes it visible.
 */
public abstract class LxOptimizationedBaseFragment extends LxBaseFragment {

    private boolean viewReady;

    protected abstract void lazyLoad();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewReady = true;
        if (getUserVisibleHint() && !isHidden()) {
            lazyLoad();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && viewReady) {
            lazyLoad();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && viewReady) {
            lazyLoad();
        }
    }

    @Override
    public void onDestroyView() {
        // Cleared before super so a visibility change during teardown cannot start a load for a
        // view that is going away.
        viewReady = false;
        super.onDestroyView();
    }
}
