/*
 * Runs a one-to-one chat with the friend Bob under Robolectric and checks what happens to each
 * kind of message, both in the local records and list and in the JSON bodies Bob's side received.
 * `setUp` starts the app, creates Bob and opens the chat. The helpers `send`, `chooseType`,
 * `upload` and `burnFromRow`/`burnt` drive the screen, and the `ChatFlow` calls (`text`, `say`,
 * `readBy`, `last`, `record`, `lastReceived`) play the friend's side and read the results. Screens
 * started for a result are reached with `follow`. Each test stores `AccountFlow.last` right after
 * `follow`, because the next started screen replaces it, and later hands the result back with
 * `AccountFlow.giveBack`. Text bodies arrive Base64 encoded in UTF-8, and encrypted burn texts
 * arrive AES encrypted with the call secret.
 */
package com.zendania.activity;

import static com.zendania.StartApp.waitFor;
import static com.zendania.activity.ChatFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendania.StartApp;
import com.zendania.api.MOTTManager;
import com.zendania.common.GloableConfig;
import com.zendania.dataprovider.Conversation.MsgItem;
import com.zendania.dataprovider.MsgType;
import com.zendania.dataprovider.storage.db.dao.DaoFactory;
import com.zendania.dataprovider.storage.filesys.VICFileStorage;
import com.zendania.dataprovider.storage.filesys.VICFileStorage.FileSysParam;
import com.zendania.securecall.R;
import com.zendania.uicompoent.component.CardComponent;
import com.zendania.util.AESCrypt;
import com.zendania.util.AudioRecorderManager;
import com.zendania.util.UserInfoUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** What a chat does with a message: burn after reading, types, forwarding, previews, media and cards. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

    /**
     * Id returned by `friend("Bob")`, used as the key for every `last`, `record`, `received` and
     * `lastReceived` lookup.
     */
    private String bob;
    /**
     * The controller is kept, not just the activity, so that `chooseType` can pause and resume
     * this same chat.
     */
    private ActivityController<NewSingleChatActivity> c;
    private NewSingleChatActivity chat;
    /**
     * Message list of the open chat; `shown` and `row` search it by package id.
     */
    private ListView list;

    @Before
    public void setUp() throws Exception {
        start();
        // Has to come before `open()`, which reads `bob` to build the chat.
        bob = friend("Bob");
        open();
    }

    @After
    public void tearDown() throws Exception {
        // Pairs with `start()` in `setUp`, so each test runs between the two.
        stop();
    }

    private void open() throws Exception {
        c = chat(bob, "Bob");
        chat = c.get();
        // Looked up once per `open()`, so if the chat is reopened this field has to be refreshed
        // by calling `open()` again.
        list = (ListView) chat.findViewById(R.id.plMessage_list);
        onTop(chat);
    }

    /**
     * Scans every adapter position and casts each item to `MsgItem`, so every item must be one.
     * Returns false for an empty list. `packageId` must not be null because `equals` is called on
     * it.
     */
    private boolean shown(String packageId) {
        for (int i = 0; i < list.getCount(); i++) {
            if (packageId.equals(((MsgItem) list.getItemAtPosition(i)).getPackageId())) {
                return true;
            }
        }
        return false;
    }

    private MsgItem send(String text) throws Exception {
        ((EditText) chat.findViewById(R.id.et_send_message)).setText(text);
        chat.findViewById(R.id.btn_send_msg).performClick();
        // Checks the content as well as the sent state, so that an earlier message that already
        // succeeded is not taken for this one. The returned item is read again after the wait, so
        // its state is the success state.
        waitFor(() -> last(bob) != null && text.equals(last(bob).getContent())
                && last(bob).getSentState() == MsgItem.SENT_STATE_SUCCESS);
        return last(bob);
    }

    /** Picks a message type in the chooser the chat's type label opens; the chat reads it again on return. */
    private void chooseType(int row) throws Exception {
        chat.findViewById(R.id.chat_msg_type_tv).performClick();
        ChooseMsgTypeActivity chooser = follow(ChooseMsgTypeActivity.class);
        chooser.findViewById(row).performClick();
        // The pause and resume make the chat read the stored type again. Without them, the label
        // and the next send would keep the old type.
        c.pause().resume();
    }

    /** The billing desk made the user gold; the server's push tells the app, which asks for its grade. */
    private void gold() throws Exception {
        // The grade expires 86400000 ms, that is 24 hours, after now, so it stays valid for the
        // whole test.
        server.backend.setGrade(me, "gold", System.currentTimeMillis() + 86400000L);
        // A push from `sip("10000")` whose body method is recharge; the wait below polls until the
        // app's stored encryption status becomes gold.
        MOTTManager.getLc().receiveMessage(sip("10000"), "{\"mid\":\"1\",\"etype\":\"normal\",\"body\":{\"method\":\"recharge\"}}", null);
        waitFor(() -> "gold".equals(UserInfoUtil.getEncStatus(app)));
    }

    /** A file the friend's phone uploads to the file server before sending its message; returns the url. */
    private static String upload(byte[] data, String ext) throws Exception {
        // Written in the cache dir with the given extension as suffix, so the uploaded file keeps
        // `.amr` or `.jpg`.
        File f = File.createTempFile("far", ext, app.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
        FileSysParam p = new FileSysParam();
        p.putParamValue(FileSysParam.KEY_TYPE, FileSysParam.VALUE_CHAT_TYPE);
        p.putParamValue(FileSysParam.KEY_RES_LOCAL_PATHS, f.getPath());
        String[] url = new String[1];
        // `uplaodResSync` blocks until it finishes, so it runs on its own thread while `waitFor`
        // polls. The one-element array carries the url out of the lambda, which can only capture
        // effectively final locals. If the call throws on that thread, `url[0]` stays null and
        // null is returned.
        Thread t = new Thread(() -> url[0] = VICFileStorage.uplaodResSync(p));
        t.start();
        waitFor(() -> !t.isAlive());
        return url[0];
    }

    /**
     * Makes a 40 by 30 ARGB bitmap of one color and compresses it as JPEG at quality 90. Different
     * colors give different bytes, so two pictures in one test can be told apart.
     */
    private static byte[] jpeg(int color) {
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Opens the burn viewer from the row, waits for the burn, hands the result back; the message must be gone. */
    private <T extends Activity> T burnFromRow(String id, int container, Class<T> viewer) throws Exception {
        // The incoming message arrives asynchronously, so the row must appear before it can be
        // found and clicked.
        waitFor(() -> shown(id));
        row(list, id).findViewById(container).performClick();
        // The caller must read `AccountFlow.last` right after this returns, before anything else
        // starts a screen.
        return follow(viewer);
    }

    private void burnt(Activity viewer, IntentForResult asked, String id) throws Exception {
        // Waits for the viewer to close, either on its own or after its burn button is tapped.
        // Only then is its result handed back to the chat.
        waitFor(viewer::isFinishing);
        AccountFlow.giveBack(viewer, asked, chat);
        // The burn counts only when the stored record is gone and the row has left the list.
        waitFor(() -> record(bob, id) == null && !shown(id));
    }

    @Test
    public void burnTextIsReadOnceThenBurnedHereAndBurnedAtTheSenderByTheReadReceipt() throws Exception {
        // The third argument `"1"` is the same value an outgoing burn text carries in `mStatus`,
        // as asserted further down.
        String in = text(bob, "for your eyes only", "1");
        ReadBurnTextActivity viewer = burnFromRow(in, R.id.burn_affter_container, ReadBurnTextActivity.class);
        // Stored at once, because later screens would replace `AccountFlow.last`.
        IntentForResult asked = AccountFlow.last;
        assertEquals("for your eyes only", ((TextView) viewer.findViewById(R.id.chat_conent_tv)).getText().toString());
        // Opening the viewer is enough to mark the message read. The read receipt Bob gets names
        // the message in `packageids`.
        waitFor(() -> record(bob, in).isReadFriendMsg());
        assertEquals(in, lastReceived(bob).getString("packageids"));
        viewer.findViewById(R.id.burn_text_BT).performClick();
        burnt(viewer, asked, in);

        chooseType(R.id.msg_type_burn_layout);
        // Second half: the user now sends a burn text of their own.
        MsgItem out = send("burn this");
        assertEquals(Arrays.asList("1", "burn this"), Arrays.asList(lastReceived(bob).getString("mStatus"),
                new String(Base64.decode(lastReceived(bob).getString("content"), Base64.DEFAULT), "utf-8")));
        // Bob's read receipt is enough to delete the outgoing message on this side; nothing is
        // tapped.
        readBy(bob, out.getPackageId());
        waitFor(() -> record(bob, out.getPackageId()) == null && !shown(out.getPackageId()));
    }

    @Test
    public void encryptedBurnTextNeedsGoldAndTheCallSecretAndIsBurnedByTheReadReceipt() throws Exception {
        chat.findViewById(R.id.chat_msg_type_tv).performClick();
        ChooseMsgTypeActivity chooser = follow(ChooseMsgTypeActivity.class);
        // Before gold, the encrypted burn row is not clickable at all.
        assertFalse(chooser.findViewById(R.id.msg_type_bar_layout).isClickable());
        // Closes the chooser that was opened only to inspect it, before `gold()` changes the
        // grade.
        chooser.finish();
        gold();
        chooseType(R.id.msg_type_bar_layout);
        // Gold alone is not enough: without a call secret the choice is refused with a toast, and
        // the label stays on normal.
        assertEquals(chat.getString(R.string.choose_msg_choose_type_error), ShadowToast.getTextOfLatestToast());
        assertEquals(chat.getString(R.string.chat_type_normal), ((TextView) chat.findViewById(R.id.chat_msg_type_tv)).getText());

        // After a call with Bob leaves a shared secret, the same choice is accepted.
        callForSecret(bob);
        chooseType(R.id.msg_type_bar_layout);
        assertEquals(chat.getString(R.string.chat_type_enc_burn), ((TextView) chat.findViewById(R.id.chat_msg_type_tv)).getText());
        MsgItem out = send("only once, only us");
        JSONObject body = lastReceived(bob);
        // `mStatus` `"3"` marks the encrypted burn, and the content only reads back when decrypted
        // with Bob's secret.
        assertEquals(Arrays.asList("3", "only once, only us"),
                Arrays.asList(body.getString("mStatus"), AESCrypt.decrypt(secret(bob), body.getString("content"))));
        readBy(bob, out.getPackageId());
        waitFor(() -> record(bob, out.getPackageId()) == null && !shown(out.getPackageId()));
    }

    @Test
    public void burnVoiceIsPlayedOnceThenBurned() throws Exception {
        // The file is a few bytes with an `.amr` suffix. The last argument `"3"` matches the
        // `property` value an outgoing voice carries in `voiceStickerAndCardAreSent`.
        String url = upload(new byte[] {'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3}, ".amr");
        String in = say(bob, "audio", "", "1", url, "3");
        ReadBurnVoiceActivity viewer = burnFromRow(in, R.id.burn_affter_container, ReadBurnVoiceActivity.class);
        IntentForResult asked = AccountFlow.last;
        // The voice was downloaded to a non-empty local file before it was played.
        assertTrue(new File(record(bob, in).getResLocalPath()).length() > 0);
        // Playing the voice, not just opening the viewer, is what marks it read here.
        viewer.findViewById(R.id.voice_ll).performClick();
        waitFor(() -> record(bob, in).isReadFriendMsg());
        assertEquals(in, lastReceived(bob).getString("packageids"));
        viewer.findViewById(R.id.burn_voice_bt).performClick();
        burnt(viewer, asked, in);
    }

    @Test
    public void burnPictureIsShownForItsTimeThenBurned() throws Exception {
        byte[] picture = jpeg(0xff3366cc);
        // The picture travels twice: as Base64 in the content, and as the uploaded file behind the
        // url. The property is empty.
        String in = say(bob, "image", Base64.encodeToString(picture, Base64.NO_WRAP), "1", upload(picture, ".jpg"), "");
        ImagePreviewActivity viewer = burnFromRow(in, R.id.burn_affter_container, ImagePreviewActivity.class);
        IntentForResult asked = AccountFlow.last;
        // The burn timer must be visible and showing a countdown before the picture counts as
        // read.
        waitFor(() -> viewer.findViewById(R.id.timer_container).getVisibility() == View.VISIBLE
                && ((TextView) viewer.findViewById(R.id.burn_time_tv)).getText().length() > 0);
        waitFor(() -> record(bob, in).isReadFriendMsg());
        // No button is tapped; `burnt` waits for the viewer to finish once its time is up.
        burnt(viewer, asked, in);
    }

    @Test
    public void theTypeChooserSavesPerFriendAndShowsItsHelpAndTheBurnHelpOpens() throws Exception {
        chooseType(R.id.msg_type_burn_layout);
        // The choice is saved under Bob's id as `"2"`, so other friends keep their own type.
        assertEquals("2", UserInfoUtil.getChatMessageTypeForAFriend(app, bob));
        assertEquals(chat.getString(R.string.chat_type_burn), ((TextView) chat.findViewById(R.id.chat_msg_type_tv)).getText());
        chat.findViewById(R.id.chat_msg_type_tv).performClick();
        ChooseMsgTypeActivity chooser = follow(ChooseMsgTypeActivity.class);
        // Reopening the chooser shows a check on the saved type.
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.msg_type_burn_checked).getVisibility());
        chooser.findViewById(R.id.choose_msg_type_help).performClick();
        ChooseMsgTypeHelpActivity help = follow(ChooseMsgTypeHelpActivity.class);
        assertEquals(help.getString(R.string.choose_msg_help_title),
                ((TextView) help.findViewById(R.id.whisper_mainactivity_top_center_tv)).getText());
        // The burn help screen is built on its own rather than reached through the UI.
        BurnReadingActivity burnHelp = Robolectric.buildActivity(BurnReadingActivity.class).setup().get();
        assertEquals(burnHelp.getString(R.string.helpTitle),
                ((TextView) burnHelp.findViewById(R.id.whisper_mainactivity_top_center_tv)).getText());
    }

    @Test
    public void aMessageIsForwardedToAnotherFriendsChat() throws Exception {
        // A second friend is needed so that the forward list has someone besides Bob.
        String carl = friend("Carl");
        MsgItem out = send("pass it on");
        // Calls the long-click listener directly with Bob's row; the dialog's item 1 is the
        // forward action.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, out.getPackageId()), 1, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ForwardToOthersActivity forward = follow(ForwardToOthersActivity.class);
        ListView friends = (ListView) forward.findViewById(R.id.forward_friends_listView);
        // The list fills asynchronously with both friends.
        waitFor(() -> friends.getAdapter() != null && friends.getCount() == 2);
        // The order of the two names is not fixed, so Carl's position is found by checking
        // position 0.
        int carlAt = "Carl".equals(friends.getItemAtPosition(0)) ? 0 : 1;
        friends.performItemClick(null, carlAt, carlAt);
        // Forwarding closes Bob's chat and opens Carl's.
        assertTrue(chat.isFinishing());
        follow(NewSingleChatActivity.class);
        waitFor(() -> last(carl) != null && last(carl).getSentState() == MsgItem.SENT_STATE_SUCCESS);
        assertEquals("pass it on", new String(Base64.decode(lastReceived(carl).getString("content"), Base64.DEFAULT), "utf-8"));
    }

    @Test
    public void aDoubleTappedTextIsPreviewedFullScreenWithItsEmoticons() throws Exception {
        // Flag `"0"` makes it an ordinary message, and `f001` is the token the preview renders as
        // an image.
        String in = text(bob, "look f001 here", "0");
        waitFor(() -> shown(in));
        View bubble = row(list, in).findViewById(R.id.new_chat_in_ll_location_video_msg);
        // Two clicks in a row act as the double tap that opens the full screen preview.
        bubble.performClick();
        bubble.performClick();
        PreviewChatContent preview = follow(PreviewChatContent.class);
        CharSequence shownText = ((TextView) preview.findViewById(R.id.chat_conent_tv)).getText();
        assertEquals("look f001 here", shownText.toString());
        // The text keeps its characters, and exactly one `ImageSpan` covers the token.
        assertEquals(1, ((Spanned) shownText).getSpans(0, shownText.length(), ImageSpan.class).length);
        preview.findViewById(R.id.chat_conent_tv).performClick();
        assertTrue(preview.isFinishing());
    }

    @Test
    public void aPictureIsPreviewedSavedAndCollected() throws Exception {
        byte[] picture = jpeg(0xff22aa44);
        String in = say(bob, "image", Base64.encodeToString(picture, Base64.NO_WRAP), "0", upload(picture, ".jpg"), "");
        // Waits for the download, since preview and save both need the local file.
        waitFor(() -> shown(in) && new File(record(bob, in).getResLocalPath()).length() > 0);
        row(list, in).findViewById(R.id.new_chat_in_iv_picture).performClick();
        ImagePreviewActivity preview = follow(ImagePreviewActivity.class);
        File saved = new File(GloableConfig.SDCARD_PICTURE_PATH);
        // Files already in the folder are counted first, so only the newly saved one is checked; a
        // missing folder counts as 0.
        int before = saved.exists() ? saved.list().length : 0;
        preview.findViewById(R.id.iamge_view).performLongClick();
        // Lets the long-click's dialog be created before it is fetched.
        StartApp.settle();
        // Item 1 of the long-click dialog saves the picture to the folder.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor(() -> saved.list() != null && saved.list().length == before + 1);
        preview.findViewById(R.id.iamge_view).performLongClick();
        StartApp.settle();
        // Item 0 adds the picture to the collection instead.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(() -> DaoFactory.getCollectionMessageDao().getAllCollectionMessages(0, false).size() == 1);
        assertEquals(MsgType.PICTURE, DaoFactory.getCollectionMessageDao().getAllCollectionMessages(0, false).get(0).getMsgType());
    }

    @Test
    public void voiceStickerAndCardAreSent() throws Exception {
        chat.findViewById(R.id.btn_quick_voice).performClick();
        View talk = chat.findViewById(R.id.btn_hold_to_talk);
        assertEquals(View.VISIBLE, talk.getVisibility());
        // Pressing the button starts a recorder whose output path is set on the `MediaRecorder`.
        touch(talk, MotionEvent.ACTION_DOWN);
        // the platform's part: the microphone fills the file the recorder was given
        Field f = AudioRecorderManager.class.getDeclaredField("mMediaRecorder");
        f.setAccessible(true);
        Field r = NewSingleChatActivity.class.getDeclaredField("recorder");
        r.setAccessible(true);
        String path = shadowOf((MediaRecorder) f.get(r.get(chat))).getOutputPath();
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(new byte[] {'#', '!', 'A', 'M', 'R', '\n', 9, 9});
        }
        // Puts 3500 ms of main-looper time between the press and the release.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        touch(talk, MotionEvent.ACTION_UP);
        waitFor(() -> last(bob) != null && last(bob).getSentState() == MsgItem.SENT_STATE_SUCCESS);
        JSONObject voice = lastReceived(bob);
        assertEquals(Arrays.asList("audio", "3"), Arrays.asList(voice.getString("type"), voice.getString("property")));
        assertTrue(voice.getString("url").startsWith("http://"));

        chat.findViewById(R.id.btn_select_expression).performClick();
        chat.findViewById(R.id.btn_tab_sticker).performClick();
        ((GridView) chat.findViewById(R.id.gv_sticker)).performItemClick(null, 0, 0);
        // The voice is already the first message Bob received, so the sticker makes two.
        waitFor(() -> received(bob).size() == 2);
        // The first sticker in the grid is sent by name, Base64 encoded in the content.
        assertEquals(Arrays.asList("sticker", "catty1_01"), Arrays.asList(lastReceived(bob).getString("type"),
                new String(Base64.decode(lastReceived(bob).getString("content"), Base64.DEFAULT), "utf-8")));

        chat.findViewById(R.id.btn_more).performClick();
        chat.findViewById(R.id.btn_share_card).performClick();
        CardComponent cards = follow(CardComponent.class);
        IntentForResult asked = AccountFlow.last;
        ListView friends = (ListView) cards.findViewById(R.id.lvCardContantListView);
        // The list must be laid out before it has child views to click.
        layout(friends);
        friends.getChildAt(0).findViewById(R.id.singlechat_sharecard_checkbox).performClick();
        cards.findViewById(R.id.tvCardPublish).performClick();
        AccountFlow.giveBack(cards, asked, chat);
        waitFor(() -> received(bob).size() == 3);
        // The card content decodes to a JSON object naming Bob's id and nickname.
        JSONObject card = new JSONObject(new String(Base64.decode(lastReceived(bob).getString("content"), Base64.DEFAULT), "utf-8"));
        assertEquals(Arrays.asList("card", bob, "Bob"),
                Arrays.asList(lastReceived(bob).getString("type"), card.getString("userId"), card.getString("nickName")));
    }

    /**
     * Builds a one-off event at (5, 5) with the same down and event time, dispatches it, and
     * recycles it afterwards so the pooled object is released.
     */
    private static void touch(View v, int action) {
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 5, 5, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void aPictureChosenThroughTheAlbumsIsSent() throws Exception {
        // Two pictures, red then blue, both in the same bucket with id 7, so the album screen
        // lists a single bucket.
        for (int i = 0; i < 2; i++) {
            File p = new File(app.getCacheDir(), "camera" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(p)) {
                out.write(jpeg(i == 0 ? 0xffff0000 : 0xff0000ff));
            }
            Gallery.add(MediaStore.Images.Media.DATA, p.getPath(), MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera",
                    MediaStore.Images.Media.BUCKET_ID, 7);
        }
        // Registers the `Gallery` provider under the `media` authority, after its rows are added.
        Robolectric.buildContentProvider(Gallery.class).create("media");
        chat.findViewById(R.id.btn_more).performClick();
        chat.findViewById(R.id.btn_share_picture).performClick();
        SelectImgActivity albums = follow(SelectImgActivity.class);
        IntentForResult toAlbums = AccountFlow.last;
        ListView buckets = (ListView) albums.findViewById(R.id.select_img_fragment_listview);
        assertEquals(1, buckets.getCount());
        buckets.performItemClick(null, 0, 0);
        SelectImgGridViewActivity grid = follow(SelectImgGridViewActivity.class);
        IntentForResult toGrid = AccountFlow.last;
        GridView cells = (GridView) grid.findViewById(R.id.select_img_gridview);
        layout(cells);
        // Child 1 is the second picture; the grid must be laid out first.
        cells.getChildAt(1).performClick();
        grid.findViewById(R.id.top_layout_right_view).performClick();
        ImageBrowser browser = follow(ImageBrowser.class);
        IntentForResult toBrowser = AccountFlow.last;
        browser.findViewById(R.id.top_layout_right_view).performClick();
        // Results go back in the reverse order of opening: browser to grid, grid to albums, then
        // albums to chat.
        AccountFlow.giveBack(browser, toBrowser, grid);
        AccountFlow.giveBack(grid, toGrid, albums);
        AccountFlow.giveBack(albums, toAlbums, chat);
        waitFor(() -> last(bob) != null && last(bob).getSentState() == MsgItem.SENT_STATE_SUCCESS);
        JSONObject body = lastReceived(bob);
        assertEquals("image", body.getString("type"));
        assertTrue(body.getString("url").startsWith("http://") && body.getString("content").length() > 0);
        assertNotNull(last(bob).getResLocalPath());
    }
}
