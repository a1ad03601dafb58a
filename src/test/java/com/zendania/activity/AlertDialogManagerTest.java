/*
 * Checks AlertDialogManager's result contract: a plain activity opens it with request code 17 and
 * item position 4, the dialog is built from the intent it started, and a button click or back
 * press sets its result. Every answer must echo the position back under "operate_item_position",
 * while the result code depends on the button and on which labels were set.
 */
package com.zendania.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import com.zendania.securecall.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AlertDialogManagerTest {

    /** Opens the dialog from an activity with the caller's request code, clicks a button (or backs out), returns the dialog. */
    private AlertDialogManager answer(String positive, String negative, int button) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AlertDialogManager.DialogInfo info = new AlertDialogManager.DialogInfo();
        info.content = "delete?";
        info.positiveButton = positive;
        info.negativeButton = negative;
        info.requestCode = 17;
        info.operateItemPosition = 4;
        AlertDialogManager.showConfirmOrCancelDialog(caller, info);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(17, started.requestCode);
        AlertDialogManager dialog = Robolectric.buildActivity(AlertDialogManager.class, started.intent).setup().get();
        // Zero stands for the back key instead of a button id.
        if (button == 0) {
            dialog.onBackPressed();
        } else {
            ((Button) dialog.findViewById(button)).performClick();
        }
        Intent data = shadowOf(dialog).getResultIntent();
        // The default of -1 makes a missing extra fail here instead of passing.
        assertEquals(4, data.getIntExtra("operate_item_position", -1));
        return dialog;
    }

    @Test
    public void resultContract() {
        assertEquals(Activity.RESULT_OK, shadowOf(answer("OK", "Cancel", R.id.positiveBtn)).getResultCode());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(answer("OK", "Cancel", R.id.negativeBtn)).getResultCode());
        // Backing out answers like the negative button.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(answer("OK", "Cancel", 0)).getResultCode());
        // With no positive label the negative button, here labelled "Again", answers RESULT_OK, so
        // RESULT_CANCELED does not always mean that the negative button was pressed.
        assertEquals(Activity.RESULT_OK, shadowOf(answer(null, "Again", R.id.negativeBtn)).getResultCode());
    }
}
