/*
 * Runs the favourites feature end to end. Items are either made on the device or stored on the
 * stub server as another device would, then shown in FavoriteActivity's pull-to-refresh list,
 * opened in FavoriteDetailsActivity, and saved, shared or deleted through its menu. Before each
 * test a new user logs in through DFlow, so the server and `me` start empty. Private helpers play
 * the user's taps on the popups and the list. Most checks wait on onServer, because uploads,
 * fetches and deletes run in the background.
 */
package com.zendania.activity;

import static com.zendania.StartApp.waitFor;
import static com.zendania.activity.ChatFlow.as;
import static com.zendania.activity.ChatFlow.user;
import static com.zendania.activity.DFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zendania.Application;
import com.zendania.StartApp;
import com.zendania.api.ZendaNiaService;
import com.zendania.common.GlobalVar;
import com.zendania.dataprovider.CollectionMessage;
import com.zendania.dataprovider.CollectionMessage.CollectionSource;
import com.zendania.dataprovider.CollectionMessagesForServer;
import com.zendania.dataprovider.CollectionMessagesForServer.CollectionMsgItem;
import com.zendania.dataprovider.FavoriteGroupItem;
import com.zendania.dataprovider.MsgType;
import com.zendania.dataprovider.ShareObject;
import com.zendania.dataprovider.storage.db.dao.DaoFactory;
import com.zendania.dataprovider.storage.filesys.VICFileStorage;
import com.zendania.securecall.R;
import com.zendania.uicompoent.fragment.FavoriteFragment.ContentType;
import com.zendania.util.CollectionMessageManager;
import com.zendania.util.IOUtils;
import com.zendania.util.LinxunCoreUiHelper;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/** The favourites jobs: the list, creating, details, deleting with retry, collecting from a chat and a preview. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteJobsTest {

    @Before
    public void start() throws Exception {
        // logIn starts a new StubServer each time, so items from one test never show up in
        // another.
        logIn("Fav Me");
    }

    // ----- the user's part -----

    private static ListView list(FavoriteActivity f) {
        // The pull-to-refresh wrapper holds the actual ListView; headers and items live on that
        // view.
        return ((PullToRefreshListView) f.findViewById(R.id.pl_favorite)).getRefreshableView();
    }

    /** What the list shows below its search header: the text, or the type for other items. */
    private static List<String> shown(FavoriteActivity f) {
        List<String> out = new ArrayList<String>();
        ListView l = list(f);
        // Reads through the adapter, starting after the headers, so items not laid out are
        // included and index 0 of the result is the first item.
        for (int i = l.getHeaderViewsCount(); i < l.getAdapter().getCount(); i++) {
            CollectionMessage m = (CollectionMessage) l.getAdapter().getItem(i);
            // Items other than text appear by their enum name, such as PICTURE or AUDIO.
            out.add(m.getMsgType() == MsgType.TEXT ? m.getContent() : m.getMsgType().name());
        }
        return out;
    }

    private static View popup() {
        // The create and edit menus and the group picker are popup windows, found as the
        // application's latest popup.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Taps the top right "+" and an entry of the create menu. */
    private static void create(FavoriteActivity f, int entry) throws Exception {
        f.findViewById(R.id.top_layout_right_view).performClick();
        popup().findViewById(entry).performClick();
        StartApp.settle();
    }

    /** Picks a group in the title's popup; returns the group list. */
    private static ListView group(FavoriteActivity f, ContentType type) {
        // The title popup has to open first, since the group list is inside it.
        f.findViewById(R.id.top_layout_center_view).performClick();
        ListView groups = (ListView) popup().findViewById(R.id.lvFavoriteGroup);
        for (int i = 0; i < groups.getCount(); i++) {
            if (((FavoriteGroupItem) groups.getAdapter().getItem(i)).getContextType() == type) {
                // Clicks every matching group; each type is expected to appear once.
                groups.performItemClick(null, i, 0);
            }
        }
        // Returned so a test can pick another group later without reopening the search.
        return groups;
    }

    /** Opens the details of the shown row (1 is the first below the header). */
    private static FavoriteDetailsActivity details(FavoriteActivity f, int row) throws Exception {
        // The position counts the search header, so row 1 is the first item.
        list(f).performItemClick(null, row, 0);
        return next(f, FavoriteDetailsActivity.class);
    }

    /** Taps "edit" on the details screen and an entry of its menu. */
    private static void edit(FavoriteDetailsActivity d, int entry) throws Exception {
        d.findViewById(R.id.top_layout_right_view).performClick();
        popup().findViewById(entry).performClick();
        StartApp.settle();
    }

    /** What the server keeps for me, newest first. */
    private static List<CollectionMsgItem> onServer() throws Exception {
        // Asks as me for up to 10 items; no test keeps more, so this is the whole list.
        return ((CollectionMessagesForServer) as(me, "getCollects", "collecttype", "0", "type", "-1", "num", "10",
                "lastcollecttime", "0")).getItems();
    }

    private static CollectionMessage stored(Predicate<CollectionMessage> which) {
        // get() throws when nothing matches, which fails the test.
        return DaoFactory.getCollectionMessageDao().getCollectionMessages(0, null, false).stream().filter(which).findFirst().get();
    }

    // ----- the jobs -----

    @Test
    public void listFiltersByGroupSearchesTextAndPagesOlderItemsFromTheServer() throws Exception {
        // Each note is 1 s newer than the one before, and the picture comes 20 s after the first
        // note, so the picture is the newest.
        long t = System.currentTimeMillis() - 100000;
        StringBuilder items = new StringBuilder("{\"items\":[");
        // Eleven notes and one picture make 12 items, two more than the first page of 10.
        for (int i = 0; i < 11; i++) {
            items.append("{\"msgtype\":0,\"content\":\"note ").append(i).append("\",\"collecttime\":").append(t + i * 1000)
                    .append(",\"messagetime\":").append(t).append(",\"fromid\":\"").append(me).append("\"},");
        }
        // The picture's url is never loaded here; only its type is shown.
        items.append("{\"msgtype\":2,\"imgbig\":\"http://nowhere.example/x.png\",\"collecttime\":").append(t + 20000).append("}]}");
        // Stores the batch on the server as me, so the app only learns of it by fetching.
        as(me, "collects", "collects", items.toString()); // made on my other device

        FavoriteActivity f = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        waitFor(() -> shown(f).size() == 10);
        // Newest first: the picture, then note 10 and note 9.
        assertEquals(Arrays.asList("PICTURE", "note 10", "note 9"), shown(f).subList(0, 3));
        // Scrolling to the end first makes the pull load older items rather than refresh from the
        // top.
        list(f).setSelection(list(f).getCount() - 1);
        StartApp.settle();
        View pull = f.findViewById(R.id.pl_favorite);
        // A press at y 400, a move up to y 50 and a release form a 350-pixel pull from the bottom.
        for (int[] move : new int[][] {{MotionEvent.ACTION_DOWN, 400}, {MotionEvent.ACTION_MOVE, 50}, {MotionEvent.ACTION_UP, 50}}) {
            pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, move[0], 10, move[1], 0));
        }
        // The two oldest notes are fetched from the server and appended, giving 12 in all.
        waitFor(() -> shown(f).size() == 12);
        assertEquals(Arrays.asList("note 1", "note 0"), shown(f).subList(10, 12));

        // The image group narrows the list to the one picture.
        ListView groups = group(f, ContentType.TYPE_IMAGE);
        waitFor(() -> shown(f).equals(Arrays.asList("PICTURE")));

        f.findViewById(R.id.top_layout_center_view).performClick();
        // Only the first page of 10 is expected after switching back.
        groups.performItemClick(null, 0, 0); // All
        waitFor(() -> shown(f).size() == 10);
        ((EditText) list(f).findViewById(R.id.et_favorite_serarch)).setText("note 3");
        // Search filters at once, with no wait.
        assertEquals(Arrays.asList("note 3"), shown(f));
        FavoriteDetailsActivity d = details(f, 1);
        // The details screen receives the item itself as the "message" extra.
        assertEquals("note 3", ((CollectionMessage) d.getIntent().getSerializableExtra("message")).getContent());
    }

    @Test
    public void aTapOnTheSearchHeaderOpensNothingAndOlderPicturesPageIn() throws Exception {
        long t = System.currentTimeMillis() - 100000;
        StringBuilder items = new StringBuilder("{\"items\":[");
        for (int i = 0; i < 11; i++) {
            // Eleven pictures; only ten fit on the first page.
            items.append(i == 0 ? "" : ",").append("{\"msgtype\":2,\"imgbig\":\"http://nowhere.example/").append(i)
                    .append(".png\",\"collecttime\":").append(t + i * 1000).append("}");
        }
        as(me, "collects", "collects", items.append("]}").toString());
        FavoriteActivity f = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        waitFor(() -> shown(f).size() == 10);
        // Position 0 is the search header; tapping it must start no screen.
        list(f).performItemClick(null, 0, 0);
        assertNull(shadowOf(f).getNextStartedActivity());

        // Inside the image group, the 11th picture must page in through the same pull.
        group(f, ContentType.TYPE_IMAGE);
        waitFor(() -> shown(f).size() == 10);
        list(f).setSelection(list(f).getCount() - 1);
        StartApp.settle();
        View pull = f.findViewById(R.id.pl_favorite);
        for (int[] move : new int[][] {{MotionEvent.ACTION_DOWN, 400}, {MotionEvent.ACTION_MOVE, 50}, {MotionEvent.ACTION_UP, 50}}) {
            pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, move[0], 10, move[1], 0));
        }
        waitFor(() -> shown(f).size() == 11);
    }

    @Test
    public void aChoiceInThePreviewsMenuAfterTheScreenTurnsOnlyClosesIt() throws Exception {
        // Empty url and uri give a preview with no picture in it.
        ActivityController<ImagePreviewActivity> preview = Robolectric.buildActivity(ImagePreviewActivity.class,
                new Intent(Application.getContext(), ImagePreviewActivity.class).putExtra(ImagePreviewActivity.KEY_RES_URL, "")
                .putExtra(ImagePreviewActivity.KEY_RES_URI, "").putExtra(ImagePreviewActivity.KEY_USER_ID, me)
                .putExtra(ImagePreviewActivity.KEY_SEND_TIME, "1700000000000")).setup();
        preview.get().findViewById(R.id.iamge_view).performLongClick();
        StartApp.settle();
        // recreate() rebuilds the screen as turning it would; the menu shown before stays the
        // latest dialog.
        preview.recreate();
        StartApp.settle();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(0);
        StartApp.settle();
        // The choice only has to close the menu after the screen was rebuilt.
        assertFalse(menu.isShowing());
    }

    @Test
    public void textAudioAndPicturesMadeHereShowAtOnceAndReachTheServerWithTheirFiles() throws Exception {
        FavoriteActivity f = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        // Each item made here must show in the list before its upload finishes.
        create(f, R.id.rlFavoriteCreateText);
        CreateFavoriteTextMessageActivity text = next(f, CreateFavoriteTextMessageActivity.class);
        ((EditText) text.findViewById(R.id.etCreateFavoriteTextMessage)).setText("keep this");
        // The top right view saves the text and finishes the screen; answer then passes the result
        // back.
        text.findViewById(R.id.whisper_mainactivity_top_right_tv).performClick();
        answer(f, text);
        waitFor(() -> shown(f).equals(Arrays.asList("keep this")));

        create(f, R.id.rlFavoriteCreateAudio);
        CreateFavoriteAudioMessageActivity audio = next(f, CreateFavoriteAudioMessageActivity.class);
        View record = audio.findViewById(R.id.ivRecordingView);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The path is only set once recording has started, so it is read after ACTION_DOWN.
        File voice = new File((String) field(field(audio, "recorder"), "mAudioPath")); // the microphone's recording
        voice.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(voice)) {
            out.write(new byte[] {'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3});
        }
        // Holding the button across five settles gives 2.5 s, which the server later reports as
        // "2".
        for (int i = 0; i < 5; i++) {
            StartApp.settle(); // two and a half seconds
        }
        // Releasing stops the recording; the item is saved and the screen finishes.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        answer(f, audio);
        waitFor(() -> shown(f).equals(Arrays.asList("AUDIO", "keep this")));

        create(f, R.id.rlFavoriteCreateImage);
        // The camera choice starts ACTION_IMAGE_CAPTURE with an output uri.
        popup().findViewById(R.id.bnCamera_cam).performClick();
        waitFor(() -> (last = shadowOf(f).getNextStartedActivityForResult()) != null);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, last.intent.getAction());
        // The picture is written where the camera was told to save it; RESULT_OK with no data then
        // answers the request, as a camera does when given EXTRA_OUTPUT.
        picture(((Uri) last.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        reply(f, Activity.RESULT_OK, null);
        waitFor(() -> shown(f).size() == 3);

        create(f, R.id.rlFavoriteCreateImage);
        // The gallery choice opens SelectImgActivity, which answers with paths under img_list.
        popup().findViewById(R.id.bnCamera_pic).performClick();
        waitFor(() -> (last = shadowOf(f).getNextStartedActivityForResult()) != null);
        assertEquals(SelectImgActivity.class.getName(), last.intent.getComponent().getClassName());
        String picked = picture(new File(IOUtils.getExternalDirForCamera(), "picked.png").getPath());
        reply(f, Activity.RESULT_OK, new Intent().putStringArrayListExtra("img_list", new ArrayList<>(Arrays.asList(picked))));
        // Newest first: gallery picture, camera picture, audio, text.
        waitFor(() -> shown(f).equals(Arrays.asList("PICTURE", "PICTURE", "AUDIO", "keep this")));

        // Uploads finish later, so the check waits until both pictures have a big image url and
        // the audio has an http url.
        waitFor(() -> onServer().size() == 4 && !onServer().get(0).getImgbig().isEmpty()
                && !onServer().get(1).getImgbig().isEmpty() && onServer().get(2).getAudio().startsWith("http"));
        assertEquals("keep this", onServer().get(3).getContent());
        // Recorded for 2.5 s and reported as "2".
        assertEquals("2", onServer().get(2).getAudiotime());
    }

    @Test
    public void detailsPlayTheAudioSaveThePictureSendItToAFriendAndDeleteIt() throws Exception {
        String bob = user("Bob");
        befriend(bob);
        // The voice file is a PNG under an .amr name; playback below goes through
        // ShadowMediaPlayer, so its content is never decoded.
        String voice = new File(IOUtils.getExternalDirForCamera(), "v.amr").getPath();
        picture(voice);
        // Collected as audio of length "3"; the server count confirms this upload before the next
        // item starts.
        CollectionMessageManager.collectAudio("3", voice, me, "a1", CollectionSource.CREATE, false, null);
        waitFor(() -> onServer().size() == 1);
        CollectionMessageManager.collectImageLocal(picture(new File(IOUtils.getExternalDirForCamera(), "p.png").getPath()),
                "p1", CollectionSource.CREATE, false, null);
        // The picture's big image url only appears once its upload is done.
        waitFor(() -> onServer().size() == 2 && !onServer().get(0).getImgbig().isEmpty());

        FavoriteActivity f = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        waitFor(() -> shown(f).equals(Arrays.asList("PICTURE", "AUDIO")));
        // Row 2 is the audio, below the newer picture.
        FavoriteDetailsActivity d = details(f, 2);
        String path = ((CollectionMessage) d.getIntent().getSerializableExtra("message")).getResLocalPath();
        // ShadowMediaPlayer needs media info for a data source before it can play it; here that is
        // 3000 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
        d.findViewById(R.id.ll_audio_bg).performClick();
        waitFor(() -> LinxunCoreUiHelper.getsMediaManager().isPlaying());
        // canRecordPlay is expected to be true while the audio plays.
        assertTrue(GlobalVar.canRecordPlay);

        group(f, ContentType.TYPE_IMAGE);
        waitFor(() -> shown(f).equals(Arrays.asList("PICTURE")));
        // In the image group, row 1 is the picture.
        d = details(f, 1);
        edit(d, R.id.rlFavoriteEditSaveToMobile);
        File camera = new File(IOUtils.getExternalDirForCamera());
        // Saving to the phone writes exactly one save_ file into the camera folder.
        waitFor(() -> camera.list((dir, name) -> name.startsWith("save_")).length == 1);

        edit(d, R.id.rlFavoriteEditSendToFriend);
        Intent chat = shareToFriend(next(d, ChoiceFriendShareActivity.class), "Bob");
        assertEquals(bob, chat.getStringExtra("fragment2userid"));
        // The share carries the favourite's local file path.
        assertEquals(((CollectionMessage) d.getIntent().getSerializableExtra("message")).getResLocalPath(),
                ((ShareObject) chat.getSerializableExtra(GlobalVar.SHARE_OBJ_KEY)).files.get(0));

        // Delete finishes the details screen; the picture then leaves both the list and the
        // server, and the audio remains.
        edit(d, R.id.rlFavoriteEditePopupWindowDelete);
        answer(f, d);
        waitFor(() -> shown(f).isEmpty() && onServer().size() == 1);
    }

    @Test
    public void aPictureFavouritedOnAnotherDeviceIsSentToAFriendAsTheLoadedFile() throws Exception {
        String bob = user("Bob");
        befriend(bob);
        // Uploads to the file server under type privateBox, so the favourite has a real url but no
        // local file on this device.
        VICFileStorage.FileSysParam upload = new VICFileStorage.FileSysParam();
        upload.putParamValue("type", "privateBox");
        upload.putParamValue("localpaths", picture(new File(IOUtils.getExternalDirForCamera(), "other.png").getPath()));
        String url = VICFileStorage.uplaodResSync(upload);
        as(me, "collects", "collects", "{\"items\":[{\"msgtype\":2,\"imgbig\":\"" + url + "\",\"collecttime\":"
                + System.currentTimeMillis() + "}]}"); // made on my other device: no local file here
        FavoriteActivity f = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        waitFor(() -> shown(f).equals(Arrays.asList("PICTURE")));
        FavoriteDetailsActivity d = details(f, 1);
        edit(d, R.id.rlFavoriteEditSendToFriend);
        Intent chat = shareToFriend(next(d, ChoiceFriendShareActivity.class), "Bob");
        File sent = new File(((ShareObject) chat.getSerializableExtra(GlobalVar.SHARE_OBJ_KEY)).files.get(0));
        // The share names the path the app downloads the picture to; the test waits for that file
        // to appear.
        waitFor(sent::isFile);
    }

    @Test
    public void aServerDeleteThatFailsHidesTheItemAndIsRetriedByTheNextSync() throws Exception {
        // Text collected with time 1.
        CollectionMessageManager.collectText("old note", me, "t1", CollectionSource.CREATE, 1L, false, null);
        waitFor(() -> onServer().size() == 1);
        FavoriteActivity f = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        waitFor(() -> shown(f).equals(Arrays.asList("old note")));
        FavoriteDetailsActivity d = details(f, 1);
        // From here on, the server rejects deleteCollect.
        server.backend.fail("deleteCollect", true);
        edit(d, R.id.rlFavoriteEditePopupWindowDelete);
        answer(f, d);
        // The list hides the item at once, even though the server delete failed.
        waitFor(() -> shown(f).isEmpty());
        // The server still keeps the note.
        assertEquals("old note", onServer().get(0).getContent());
        // The note stays in the local store as an undeleted item waiting for a retry.
        assertEquals(1, DaoFactory.getCollectionMessageDao().getUnDeleteMesssages().size());

        server.backend.fail("deleteCollect", false);
        // The sync that follows this collect is expected to retry the pending delete.
        CollectionMessageManager.collectText("new note", me, "t2", CollectionSource.CREATE, 2L, false, null);
        waitFor(() -> Arrays.asList("new note").equals(onServer().stream().map(CollectionMsgItem::getContent).collect(Collectors.toList())));
        // Once the retry succeeds, nothing is left pending.
        assertTrue(DaoFactory.getCollectionMessageDao().getUnDeleteMesssages().isEmpty());
    }

    @Test
    public void collectsFromAChatAndFromAPicturePreviewButNotAnEmptyOne() throws Exception {
        String bob = user("Bob"), cid = user("Cid");
        befriend(bob);
        // The service is created before the chat opens, since the chat's sending is expected to
        // use it.
        Robolectric.buildService(ZendaNiaService.class).create();
        NewSingleChatActivity chat = Robolectric.buildActivity(NewSingleChatActivity.class,
                new Intent(Application.getContext(), NewSingleChatActivity.class).putExtra("fragment2userid", bob)).setup().get();
        ListView rows = (ListView) chat.findViewById(R.id.plMessage_list);
        // The adapter is set once the conversation has loaded.
        waitFor(() -> rows.getAdapter() != null);
        ((EditText) chat.findViewById(R.id.et_send_message)).setText("hi there");
        chat.findViewById(R.id.btn_send_msg).performClick();
        // Two rows: the time line and the sent message.
        waitFor(() -> rows.getAdapter().getCount() == 2);
        // Position 1 is the message; no view is needed for the listener.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 1, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // copy, forward, collect, delete
        waitFor(() -> onServer().stream().anyMatch(i -> "hi there".equals(i.getContent())));
        CollectionMessage text = stored(m -> "hi there".equals(m.getContent()));
        // Collected from a single chat; the name snapshot is the sender's, which is mine.
        assertEquals(Arrays.<Object>asList(CollectionSource.SINGLE_CHAT, "Fav Me"),
                Arrays.<Object>asList(text.getCollectionSource(), text.getFriNameSnapshot()));

        VICFileStorage.FileSysParam upload = new VICFileStorage.FileSysParam(); // Cid's picture on the file server
        upload.putParamValue("type", "chat");
        upload.putParamValue("localpaths", picture(new File(IOUtils.getExternalDirForCamera(), "cid.png").getPath()));
        // An upload under type chat gives the preview a real url.
        String url = VICFileStorage.uplaodResSync(upload);
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, new Intent(Application.getContext(),
                ImagePreviewActivity.class).putExtra(ImagePreviewActivity.KEY_RES_URL, url).putExtra(ImagePreviewActivity.KEY_RES_URI,
                "/none/cid.png").putExtra(ImagePreviewActivity.KEY_USER_ID, cid).putExtra(ImagePreviewActivity.KEY_SEND_TIME, "1700000000000"))
                .setup().get();
        preview.findViewById(R.id.iamge_view).performLongClick();
        StartApp.settle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // collect, save
        // the sender is no friend: the app asks the server for the name shown with the favourite
        waitFor(() -> onServer().stream().anyMatch(i -> "Cid".equals(i.getFirname()) && i.getMsgtype() == 2
                && i.getImgbig().startsWith("http")));
        // The stored picture is found by the name fetched from the server.
        CollectionMessage pic = stored(m -> "Cid".equals(m.getFriNameSnapshot()));
        // A collect from the preview is stored with source OTHER.
        assertEquals(Arrays.<Object>asList(MsgType.PICTURE, CollectionSource.OTHER), Arrays.asList(pic.getMsgType(), pic.getCollectionSource()));
        // The count before the failed collect proves that nothing is added by it.
        int count = DaoFactory.getCollectionMessageDao().getCollectionMessages(0, null, false).size();

        // a picture message whose file is gone: nothing to collect
        preview = Robolectric.buildActivity(ImagePreviewActivity.class, new Intent(Application.getContext(),
                ImagePreviewActivity.class).putExtra(ImagePreviewActivity.KEY_RES_URL, "").putExtra(ImagePreviewActivity.KEY_RES_URI, "")
                .putExtra(ImagePreviewActivity.KEY_USER_ID, me)
                .putExtra(ImagePreviewActivity.KEY_SEND_TIME, "1700000000000")).setup().get();
        preview.findViewById(R.id.iamge_view).performLongClick();
        StartApp.settle();
        // Item 0 is collect again.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        StartApp.settle();
        // The msg_collect_false toast is shown and no item is stored.
        assertTrue(ShadowToast.showedToast(preview.getString(R.string.msg_collect_false)));
        assertEquals(count, DaoFactory.getCollectionMessageDao().getCollectionMessages(0, null, false).size());
    }
}
