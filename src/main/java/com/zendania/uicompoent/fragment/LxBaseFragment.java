/*
 * Both toast helpers pass the application context instead of the fragment's activity, so they need
 * no attached activity and hold no reference to one.
 */
package com.zendania.uicompoent.fragment;

import com.zendania.Application;
import com.zendania.util.LinxunUtil;

import roboguice.fragment.RoboFragment;

/** Base of the app's (support) fragments: RoboGuice injects their views; toast helpers as in LxBaseActivity. */
public class LxBaseFragment extends RoboFragment {

    protected void toast(int resId) {
        LinxunUtil.toastShow(Application.getContext(), resId);
    }

    protected void toast(String msg) {
        LinxunUtil.toastShow(Application.getContext(), msg);
    }
}
