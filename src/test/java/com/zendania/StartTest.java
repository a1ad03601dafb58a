/*
 * Starts the app through StartApp once logged out and once logged in, and checks which screen the
 * start sequence ends on. In the logged-in case it also clicks each of the main screen's three tab
 * buttons and checks that the matching fragment, found by its "tab" + index tag, is attached and
 * visible. StartApp.stop runs after every test.
 */
package com.zendania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.zendania.activity.BeginActivity;
import com.zendania.activity.ContactFragment;
import com.zendania.activity.WhisperMainActivity;
import com.zendania.securecall.R;
import com.zendania.uicompoent.fragment.ChatRecordHistoryFragment;
import com.zendania.uicompoent.fragment.MyHomeFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void tearDown() throws Exception {
        StartApp.stop();
    }

    /**
     * The list holds the screens in the order they started, so its last entry is where the start
     * sequence ended; an empty list would throw IndexOutOfBoundsException here.
     */
    private static Activity last(List<Activity> screens) {
        return screens.get(screens.size() - 1);
    }

    @Test
    public void loggedOutStartEndsOnTheWelcomeScreen() throws Exception {
        assertEquals(BeginActivity.class, last(StartApp.run(false, System.out)).getClass());
    }

    @Test
    public void loggedInStartOpensTheMainScreenWithItsThreeTabs() throws Exception {
        WhisperMainActivity main = (WhisperMainActivity) last(StartApp.run(true, System.out));
        int[] tabs = { R.id.myRadioButton1, R.id.myRadioButton2, R.id.myRadioButton3 };
        Class<?>[] shown = { ChatRecordHistoryFragment.class, ContactFragment.class, MyHomeFragment.class };
        // tabs[i] and shown[i] pair up by index, and the tag is "tab" + i, so at i = 1 a click on
        // myRadioButton2 must leave a visible ContactFragment tagged "tab1".
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            // Settling between the click and the lookup gives the work the click set going a
            // chance to finish before the fragment is looked up.
            StartApp.settle();
            Fragment tab = main.getSupportFragmentManager().findFragmentByTag("tab" + i);
            // isInstance is false for null, so a missing fragment fails the check before isVisible
            // is reached.
            assertTrue(shown[i].isInstance(tab) && tab.isVisible());
        }
    }
}
