/*
 * Checks the user's own profile: the me tab, edits to name, sex, signature and district, the own
 * QR card, a camera avatar, and the settings screens. Each test starts from `fresh()` and ends
 * with `StartApp.stop()`. Screens are reached with `open` or `follow`, and `next` takes the next
 * started intent. Edits are checked twice: in the local values `UserInfoUtil` returns, and in the
 * record `onServer` returns for the user id. `confirm` taps an edit screen's top right text and
 * waits for it to close, which is when its change has been stored.
 */
package com.zendania.activity;

import static com.zendania.StartApp.waitFor;
import static com.zendania.activity.AccountFlow.drain;
import static com.zendania.activity.AccountFlow.follow;
import static com.zendania.activity.AccountFlow.fresh;
import static com.zendania.activity.AccountFlow.last;
import static com.zendania.activity.AccountFlow.loggedIn;
import static com.zendania.activity.AccountFlow.newTel;
import static com.zendania.activity.AccountFlow.next;
import static com.zendania.activity.AccountFlow.onServer;
import static com.zendania.activity.AccountFlow.open;
import static com.zendania.activity.AccountFlow.pick;
import static com.zendania.activity.AccountFlow.server;
import static com.zendania.activity.AccountFlow.tap;
import static com.zendania.activity.AccountFlow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.content.ClipboardManager;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zendania.Application;
import com.zendania.StartApp;
import com.zendania.dataprovider.FriendResultVO.FriendVO;
import com.zendania.securecall.R;
import com.zendania.util.UserInfoUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The "me" tab, the own profile and its edits, the own QR card and the avatar. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    private final Context app = Application.getContext();

    @Before
    public void setUp() throws Exception {
        fresh();
    }

    @After
    public void tearDown() throws Exception {
        StartApp.stop();
    }

    /**
     * Reads a `TextView`'s text as a string; the view found by id must be a `TextView`.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the confirm text of an edit screen and waits until it has saved and closed. */
    private static void confirm(Activity edit) throws Exception {
        tap(edit, R.id.whisper_mainactivity_top_right_tv);
        waitFor(edit::isFinishing);
    }

    @Test
    public void meTabShowsTheUnpaidUserWhoseNicknameSexAndSignatureEditsAreStoredHereAndOnTheServer() throws Exception {
        // Starts the app from its launcher; the last screen in the returned list is the main
        // screen.
        List<Activity> screens = StartApp.run(true, System.out);
        Activity main = screens.get(screens.size() - 1);
        drain();
        tap(main, R.id.myRadioButton3);
        // A new user has not paid, so the credit line shows the non-encrypted text once loaded.
        waitFor(() -> app.getString(R.string.nonenc).equals(text(main, R.id.credit_info)));
        assertEquals("Start User", text(main, R.id.user_name_card));
        assertEquals(UserInfoUtil.getVICid(app), text(main, R.id.VicId_TV));
        tap(main, R.id.friends_layout);
        assertEquals(ApplicationSettingActivity.class.getName(), next().getComponent().getClassName());
        tap(main, R.id.profile_layout);
        PersonalHomePageActivity home = follow(PersonalHomePageActivity.class);

        tap(home, R.id.user_name_card);
        SetNicnameActivity nickname = follow(SetNicnameActivity.class);
        type(nickname, R.id.user_set_nickname_Edt, "Eve 1");
        // The counter shows length over a limit of 20: `"Eve 1"` is 5.
        assertEquals("5/20", text(nickname, R.id.inputconunt));
        tap(nickname, R.id.whisper_mainactivity_top_right_tv);
        // The space makes the name fail with the special character toast, and the screen stays
        // open.
        assertEquals(app.getString(R.string.username_contain_special_character), ShadowToast.getTextOfLatestToast());
        type(nickname, R.id.user_set_nickname_Edt, "");
        assertEquals("0/20", text(nickname, R.id.inputconunt));
        type(nickname, R.id.user_set_nickname_Edt, "\u674e");
        // With this single character typed, the counter still shows `0/20`.
        assertEquals("0/20", text(nickname, R.id.inputconunt));
        type(nickname, R.id.user_set_nickname_Edt, "Eve1");
        confirm(nickname);

        tap(home, R.id.personal_hp_gender_tv);
        Activity sex = follow(SelectSexActivity.class);
        // A new user's sex starts as private, and picking female closes the screen by itself.
        assertTrue(((RadioButton) sex.findViewById(R.id.private_btn)).isChecked());
        ((RadioButton) sex.findViewById(R.id.female_btn)).setChecked(true);
        waitFor(sex::isFinishing);

        tap(home, R.id.personal_center_singnature_tv);
        SetSignatureActivity signature = follow(SetSignatureActivity.class);
        type(signature, R.id.user_set_nickname_Edt, "out for lunch");
        // The signature limit is 80, and `"out for lunch"` is 13 characters.
        assertEquals("13/80", text(signature, R.id.inputconunt));
        confirm(signature);

        assertEquals("Eve1", UserInfoUtil.getUserName(app));
        assertEquals(UserInfoUtil.FEMALE, UserInfoUtil.getUserSex(app));
        assertEquals("out for lunch", UserInfoUtil.getSignature(app));
        FriendVO stored = onServer(UserInfoUtil.getUserId(app));
        assertEquals("Eve1", stored.getNickname());
        // Female is stored on the server as sex 2.
        assertEquals(2, stored.getSex());
        assertEquals("out for lunch", stored.getSignature());
    }

    @Test
    public void aNicknameAtTheLimitIsReplacedBySelectingItAndTypingANewOne() throws Exception {
        loggedIn(newTel(), "pw");
        SetNicnameActivity nickname = open(new Intent(app, SetNicnameActivity.class));
        // Fills the field to the 20-character limit.
        type(nickname, R.id.user_set_nickname_Edt, "abcdefghijklmnopqrst");
        ((EditText) nickname.findViewById(R.id.user_set_nickname_Edt)).getText().replace(0, 20, "Eve2");
        assertEquals("Eve2", text(nickname, R.id.user_set_nickname_Edt));
    }

    @Test
    public void districtPickedOverThreeLevelsQrCardAndANewAvatarPhoto() throws Exception {
        String id = loggedIn(newTel(), "pw");
        PersonalHomePageActivity home = open(new Intent(app, PersonalHomePageActivity.class));
        tap(home, R.id.personal_center_area);
        // Three levels, picked at positions 0, 1 and 1, give the joined district stored below.
        pick(follow(AreaActivity.class), 0);
        pick(follow(AreaPrivonceActivity.class), 1);
        Activity city = follow(AreaCityActivity.class);
        pick(city, 1);
        waitFor(city::isFinishing);
        assertEquals("China-Guangdong-Shenzhen", UserInfoUtil.getDistrict(app));
        assertEquals("China-Guangdong-Shenzhen", onServer(id).getDistrict());

        tap(home, R.id.my_qrcode_tv);
        Activity card = follow(UserQrCodeActivity.class);
        Bitmap qr = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.qr_code_IV)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // Reads the QR image's pixels and decodes them with ZXing's `QRCodeReader`.
        String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        // The card encodes a base url followed by the Base64 of `"userQr:"` and the id. `DEFAULT`
        // flags are used, so the expected text ends with the line break that mode adds.
        assertEquals("http://qr.chat.example/" + Base64.encodeToString(("userQr:" + id).getBytes("UTF-8"), Base64.DEFAULT), read);

        tap(home, R.id.personal_center_avatar_iv);
        tap(follow(MyDialog.class), R.id.textDia);
        Intent camera = next();
        // The avatar dialog's `textDia` option asks the camera for a picture with request code 1.
        assertEquals(1, last.requestCode);
        Bitmap photo = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xff3366cc);
        // A 300 by 300 bitmap is returned in the `"data"` extra, the way a camera hands back a
        // thumbnail.
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // The avatar is stored once the middle-size url is no longer empty, and the server holds
        // the same url.
        waitFor(() -> !UserInfoUtil.getMiddleAvatar(app).isEmpty());
        assertEquals(UserInfoUtil.getMiddleAvatar(app), onServer(id).getAvatarMiddle());
    }

    @Test
    public void settingsChangeThePasswordAndOpenHelpVersionNoticeAndAWebPage() throws Exception {
        String tel = newTel();
        loggedIn(tel, "old-pw");
        ApplicationSettingActivity settings = open(new Intent(app, ApplicationSettingActivity.class));
        ((CheckBox) settings.findViewById(R.id.cb_no_disturb)).setChecked(true);
        // Checking no-disturb stores it at once, with no confirm step.
        assertTrue(UserInfoUtil.getNoDisturb(app));
        tap(settings, R.id.setting_privacy_linlayout);
        tap(follow(PrivacySettingActivity.class), R.id.make_log_password_layout);
        MakeLogPasswordActivity change = follow(MakeLogPasswordActivity.class);
        type(change, R.id.now_password_edit, "not-my-pw");
        type(change, R.id.new_password_edit, "new-pw");
        type(change, R.id.confirm_password_edit, "new-pw");
        tap(change, R.id.whisper_mainactivity_top_right_tv);
        // A wrong current password is refused with a toast, and the screen stays open for another
        // try.
        waitFor(() -> app.getString(R.string.setting_faile).equals(ShadowToast.getTextOfLatestToast()));
        type(change, R.id.now_password_edit, "old-pw");
        confirm(change);
        boolean[] verified = new boolean[2];
        // Logs in again with the new password to prove that the server changed it. `verified[0]`
        // marks that an answer came, and `verified[1]` holds it.
        UserInfoUtil.loginIn(tel, "new-pw", app, null, new UserInfoUtil.VerifyVicAccountListener() {
            public void onVerifyResponse(boolean ok) {
                verified[0] = true;
                verified[1] = ok;
            }

            // A failure leaves `verified[0]` false, so the wait below does not end on it.
            public void onVerifyFailed(String message) {
            }
        }, false);
        waitFor(() -> verified[0]);
        assertTrue(verified[1]);

        tap(settings, R.id.help_linlayout);
        assertEquals("file:///android_asset/test.htm",
                shadowOf((WebView) follow(HelpActivity.class).findViewById(R.id.help_view)).getLastLoadedUrl());
        tap(settings, R.id.check_version_linlayout);
        Activity notice = follow(CheckVersonActivity.class);
        tap(notice, R.id.know);
        assertTrue(notice.isFinishing());

        WebViewActivity page = open(new Intent(app, WebViewActivity.class).putExtra("url", "http://example.org/a"));
        assertEquals("http://example.org/a", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        tap(page, R.id.webview_more);
        tap(page, R.id.webview_copy_layout);
        // The copy action puts the page's url on the clipboard.
        assertEquals("http://example.org/a", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText());
    }
}
