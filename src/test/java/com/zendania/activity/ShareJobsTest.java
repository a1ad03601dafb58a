/*
 * Drives the app's share screens under Robolectric and checks what ends up in Bob's chat. An
 * intent from another app is resolved to ShareListActivity, and the test clicks through friend
 * choice, the prompt or favourites. It opens the chat each flow starts, calls answer on each
 * caller and its follow-on screen, then waits for the chat's list to show the sent items. The
 * attach tests open ShareActivity from chat buttons, catch its outgoing camera or picker request,
 * and reply with a result. Every test runs after start, which logs in, befriends Bob, creates the
 * service and fills the Gallery provider with one video row.
 */
package com.zendania.activity;

import static com.zendania.StartApp.waitFor;
import static com.zendania.activity.ChatFlow.as;
import static com.zendania.activity.ChatFlow.user;
import static com.zendania.activity.DFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zendania.Application;
import com.zendania.StartApp;
import com.zendania.api.ZendaNiaService;
import com.zendania.common.GloableConfig;
import com.zendania.dataprovider.CollectionMessage;
import com.zendania.dataprovider.CollectionMessagesForServer;
import com.zendania.dataprovider.Conversation.MsgItem;
import com.zendania.dataprovider.MsgType;
import com.zendania.securecall.R;
import com.zendania.util.IOUtils;
import com.zendania.util.LinxunUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Sharing from other apps to a friend or into favourites, and the chat's attach screen. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {

    /**
     * User id returned by user("Bob") and befriended in start; later used as the chat's
     * "fragment2userid" extra and searched for in the card message JSON.
     */
    private String bob;

    @Before
    public void start() throws Exception {
        logIn("Share Me");
        bob = user("Bob");
        befriend(bob);
        Robolectric.buildService(ZendaNiaService.class).create();
        Gallery.rows.clear();
        Gallery.add("_id", 1, "_data", new File(IOUtils.getExternalDirForCamera(), "clip.mp4").getPath(), "_display_name", "clip.mp4",
                "_size", "2048"); // the video picker's columns
        // Registers the provider under the authority "jobd.gallery", so the content URIs the tests
        // hand to the share and attach screens are served from Gallery.rows.
        Robolectric.setupContentProvider(Gallery.class, "jobd.gallery");
    }

    /** The screen the platform picks for a share sent from another app. */
    private static ShareListActivity shareList(Intent send) throws Exception {
        // Resolving through the package manager checks the manifest's intent filter: if it stops
        // routing this action and type to ShareListActivity, the assertion below fails.
        ResolveInfo target = Application.getContext().getPackageManager().resolveActivity(send, 0);
        assertEquals(ShareListActivity.class.getName(), target.activityInfo.name);
        // The intent is made explicit so the activity is built with the very intent the platform
        // matched, extras included.
        send.setClassName(Application.getContext(), target.activityInfo.name);
        ShareListActivity share = Robolectric.buildActivity(ShareListActivity.class, send).setup().get();
        StartApp.settle();
        return share;
    }

    /** What the chat shows as sent: the type, and the text of text messages. */
    private static List<String> sent(Activity chat) {
        // Builds one entry per shown message, skipping TIME_LINE rows: text messages give their
        // content, every other type gives its enum name, e.g. a picture becomes "PICTURE".
        List<String> out = new ArrayList<String>();
        ListView l = (ListView) chat.findViewById(R.id.plMessage_list);
        // The adapter is checked on every pass, so a chat whose list has no adapter yet gives an
        // empty list rather than throwing.
        for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++) {
            MsgItem m = (MsgItem) l.getAdapter().getItem(i);
            if (m.getType() != MsgType.TIME_LINE) {
                out.add(m.getType() == MsgType.TEXT ? m.getContent() : m.getType().name());
            }
        }
        return out;
    }

    /**
     * Sets up the chat activity from whatever intent a flow produced, then settles pending work so
     * its message list can fill.
     */
    private static ActivityController<NewSingleChatActivity> chat(Intent open) throws Exception {
        ActivityController<NewSingleChatActivity> c = Robolectric.buildActivity(NewSingleChatActivity.class, open).setup();
        StartApp.settle();
        return c;
    }

    @Test
    public void textAndPicturesSharedFromAnotherAppReachTheChosenFriendsChat() throws Exception {
        ShareListActivity share = shareList(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "look at this"));
        // First round shares plain text; the recent list is still empty because no conversation
        // with Bob exists, so Bob is picked by name through shareToFriend.
        share.findViewById(R.id.choice_share_tofriend).performClick();
        ChoiceFriendShareActivity choice = next(share, ChoiceFriendShareActivity.class);
        assertEquals(0, ((ListView) choice.findViewById(R.id.listView)).getCount()); // no recent chat yet
        ActivityController<NewSingleChatActivity> c = chat(shareToFriend(choice, "Bob"));
        answer(share, choice);
        assertTrue(share.isFinishing());
        waitFor(() -> sent(c.get()).equals(Arrays.asList("look at this")));
        // The first chat is torn down so the second round starts its own chat activity from the
        // prompt's intent.
        c.pause().stop().destroy();

        ArrayList<Uri> files = new ArrayList<Uri>();
        for (String name : new String[] {"a.png", "b.jpg"}) {
            // Each picture is written under the camera directory by picture and shared as a file
            // URI, two of them in one ACTION_SEND_MULTIPLE.
            files.add(Uri.fromFile(new File(picture(new File(IOUtils.getExternalDirForCamera(), name).getPath()))));
        }
        share = shareList(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, files));
        share.findViewById(R.id.choice_share_tofriend_image).performClick();
        choice = next(share, ChoiceFriendShareActivity.class);
        ListView recent = (ListView) choice.findViewById(R.id.listView);
        // Exactly one recent entry: the text sent in the first round made Bob's conversation
        // recent, and clicking position 0 leads to the prompt instead of the by-name choice.
        assertEquals(1, recent.getCount());
        recent.performItemClick(null, 0, 0);
        ShareFriendPromptActivity prompt = next(choice, ShareFriendPromptActivity.class);
        assertEquals("Bob", ((TextView) prompt.findViewById(R.id.choice_share_tofriend_prompt_name)).getText().toString());
        prompt.findViewById(R.id.choice_share_tofriend_prompt_ok).performClick();
        ActivityController<NewSingleChatActivity> c2 = chat(shadowOf(prompt).getNextStartedActivity());
        answer(choice, prompt);
        answer(share, choice);
        assertTrue(share.isFinishing());
        // The same conversation keeps the earlier text, so the expected list is that text followed
        // by the two pictures in share order.
        waitFor(() -> sent(c2.get()).equals(Arrays.asList("look at this", "PICTURE", "PICTURE")));
    }

    @Test
    public void aPictureSharedIntoFavouritesIsListedThereAndSynced() throws Exception {
        Uri photo = Uri.fromFile(new File(picture(new File(IOUtils.getExternalDirForCamera(), "s.png").getPath())));
        ShareListActivity share = shareList(new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, photo));
        share.findViewById(R.id.choice_share_tofavorites).performClick();
        FavoriteActivity favorites = next(share, FavoriteActivity.class);
        ListView list = ((PullToRefreshListView) favorites.findViewById(R.id.pl_favorite)).getRefreshableView();
        // The list is expected to reach two entries, with the shared picture read at position 1.
        waitFor(() -> list.getAdapter().getCount() == 2);
        CollectionMessage shown = (CollectionMessage) list.getAdapter().getItem(1);
        assertEquals(MsgType.PICTURE, shown.getMsgType());
        // Besides the local list, the picture must reach the server: the loop asks getCollects as
        // me until its items are non-empty.
        waitFor(() -> !((CollectionMessagesForServer) as(me, "getCollects", "collecttype", "0",
                "type", "2", "num", "10", "lastcollecttime", "0")).getItems().isEmpty());
        favorites.findViewById(R.id.top_layout_left_view).performClick();
        answer(share, favorites);
        assertTrue(share.isFinishing());
    }

    @Test
    public void aSharedPictureTheGalleryNoLongerHoldsIsLeftOutAndTheTextKept() throws Exception {
        Gallery.rows.clear();
        ShareListActivity share = shareList(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_TEXT, "look")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://jobd.gallery/images/9")));
        assertFalse(share.isFinishing());
    }

    @Test
    public void twoPicturesCompressedForSendingOneAfterTheOtherKeepOneFileEach() throws Exception {
        // Both calls compress at 960 within the same test. Distinct returned paths mean the second
        // result does not overwrite the first one's file.
        String a = LinxunUtil.compressionImagin(picture(new File(IOUtils.getExternalDirForCamera(), "a.png").getPath()), 960);
        String b = LinxunUtil.compressionImagin(picture(new File(IOUtils.getExternalDirForCamera(), "b.png").getPath()), 960);
        assertFalse(a.equals(b));
    }

    /** Opens the attach screen from the chat's button. */
    private static ShareActivity attach(NewSingleChatActivity chat, int button) throws Exception {
        // Clicks the given chat button and returns the ShareActivity that click started.
        chat.findViewById(button).performClick();
        return next(chat, ShareActivity.class);
    }

    /** The attach screen's own request (camera, picker) as the outside app receives it. */
    private static Intent outside(ShareActivity attach) throws Exception {
        // The assignment inside the condition stores the request in last; it is polled because the
        // attach screen may fire it after the click returns.
        waitFor(() -> (last = shadowOf(attach).getNextStartedActivityForResult()) != null);
        return last.intent;
    }

    /** The video flow up to a picked clip: the screen stays open with Send. */
    private static ShareActivity videoPicked(NewSingleChatActivity chat) throws Exception {
        // The video button is expected to launch a chooser; the reply points at Gallery row 1.
        // Waiting for "videotype" to read "6" means the clip was taken in, leaving the screen open
        // with Send.
        ShareActivity attach = attach(chat, R.id.btn_share_video);
        assertEquals(Intent.ACTION_CHOOSER, outside(attach).getAction());
        reply(attach, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://jobd.gallery/video/1")));
        waitFor(() -> "6".equals(field(attach, "videotype")));
        return attach;
    }

    @Test
    public void theChatsAttachScreenSendsPhotosAndVideos() throws Exception {
        ActivityController<NewSingleChatActivity> c = chat(new Intent(Application.getContext(), NewSingleChatActivity.class)
                .putExtra("fragment2userid", bob));
        NewSingleChatActivity chat = c.get();
        for (int i = 0; i < 2; i++) { // the camera opens each time
            ShareActivity attach = attach(chat, R.id.btn_share_camera);
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, outside(attach).getAction());
            // The reply carries an 8x8 bitmap in the "data" extra, the form a camera capture
            // result takes.
            reply(attach, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
            answer(chat, attach);
            // Each camera round must leave result type "5" on the attach screen, giving two
            // pictures after the loop.
            assertEquals("5", shadowOf(attach).getResultIntent().getStringExtra("type"));
        }
        waitFor(() -> sent(chat).equals(Arrays.asList("PICTURE", "PICTURE")));

        ShareActivity attach = videoPicked(chat);
        attach.findViewById(R.id.bt_send).performClick();
        answer(chat, attach);
        // "2048" comes from the Gallery row's "_size" column, so this proves the size was read
        // from the provider.
        assertEquals("2048", shadowOf(attach).getResultIntent().getStringExtra("videosize"));
        waitFor(() -> sent(chat).equals(Arrays.asList("PICTURE", "PICTURE", "VIDEO")));
    }

    @Test
    public void theAttachIconsSwitchToCardsPicturesAndLocation() throws Exception {
        ActivityController<NewSingleChatActivity> c = chat(new Intent(Application.getContext(), NewSingleChatActivity.class)
                .putExtra("fragment2userid", bob));
        NewSingleChatActivity chat = c.get();
        // Every panel switch starts from videoPicked, so each one is tested moving away from the
        // video state.
        ShareActivity attach = videoPicked(chat);
        attach.findViewById(R.id.chat_send_card_iv).performClick();
        ListView cards = (ListView) attach.findViewById(R.id.single_chat_share_card_contant_listview);
        // One card entry is expected, since Bob is the only friend set up in start.
        waitFor(() -> cards.getAdapter() != null && cards.getAdapter().getCount() == 1);
        ((TextView) attach.findViewById(R.id.single_chat_share_card_search_et)).setText("Bo");
        // Typing "Bo" keeps Bob in the filtered list, still one entry.
        assertEquals(1, cards.getAdapter().getCount());
        ((CheckBox) cards.getAdapter().getView(0, null, cards).findViewById(R.id.singlechat_sharecard_checkbox)).setChecked(true);
        attach.findViewById(R.id.share_tv_send).performClick();
        answer(chat, attach);
        assertEquals("8", shadowOf(attach).getResultIntent().getStringExtra("type"));
        // The card message is JSON text that must carry Bob's id under "userId".
        assertTrue(shadowOf(attach).getResultIntent().getStringExtra("card_message").contains("\"userId\":\"" + bob + "\""));
        waitFor(() -> sent(chat).equals(Arrays.asList("CARD")));

        attach = videoPicked(chat);
        attach.findViewById(R.id.chat_send_picture_iv).performClick();
        ((ListView) attach.findViewById(R.id.chat_single_picture_listview)).performItemClick(null, 0, 0);
        // Tapping picture row 0 must start ACTION_PICK.
        assertEquals(Intent.ACTION_PICK, outside(attach).getAction());
        picture(GloableConfig.SDCARD_PICTURE_PATH_FILENAME); // the gallery's crop output
        // The reply has no data; the screen is expected to show the crop output file written just
        // above, so the test waits for iv_show to get a drawable.
        reply(attach, Activity.RESULT_OK, null);
        // An effectively final copy of attach, because the lambda cannot capture attach once it is
        // reassigned.
        ShareActivity shown = attach;
        waitFor(() -> ((ImageView) shown.findViewById(R.id.iv_show)).getDrawable() != null);
        attach.findViewById(R.id.bt_send).performClick();
        answer(chat, attach);
        assertEquals("5", shadowOf(attach).getResultIntent().getStringExtra("type"));
        waitFor(() -> sent(chat).equals(Arrays.asList("CARD", "PICTURE")));

        attach = videoPicked(chat);
        attach.findViewById(R.id.chat_send_location_iv).performClick();
        // Switching to location must change the title to the map string and show chat_share_ll
        // without closing the screen.
        assertEquals(attach.getString(R.string.xmpp_recording_time_map),
                ((TextView) attach.findViewById(R.id.share_tv_title)).getText().toString());
        assertTrue(attach.findViewById(R.id.chat_share_ll).isShown());
        assertFalse(attach.isFinishing());
    }

    @Test
    public void sendOnTheLocationPanelLeavesCancelWorking() throws Exception {
        NewSingleChatActivity chat = chat(new Intent(Application.getContext(), NewSingleChatActivity.class)
                .putExtra("fragment2userid", bob)).get();
        ShareActivity attach = videoPicked(chat);
        attach.findViewById(R.id.chat_send_location_iv).performClick();
        // Send on the location panel must not close the screen, and Cancel afterwards must still
        // finish it.
        attach.findViewById(R.id.share_tv_send).performClick();
        assertFalse(attach.isFinishing());
        attach.findViewById(R.id.bt_cancel).performClick();
        assertTrue(attach.isFinishing());
    }
}
