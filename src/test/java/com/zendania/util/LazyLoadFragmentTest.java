/*
 * Checks that LxOptimizationedBaseFragment calls lazyLoad once its view is up and it is visible to
 * the user. A fragment added normally loads once. One whose user-visible hint was set false first,
 * as a pager adapter does for off-screen pages, loads only when the hint turns true.
 */
package com.zendania.util;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendania.uicompoent.fragment.LxOptimizationedBaseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import roboguice.activity.RoboFragmentActivity;

@RunWith(RobolectricTestRunner.class)
public class LazyLoadFragmentTest {

    /**
     * Counts lazyLoad calls; onCreateView returns a bare View so no layout resource is needed.
     */
    public static class Probe extends LxOptimizationedBaseFragment {
        int loads;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            return new View(getActivity());
        }

        @Override
        protected void lazyLoad() {
            loads++;
        }
    }

    @Test
    public void loadsWhenItsViewIsShownWithOrWithoutAPager() {
        // setup() takes the host through create, start and resume, so fragments added later run
        // their whole lifecycle as soon as the transaction executes.
        RoboFragmentActivity host = Robolectric.buildActivity(RoboFragmentActivity.class).setup().get();
        Probe plain = new Probe();
        Probe otherPage = new Probe();
        otherPage.setUserVisibleHint(false);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, plain)
                .add(android.R.id.content, otherPage).commit();
        // commit() only queues the transaction; without this line the counts below would still be
        // zero.
        host.getSupportFragmentManager().executePendingTransactions();
        assertEquals(1, plain.loads);
        assertEquals(0, otherPage.loads);
        otherPage.setUserVisibleHint(true);
        // Flipping the hint alone must trigger the load, with no further lifecycle call.
        assertEquals(1, otherPage.loads);
    }
}
