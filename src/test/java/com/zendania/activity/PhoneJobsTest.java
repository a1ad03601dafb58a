/*
 * Checks account work done with a phone number against `server.backend`: logging in with an
 * unknown number, registering in a chosen country, a number that is already registered, and
 * unbinding and rebinding a phone. Each test starts from `fresh()` and ends with
 * `StartApp.stop()`. The screens are driven with the `AccountFlow` helpers: `open` or `follow`
 * reach a screen, `tap` and `type` act on it, `answer` reads and answers its dialog, and `next`
 * takes the next started intent. Pins are read from `server.backend.pin` by country code and
 * number: `"86"` by default, and `"44"` once GB is chosen.
 */
package com.zendania.activity;

import static com.zendania.activity.AccountFlow.answer;
import static com.zendania.activity.AccountFlow.enterPin;
import static com.zendania.activity.AccountFlow.follow;
import static com.zendania.activity.AccountFlow.fresh;
import static com.zendania.activity.AccountFlow.last;
import static com.zendania.activity.AccountFlow.loggedIn;
import static com.zendania.activity.AccountFlow.newTel;
import static com.zendania.activity.AccountFlow.next;
import static com.zendania.activity.AccountFlow.open;
import static com.zendania.activity.AccountFlow.requestPin;
import static com.zendania.activity.AccountFlow.server;
import static com.zendania.activity.AccountFlow.setPassword;
import static com.zendania.activity.AccountFlow.tap;
import static com.zendania.activity.AccountFlow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.zendania.StartApp;
import com.zendania.Application;
import com.zendania.securecall.R;
import com.zendania.util.UserInfoUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Phone registration, phone login, an already registered number and phone binding, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PhoneJobsTest {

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
    public void phoneLoginWithAnUnknownNumberOutlivesTooManyWrongPinsThenSetsAPasswordAndLogsIn() throws Exception {
        String tel = newTel();
        // Tapping the phone option on this screen leads to registration, since the number is not
        // known yet.
        tap(open(new Intent(app, LoginQuestionActivity.class).putExtra("AutoLogin", "auto")), R.id.textTel);
        EnterVerifyPinCodeActivity verify = requestPin(follow(RegisterActivity.class), tel, EnterVerifyPinCodeActivity.class);
        String pin = server.backend.pin("86", tel);
        // Appending `"1"` always gives a wrong pin; each of the three tries gets the error dialog.
        for (int i = 0; i < 3; i++) {
            enterPin(verify, pin + "1");
            assertEquals(app.getString(R.string.msg_pincode_err), answer(verify, R.id.negativeBtn));
        }
        // After three wrong tries, even the right pin is refused with a toast.
        enterPin(verify, pin);
        assertEquals(app.getString(R.string.msg_pincode_veri_more), ShadowToast.getTextOfLatestToast());
        // Lets 60 seconds of main-looper time pass before a new pin is asked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        tap(verify, R.id.next_step);
        // The old pin stays refused, so the test waits for the backend to issue a different one.
        StartApp.waitFor(() -> !pin.equals(server.backend.pin("86", tel)));
        enterPin(verify, server.backend.pin("86", tel));
        setPassword(follow(InterPassActivity.class), "phone-pw");
        // The new password ends in the main screen, logged in under the number.
        assertEquals(WhisperMainActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(UserInfoUtil.isLogin(app));
        assertEquals(tel, UserInfoUtil.getTelNum(app));
    }

    @Test
    public void phoneRegistrationInAPickedCountryEndsWithTheFirstSettings() throws Exception {
        String tel = newTel();
        RegisterActivity register = open(new Intent(app, RegisterActivity.class));
        tap(register, R.id.term);
        WebView terms = (WebView) open(next()).findViewById(R.id.term_view);
        // The terms link opens a web view on the English terms asset.
        assertEquals("file:///android_asset/term_en.htm", shadowOf(terms).getLastLoadedUrl());
        ((CheckBox) register.findViewById(R.id.term_checkbox)).setChecked(false);
        type(register, R.id.enter_tel, tel);
        tap(register, R.id.top_layout_right_view);
        next();
        // With the terms unchecked, going on starts a screen for result with request code 15
        // instead of requesting a pin.
        assertEquals(15, last.requestCode);
        ((CheckBox) register.findViewById(R.id.term_checkbox)).setChecked(true);

        // Both rounds pick position 2. The first opens the picker at index 0, and the second at
        // index 2, which shows the previous pick was kept.
        for (int round = 0; round < 2; round++) {
            tap(register, R.id.select_country);
            Intent asked = next();
            assertEquals(round * 2, asked.getIntExtra("key_curr_country_index", -1));
            ActivityController<CountrySelectActivity> picker = Robolectric.buildActivity(CountrySelectActivity.class, asked).setup();
            ((ListView) picker.get().findViewById(R.id.select_country)).performItemClick(null, 2, 2);
            // The picker's result is passed to the register screen by hand, then the picker is
            // torn down.
            shadowOf(register).receiveResult(asked, shadowOf(picker.get()).getResultCode(), shadowOf(picker.get()).getResultIntent());
            picker.pause().stop().destroy();
        }
        assertEquals("GB(+44)", ((Button) register.findViewById(R.id.select_country)).getText().toString());

        // Since GB was chosen, the pin is read under `"44"`.
        enterPin(requestPin(register, tel, EnterVerifyPinCodeActivity.class), server.backend.pin("44", tel));
        InterPassActivity password = follow(InterPassActivity.class);
        setPassword(password, "abc");
        // The password `"abc"` is refused with the error dialog; the longer one is accepted.
        assertEquals(app.getString(R.string.pass_error), answer(password, R.id.negativeBtn));
        setPassword(password, "first-pw");
        SettingActivity settings = follow(SettingActivity.class);
        tap(settings, R.id.top_layout_right_view);
        // Confirming settings without a nickname gives the naming rule toast.
        assertEquals(app.getString(R.string.SettingNameRule), ShadowToast.getTextOfLatestToast());
        type(settings, R.id.user_set_nickname_Edt, "Bea");
        tap(settings, R.id.top_layout_right_view);
        assertEquals(WhisperMainActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(UserInfoUtil.isLogin(app));
        assertEquals("Bea", UserInfoUtil.getUserName(app));
        assertEquals(tel, UserInfoUtil.getTelNum(app));
    }

    @Test
    public void anAlreadyRegisteredNumberLeadsToTheLoginScreenThenToANewPasswordAndALogin() throws Exception {
        String tel = newTel();
        String id = server.backend.register("86", tel, "old-pw", "Cal");
        EnterVerifyPinCodeActivity verify = requestPin(open(new Intent(app, RegisterActivity.class)), tel,
                EnterVerifyPinCodeActivity.class);
        enterPin(verify, server.backend.pin("86", tel));
        // Because the number is registered, a dialog follows the pin; its `textDia` option leads
        // to the login screen.
        tap(follow(RegisterTelDialogActivity.class), R.id.textDia);
        LoginActivity login = follow(LoginActivity.class);
        type(login, R.id.edittext_login_userphone, tel);
        type(login, R.id.edittext_login_code, "old-pw");
        tap(login, R.id.button_login_getnum);
        assertEquals(WhisperMainActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(UserInfoUtil.isLogin(app));

        // Second half: logged out, the same number takes the other dialog option to set a new
        // password.
        UserInfoUtil.logout(app, false);
        verify = requestPin(open(new Intent(app, RegisterActivity.class)), tel, EnterVerifyPinCodeActivity.class);
        enterPin(verify, server.backend.pin("86", tel));
        tap(follow(RegisterTelDialogActivity.class), R.id.textTel);
        setPassword(follow(InterPassActivity.class), "reset-pw");
        assertEquals(WhisperMainActivity.class.getName(), next().getComponent().getClassName());
        // The reset keeps the account: the user id is the one returned when it was registered.
        assertEquals(id, UserInfoUtil.getUserId(app));
    }

    @Test
    public void aPhoneIsUnboundThenBoundAgainTakingItFromItsOtherOwner() throws Exception {
        String tel = newTel(), otherTel = newTel();
        // The other number belongs to another account, so binding it takes it from that owner.
        server.backend.register("86", otherTel, "other-pw", "Dan");
        loggedIn(tel, "pw");
        tap(open(new Intent(app, ApplicationSettingActivity.class)), R.id.bind_phone);
        BoundPhoneShowActivity bound = follow(BoundPhoneShowActivity.class);
        assertTrue(((TextView) bound.findViewById(R.id.bind_phone_textview)).getText().toString().endsWith(tel));
        tap(bound, R.id.unbundling_button);
        answer(bound, R.id.positiveBtn);
        NoBoundPhoneShowActivity none = follow(NoBoundPhoneShowActivity.class);
        // Once unbound, the stored number reads `"00000"`.
        assertEquals("00000", UserInfoUtil.getTelNum(app));

        tap(none, R.id.no_bound_phone_show_button);
        BindPhoneActivity bind = follow(BindPhoneActivity.class);
        type(bind, R.id.enter_tel, otherTel);
        tap(bind, R.id.top_layout_right_view);
        // Binding a number that already has an owner asks for confirmation, with the question and
        // its description joined.
        assertEquals(app.getString(R.string.are_you_sure_to_continue) + app.getString(R.string.are_you_sure_to_continue_describe),
                answer(bind, R.id.positiveBtn));
        BindPhoneVerifyPinCodeActivity verify = follow(BindPhoneVerifyPinCodeActivity.class);
        // A wrong pin gives the verify error dialog, and the screen stays on the pin entry.
        enterPin(verify, server.backend.pin("86", otherTel) + "1");
        assertEquals(app.getString(R.string.msg_verify_pincode_err), answer(verify, R.id.negativeBtn));
        enterPin(verify, server.backend.pin("86", otherTel));
        BoundPhoneShowActivity rebound = follow(BoundPhoneShowActivity.class);
        assertEquals(otherTel, UserInfoUtil.getTelNum(app));
        assertTrue(((TextView) rebound.findViewById(R.id.bind_phone_textview)).getText().toString().endsWith(otherTel));
        // The replacement path with no number typed is turned back with a toast.
        tap(rebound, R.id.replacement_button);
        tap(follow(BindPhoneActivity.class), R.id.top_layout_right_view);
        assertEquals(app.getString(R.string.repeated_binding_remind), ShadowToast.getTextOfLatestToast());
    }
}
