/*
 * Acts as the user for the account screens: fresh starts a StubServer and points the app at it,
 * loggedIn registers and logs in a user there, and the helpers then walk the screens the app
 * starts. Every started screen is popped one at a time from the platform's record: next waits for
 * one and keeps it in last, open builds and sets up that activity, and follow does both after
 * checking the class. answer and giveBack carry a dialog's result back to the screen that asked
 * for it. All state is static, so fresh must run before anything that reads server.
 */
package com.zendania.activity;

import static com.zendania.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.zendania.Application;
import com.zendania.StartApp;
import com.zendania.dataprovider.FriendResultVO;
import com.zendania.dataprovider.RequestParams;
import com.zendania.network.ServerInterface;
import com.zendania.securecall.R;
import com.zendania.stubs.StubServer;
import com.zendania.util.UserInfoUtil;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowApplication;


/** Plays the user and the platform for the account tests: opens the screens the app starts, types, taps, answers dialogs. */
final class AccountFlow {

    /**
     * Set by fresh; loggedIn, onServer and other tests read its backend, so they depend on fresh
     * having run first in the same test.
     */
    static StubServer server;
    /**
     * Overwritten by every next(); callers that still need a record after another next() (such as
     * answer) copy it first.
     */
    static IntentForResult last;

    /** A logged-out app pointed at the stand-in; the app caches its user prefs in a static, so they are emptied. */
    static void fresh() throws Exception {
        server = StubServer.start();
        // The address goes into the "server_address" prefs under "host" so the app's requests
        // reach this StubServer; commit writes synchronously, so the value is in place before the
        // next step.
        Application.getContext().getSharedPreferences("server_address", 0).edit().putString("host", server.address()).commit();
        UserInfoUtil.getSharedPreferences(Application.getContext()).edit().clear().commit();
        // Drops any screen starts recorded before this point, so a test's first next() sees only
        // what the test itself caused.
        drain();
    }

    /** Forgets the screens started so far (StartApp follows them through the other record). */
    static void drain() {
        // Each call removes one record and returns null once none remain, so the empty body just
        // loops until the record is empty.
        while (platform().getNextStartedActivityForResult() != null) {
        }
    }

    /** The user as the stand-in now knows it, asked with the app's own session. */
    static FriendResultVO.FriendVO onServer(String userid) throws Exception {
        RequestParams params = new RequestParams(Application.getContext());
        params.put("someoneid", userid);
        // The cast expects getStrangerByUserid to answer with a FriendVO; any other result type
        // throws ClassCastException.
        return (FriendResultVO.FriendVO) new ServerInterface().request("getStrangerByUserid", params);
    }

    static ShadowApplication platform() {
        return shadowOf((android.app.Application) Application.getContext());
    }

    static String newTel() {
        // "7" followed by the nanosecond clock modulo one billion, e.g. nanoTime 12345678901234
        // gives "7678901234"; leading zeros of the remainder drop, so the number can be shorter.
        return "7" + System.nanoTime() % 1000000000L;
    }

    /** Registers a user on the stand-in and logs in with the app's own login; returns its userid. */
    static String loggedIn(String tel, String password) throws Exception {
        String id = server.backend.register("86", tel, password, "User " + tel);
        // The login goes through the app's own code path, not the UI, with the account just
        // registered on the backend.
        UserInfoUtil.loginIn(tel, password, Application.getContext(), null, null, true);
        // A successful login must start WhisperMainActivity; checking it here also consumes that
        // start, so the caller's next next() sees the screen that follows.
        assertEquals(WhisperMainActivity.class.getName(), next().getComponent().getClassName());
        return id;
    }

    /** The next activity the app starts (waits for it); its request code is in {@link #last}. */
    static Intent next() throws Exception {
        // The assignment inside the lambda stores each popped record in last, and polling stops at
        // the first non-null one, so last is never null when this returns.
        waitFor(() -> (last = platform().getNextStartedActivityForResult()) != null);
        return last.intent;
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws Exception {
        // The class is loaded from the intent's component name, so both intents the app started
        // and ones built with setClass work; the unchecked cast fails at the caller if T does not
        // match.
        return (T) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    /** Opens the next screen the app starts, which must be of the given class. */
    static <T extends Activity> T follow(Class<T> type) throws Exception {
        // Checking the class before building the screen makes an unexpected start fail with both
        // class names rather than as a cast error later.
        assertEquals(type.getName(), next().getComponent().getClassName());
        return open(last.intent);
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void tap(Activity a, int id) throws Exception {
        a.findViewById(id).performClick();
        // Settling after the click gives the work it posted a chance to run before the test reads
        // the outcome.
        StartApp.settle();
    }

    /** Taps a row of the area list. */
    static void pick(Activity a, int position) throws Exception {
        ((ListView) a.findViewById(R.id.area_listView)).performItemClick(null, position, position);
        // The row's position doubles as its id, and no row view is passed.
        StartApp.settle();
    }

    /** Hands the result the callee set back to the caller that asked for it. */
    static void giveBack(Activity callee, IntentForResult asked, Activity caller) {
        // receiveResult hands the callee's result code and intent to the caller's onActivityResult
        // under the request code the caller started it with; idling the main looper then runs what
        // that handler posted.
        shadowOf(caller).receiveResult(asked.intent, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the dialog the caller opened (AlertDialogManager) with the given button; returns the title and text shown. */
    static String answer(Activity caller, int button) throws Exception {
        // The caller must have just started the dialog; the record is copied at once because
        // giveBack needs it after later starts.
        AlertDialogManager dialog = follow(AlertDialogManager.class);
        IntentForResult asked = last;
        // Title and content are joined with no separator, so title "A" and content "B" come back
        // as "AB".
        String shown = ((TextView) dialog.findViewById(R.id.dialog_title)).getText() + ""
                + ((TextView) dialog.findViewById(R.id.dialog_content)).getText();
        dialog.findViewById(button).performClick();
        giveBack(dialog, asked, caller);
        return shown;
    }

    /** Types the number, confirms it and opens the PIN screen the app goes to. */
    static <T extends Activity> T requestPin(Activity enterTel, String tel, Class<T> pinScreen) throws Exception {
        type(enterTel, R.id.enter_tel, tel);
        // The top bar's right view confirms the number; the app then opens a confirmation dialog,
        // which is accepted before the PIN screen starts.
        tap(enterTel, R.id.top_layout_right_view);
        answer(enterTel, R.id.positiveBtn);
        return follow(pinScreen);
    }

    static void enterPin(Activity verify, String pin) throws Exception {
        type(verify, R.id.verify_code1, pin);
        tap(verify, R.id.top_layout_right_view);
    }

    static void setPassword(Activity screen, String password) throws Exception {
        type(screen, R.id.enter_PassOne, password);
        // The same text goes into both fields so the password and its confirmation match.
        type(screen, R.id.enter_Confirm_PassOne, password);
        tap(screen, R.id.top_layout_right_view);
    }
}
