/*
 * Walks each account path screen by screen under Robolectric, using the AccountFlow helpers to
 * tap, type, follow started activities and answer dialogs. After each path it checks the login
 * state that UserInfoUtil reads back. Setup gives each test a fresh state and teardown stops the
 * app, so no login carries over between tests. Accounts, pins and sessions are created, expired or
 * read through server.backend, both to seed a case and to verify its outcome.
 */
package com.zendania.activity;

import static com.zendania.activity.AccountFlow.answer;
import static com.zendania.activity.AccountFlow.drain;
import static com.zendania.activity.AccountFlow.enterPin;
import static com.zendania.activity.AccountFlow.follow;
import static com.zendania.activity.AccountFlow.fresh;
import static com.zendania.activity.AccountFlow.giveBack;
import static com.zendania.activity.AccountFlow.loggedIn;
import static com.zendania.activity.AccountFlow.newTel;
import static com.zendania.activity.AccountFlow.next;
import static com.zendania.activity.AccountFlow.open;
import static com.zendania.activity.AccountFlow.pick;
import static com.zendania.activity.AccountFlow.requestPin;
import static com.zendania.activity.AccountFlow.server;
import static com.zendania.activity.AccountFlow.setPassword;
import static com.zendania.activity.AccountFlow.tap;
import static com.zendania.activity.AccountFlow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.zendania.Application;
import com.zendania.StartApp;
import com.zendania.securecall.R;
import com.zendania.util.UserInfoUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Login, re-login after logout, password retrieval and phone login, each reached as the user reaches it. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * Shared by the string lookups and the UserInfoUtil checks.
     */
    private final Context app = Application.getContext();

    @Before
    public void setUp() throws Exception {
        fresh();
    }

    @After
    public void tearDown() throws Exception {
        StartApp.stop();
    }

    @Test
    public void welcomeScreenLoginRefusesAWrongPasswordThenLogsInAndRegistersForPush() throws Exception {
        String tel = newTel();
        String id = server.backend.register("86", tel, "right-pw", "Ann");
        List<Activity> screens = StartApp.run(false, System.out);
        drain();
        tap(screens.get(screens.size() - 1), R.id.login);
        LoginActivity login = follow(LoginActivity.class);
        type(login, R.id.edittext_login_userphone, tel);
        tap(login, R.id.button_login_getnum);
        // Tapping login with no password only raises msg_password_empry.
        assertEquals(app.getString(R.string.msg_password_empry), ShadowToast.getTextOfLatestToast());
        type(login, R.id.edittext_login_code, "wrong-pw");
        tap(login, R.id.button_login_getnum);
        // A wrong password opens a dialog, started for result with request code 18, whose text is
        // msg_email_login_error; the negative button closes it and the user stays logged out.
        assertEquals(app.getString(R.string.msg_email_login_error), answer(login, R.id.negativeBtn));
        assertEquals(18, AccountFlow.last.requestCode);
        assertFalse(UserInfoUtil.isLogin(app));

        type(login, R.id.edittext_login_code, "right-pw");
        tap(login, R.id.button_login_getnum);
        // The right password starts the main screen, finishes the login screen and stores the
        // server's user id and session.
        assertEquals(WhisperMainActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(login.isFinishing() && UserInfoUtil.isLogin(app));
        assertEquals(id, UserInfoUtil.getUserId(app));
        assertEquals(server.backend.session(id), UserInfoUtil.getSession(app));
        // Login also marks the device as registered for GCM push on the server.
        assertTrue(GCMRegistrar.isRegisteredOnServer(app));
    }

    @Test
    public void logoutThenAForgottenPasswordIsResetByPhoneAfterThePinRunsOutAndQuickReLoginTakesIt() throws Exception {
        String tel = newTel();
        String id = loggedIn(tel, "old-pw");
        // Logging off from settings leads to the quick re-login screen, with the stored password
        // emptied and the name shown as 8 followed by the user id.
        tap(open(new Intent(app, ApplicationSettingActivity.class)), R.id.log_off_Bt);
        AutoLoginActivity auto = follow(AutoLoginActivity.class);
        assertFalse(UserInfoUtil.isLogin(app));
        assertEquals("", UserInfoUtil.getPassword(app));
        assertEquals("8" + id, ((TextView) auto.findViewById(R.id.tvLoginName)).getText().toString());

        type(auto, R.id.edittext_login_code1, "forgotten");
        tap(auto, R.id.button_login_getnum);
        // The negative answer to the failed-login dialog opens the login help, whose textDia
        // starts retrieval through RegisterActivity with the terms hidden.
        answer(auto, R.id.negativeBtn);
        tap(follow(LoginQuestionActivity.class), R.id.textDia);
        RegisterActivity register = follow(RegisterActivity.class);
        assertEquals(View.GONE, register.findViewById(R.id.term_container).getVisibility());
        EnterVerifyPinCodeActivity verify = requestPin(register, tel, EnterVerifyPinCodeActivity.class);
        // The first pin is read and then expired, so entering it is refused with
        // EnterVerifyContent; the test waits until the server has issued a different pin and
        // enters that one.
        String oldPin = server.backend.pin("86", tel);
        server.backend.expirePin("86", tel);
        enterPin(verify, oldPin);
        assertEquals(app.getString(R.string.EnterVerifyContent), answer(verify, R.id.negativeBtn));
        StartApp.waitFor(() -> !oldPin.equals(server.backend.pin("86", tel)));
        enterPin(verify, server.backend.pin("86", tel));

        InterPassActivity password = follow(InterPassActivity.class);
        type(password, R.id.enter_PassOne, "new-pw-1");
        // Mismatched entries show linear_error and keep the screen open; matching ones log in.
        type(password, R.id.enter_Confirm_PassOne, "new-pw-2");
        tap(password, R.id.top_layout_right_view);
        assertEquals(View.VISIBLE, password.findViewById(R.id.linear_error).getVisibility());
        setPassword(password, "new-pw-1");
        assertEquals(WhisperMainActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(UserInfoUtil.isLogin(app));

        // Logging out again returns to quick re-login, where the new password logs the same
        // account in.
        UserInfoUtil.logout(app, true);
        AutoLoginActivity again = follow(AutoLoginActivity.class);
        type(again, R.id.edittext_login_code1, "new-pw-1");
        tap(again, R.id.button_login_getnum);
        assertEquals(WhisperMainActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(UserInfoUtil.isLogin(app));
        assertEquals(id, UserInfoUtil.getUserId(app));
    }

    @Test
    public void aForgottenPasswordIsRetrievedFromTheLoginScreenByNumberAndLogsInWithTheNewOne() throws Exception {
        String tel = newTel();
        String id = server.backend.register("86", tel, "old-pw", "Eve");
        tap(open(new Intent(app, BeginActivity.class)), R.id.login);
        tap(follow(LoginActivity.class), R.id.forget_password_text);
        RequestFriend retrieve = follow(RequestFriend.class);
        // The search takes the number with the 86 country code in front and must find exactly one
        // account.
        type(retrieve, R.id.enter_tel, "86" + tel);
        tap(retrieve, R.id.pass_search_pic);
        ListView found = (ListView) retrieve.findViewById(R.id.recommond_list);
        StartApp.waitFor(() -> found.getChildCount() == 1);
        View retrievePass = found.getChildAt(0).findViewById(R.id.retrieve_pass_layout);
        // A positive width shows the row is laid out; checkedPerformClick then fails unless the
        // view is visible and enabled.
        assertTrue(retrievePass.getWidth() > 0);
        shadowOf(retrievePass).checkedPerformClick();

        // The current pin and a new password log the same account in.
        enterPin(follow(EnterVerifyPinCodeActivity.class), server.backend.pin("86", tel));
        setPassword(follow(InterPassActivity.class), "new-pw");
        assertEquals(WhisperMainActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(UserInfoUtil.isLogin(app));
        assertEquals(id, UserInfoUtil.getUserId(app));
    }

    @Test
    public void registrationByNicknameNeedsANameThenTheFirstSettingsTakeADistrictAndLogIn() throws Exception {
        tap(open(new Intent(app, BeginActivity.class)), R.id.regist);
        InterPassActivity2 register = follow(InterPassActivity2.class);
        type(register, R.id.enter_PassOne, "nick-pw");
        type(register, R.id.enter_Confirm_PassOne, "nick-pw");
        tap(register, R.id.top_layout_right_view);
        // Saving without a nickname is refused with enter_user_name.
        assertEquals(app.getString(R.string.enter_user_name), ShadowToast.getTextOfLatestToast());
        type(register, R.id.user_set_nickname_Edt, "Gus");
        // The counter shows the name's 3 characters out of 20.
        assertEquals("3/20", ((TextView) register.findViewById(R.id.inputconunt)).getText().toString());
        tap(register, R.id.top_layout_right_view);

        SettingActivity settings = follow(SettingActivity.class);
        type(settings, R.id.user_set_nickname_Edt, "Gus");
        tap(settings, R.id.setting_user_area_layout);
        AreaActivity countries = follow(AreaActivity.class);
        // AccountFlow.last is read right after each follow, because the next follow replaces it;
        // giveBack later needs each request to return its pick.
        IntentForResult askedCountry = AccountFlow.last;
        pick(countries, 0);
        AreaPrivonceActivity provinces = follow(AreaPrivonceActivity.class);
        IntentForResult askedProvince = AccountFlow.last;
        pick(provinces, 0);
        // Results go back innermost first, the province into the country screen and then the
        // country into settings, so the first entries give China-Beijing.
        giveBack(provinces, askedProvince, countries);
        giveBack(countries, askedCountry, settings);
        assertEquals("China-Beijing", ((TextView) settings.findViewById(R.id.user_addressTV)).getText().toString());
        // Saving the settings starts the main screen and stores the name and district.
        tap(settings, R.id.top_layout_right_view);
        assertEquals(WhisperMainActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(UserInfoUtil.isLogin(app));
        assertEquals("Gus", UserInfoUtil.getUserName(app));
        assertEquals("China-Beijing", UserInfoUtil.getDistrict(app));
    }
}
