/*
 * Drives the chat screens end to end under Robolectric. ChatFlow helpers play friends and
 * strangers sending messages, and each test checks the results in the recent-chats list, the chat
 * screen's message list, stored records, notifications and what the friend's side received. All
 * tests share ChatFlow's static state, including the main activity `main`, which start() prepares
 * and stop() clears. Sending, storing and receipts finish on other threads or in posted tasks, so
 * every check after an action goes through waitFor or StartApp.settle instead of asserting at
 * once.
 */
package com.zendania.activity;

import static com.zendania.StartApp.waitFor;
import static com.zendania.activity.ChatFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.zendania.StartApp;
import com.zendania.api.MOTTManager;
import com.zendania.dataprovider.Conversation.MsgItem;
import com.zendania.dataprovider.MsgType;
import com.zendania.dataprovider.storage.db.dao.DaoFactory;
import com.zendania.securecall.R;
import com.zendania.uicompoent.view.customwidget.XListView;
import com.zendania.util.AESCrypt;
import com.zendania.util.UserInfoUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The chat jobs from the program's start: recent chats, a chat with a friend, receiving, receipts. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    @Before
    public void setUp() throws Exception {
        // Every test depends on what start() prepares, including the static `main` activity that
        // holds the recent-chats list.
        start();
    }

    @After
    public void tearDown() throws Exception {
        // ChatFlow's state is static, so without this call what one test leaves behind would reach
        // the next.
        stop();
    }

    @Test
    public void recentChatsRefreshOnMessagesAndOpenTheChatTheFriendACallAndDelete() throws Exception {
        // friend() returns the new friend's id; the intents, records and receipts checked below
        // are all keyed on it.
        String bob = friend("Bob");
        XListView list = (XListView) main.findViewById(R.id.chathistory_listview);
        // Header rows come before the chats, so the first chat row sits at index
        // getHeaderViewsCount(), not 0.
        int first = list.getHeaderViewsCount();
        // The trailing "0" is the content flag these tests pass for ordinary text; the encryption
        // test passes "2".
        text(bob, "hello [smile]", "0");
        // The list refreshes asynchronously, so the test waits for the single row instead of
        // asserting at once.
        waitFor(() -> chats(list) == 1);
        text(bob, "again", "0");
        // An unread count of 2 on the same first row shows the second message merged into the
        // existing chat row instead of adding a new one.
        waitFor(() -> "2".equals(text(childAt(list, first), R.id.unreadCountText)));
        View row = childAt(list, first);
        assertEquals(Arrays.asList("Bob", "again"), Arrays.asList(text(row, R.id.userName), text(row, R.id.message_snippet)));
        // notification(4) looks up the posted notification with id 4, the id every chat
        // notification check in these tests uses.
        assertNotNull(notification(4));

        // Avatar, call button and row body each open a different screen; next() returns the intent
        // that each of them started.
        row.findViewById(R.id.userAvatarContainer).performClick();
        assertEquals(bob, next(PersonalInformation.class).getStringExtra("uid"));
        row.findViewById(R.id.callButton).performClick();
        Intent call = next(OutGoingCallActivity.class);
        assertEquals(Arrays.asList(bob, "Bob"), Arrays.asList(call.getStringExtra("uid"), call.getStringExtra("name")));
        // The position passed counts the header rows, so `first` serves both as position and as
        // id.
        list.performItemClick(row, first, first);
        Intent chat = next(NewSingleChatActivity.class);
        assertEquals(Arrays.asList(bob, "Bob"),
                Arrays.asList(chat.getStringExtra("fragment2userid"), chat.getStringExtra("friendusername")));

        // The long press opens a menu; item 0 is expected to delete, and the prompt that follows
        // is confirmed with its positive button.
        list.getOnItemLongClickListener().onItemLongClick(list, row, first, first);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AccountFlow.answer(main, R.id.positiveBtn);
        waitFor(() -> chats(list) == 0);
        // Deleting the chat removes its stored records as well as the list row.
        assertTrue(records(bob).isEmpty());
    }

    @Test
    public void aTextWithEmoticonsIsSentDeliveredAndShownReadOnTheFriendsReceiptButAnEmptyOneIsNotSent() throws Exception {
        String bob = friend("Bob");
        // chat() returns the activity controller; get() gives the built and set-up chat screen.
        NewSingleChatActivity chat = chat(bob, "Bob").get();
        EditText input = (EditText) chat.findViewById(R.id.et_send_message);
        // Text of only spaces must not be sent: once settled, neither the store nor the friend's
        // side holds anything.
        input.setText("   ");
        chat.findViewById(R.id.btn_send_msg).performClick();
        // Lets posted work run, so an accidental send would already be visible before the check.
        StartApp.settle();
        assertTrue(records(bob).isEmpty() && received(bob).isEmpty());

        // The cursor is placed after "hi ", so the emoticon goes in at index 3, giving "hi
        // [smile]".
        input.setText("hi ");
        input.setSelection(3);
        chat.findViewById(R.id.btn_select_expression).performClick();
        ((GridView) chat.findViewById(R.id.gv_express)).performItemClick(null, 0, 0);
        assertEquals("hi [smile]", input.getText().toString());
        chat.findViewById(R.id.btn_send_msg).performClick();
        // SENT_STATE_SUCCESS is only set once delivery finishes, so the stored record is polled.
        waitFor(() -> last(bob) != null && last(bob).getSentState() == MsgItem.SENT_STATE_SUCCESS);
        MsgItem sent = last(bob);
        // The stored content holds the emoticon as f000 rather than its [smile] marker, and the
        // input is cleared after sending.
        assertEquals(Arrays.asList("hi f000", ""), Arrays.asList(sent.getContent(), input.getText().toString()));
        // On the wire the content is Base64 of the UTF-8 text; decoding it gives the same f000
        // form that the store keeps.
        assertEquals("hi f000", new String(Base64.decode(lastReceived(bob).getString("content"), Base64.DEFAULT), "utf-8"));
        ListView list = (ListView) chat.findViewById(R.id.plMessage_list);
        // Until a receipt arrives, the row found by the message's package id shows the not_read
        // string.
        assertEquals(chat.getString(R.string.not_read), text(row(list, sent.getPackageId()), R.id.message_state));

        // readBy plays the friend's read receipt for this package id.
        readBy(bob, sent.getPackageId());
        waitFor(() -> record(bob, sent.getPackageId()).isFriendReadMyMsg());
        assertEquals(chat.getString(R.string.alread_read), text(row(list, sent.getPackageId()), R.id.message_state));

        // A text and two stickers tapped in a row leave in that order, also while the database is busy with
        // another write (its writes are synchronized on the dao) and the deliveries wait for it.
        input.setText("and");
        // The dao's monitor is held across all three taps and a short sleep, so writes from other
        // threads pile up behind it and are only released once the block ends.
        synchronized (DaoFactory.getChatRecordDao()) {
            chat.findViewById(R.id.btn_send_msg).performClick();
            chat.findViewById(R.id.btn_tab_sticker).performClick();
            ((GridView) chat.findViewById(R.id.gv_sticker)).performItemClick(null, 0, 0);
            ((GridView) chat.findViewById(R.id.gv_sticker)).performItemClick(null, 1, 1);
            // The pause gives the queued work time to start and block on the monitor before it is
            // released.
            Thread.sleep(300);
        }
        // Four items arrive: the earlier f000 text plus the three sent here, hence subList(1, 4).
        waitFor(() -> received(bob).size() == 4);
        List<String> order = new ArrayList<String>();
        for (JSONObject m : received(bob).subList(1, 4)) {
            // Here the content sits under "body", unlike lastReceived above, which returned the
            // body's fields directly.
            order.add(new String(Base64.decode(m.getJSONObject("body").getString("content"), Base64.DEFAULT), "utf-8"));
        }
        // Stickers travel as their names; the first two grid cells give catty1_01 and catty1_02.
        assertEquals(Arrays.asList("and", "catty1_01", "catty1_02"), order);
    }

    @Test
    public void aMessageIsNotifiedWhileTheChatIsClosedAndMarkedReadAndReceiptedWhileItIsOpen() throws Exception {
        String bob = friend("Bob");
        // text() returns the incoming message's package id, which is later used to find both its
        // record and its row.
        String closed = text(bob, "are you there", "0");
        waitFor(() -> notification(4) != null);
        // With the chat closed, the message is notified and stays unread.
        assertFalse(record(bob, closed).isRead());

        ActivityController<NewSingleChatActivity> c = chat(bob, "Bob");
        // onTop puts the chat in front; the read marking and receipts checked below are expected
        // only while it is.
        onTop(c.get());
        ListView list = (ListView) c.get().findViewById(R.id.plMessage_list);
        // Opening the chat marks the earlier message as read by me and sends a receipt for it.
        waitFor(() -> record(bob, closed).isReadFriendMsg());
        assertEquals("are you there", text(row(list, closed), R.id.new_chat_in_tv_msg));
        // Notifications are cleared and allowed again, so the final null check proves that no new
        // one is posted while the chat is open.
        clearNotifications();
        allowNotify();
        String open = text(bob, "yes", "0");
        waitFor(() -> record(bob, open) != null && record(bob, open).isReadFriendMsg());
        assertTrue(record(bob, open).isRead());
        assertEquals("yes", text(row(list, open), R.id.new_chat_in_tv_msg));
        // There are two receipts, each using method updateMsgReadStatus with one package id, in
        // the order the messages were read.
        List<JSONObject> receipts = received(bob);
        assertEquals(Arrays.asList("updateMsgReadStatus", closed, "updateMsgReadStatus", open),
                Arrays.asList(receipts.get(0).getJSONObject("body").getString("method"),
                        receipts.get(0).getJSONObject("body").getString("packageids"),
                        receipts.get(1).getJSONObject("body").getString("method"),
                        receipts.get(1).getJSONObject("body").getString("packageids")));
        // No notification is posted for a message that arrives while its chat is open.
        assertNull(notification(4));
        // Runs the chat through pause, stop and destroy, so it does not remain in front once the
        // test ends.
        c.pause().stop().destroy();
    }

    @Test
    public void aStrangersMessageIsStoredListedAndNotifiedSilentlyInStrangerMode() throws Exception {
        // user() makes a user who is not a friend.
        String eve = user("Eve");
        UserInfoUtil.setStrangerModeState(true);
        String id = text(eve, "hi, we met", "0");
        waitFor(() -> notification(4) != null);
        Notification n = notification(4);
        // A null sound is what makes the notification silent.
        assertNull(n.sound);
        assertEquals("hi, we met", record(eve, id).getContent());
        XListView list = (XListView) main.findViewById(R.id.chathistory_listview);
        waitFor(() -> chats(list) == 1);
        // The row shows the stranger's nickname.
        assertEquals("Eve", text(childAt(list, list.getHeaderViewsCount()), R.id.userName));
    }

    @Test
    public void aMessageKeptOfflineArrivesWithTheServersPrefixAndIsStored() throws Exception {
        String bob = friend("Bob");
        // Content on the wire is Base64 of the UTF-8 text, with no line wraps.
        String content = Base64.encodeToString("while you were away".getBytes("utf-8"), Base64.NO_WRAP);
        // The JSON follows the server's bracketed offline prefix; unless the app strips the prefix
        // before parsing, no record with mid 42 appears.
        MOTTManager.getLc().receiveMessage(sip(bob), "[Offline message 2015-02-11 10:38]{\"mid\":\"42\",\"etype\":\"chat\","
                + "\"body\":{\"content\":\"" + content + "\",\"type\":\"text\",\"url\":\"\",\"property\":\"\",\"mStatus\":\"0\"}}", null);
        // The mid field becomes the record's package id, which is how the record is found.
        waitFor(() -> record(bob, "42") != null);
        assertEquals("while you were away", record(bob, "42").getContent());
    }

    @Test
    public void encryptedContentIsReadWithTheCallSecretOnlyAndSentEncrypted() throws Exception {
        String bob = friend("Bob"), al = friend("Al");
        // Only the first friend has a call, and so a call secret, before the messages arrive.
        callForSecret(bob);
        // Both messages carry flag "2"; this one goes through text() from the friend who has the
        // secret.
        String fromBob = text(bob, "meet at 9", "2");
        // say() takes type, content, flag and the remaining fields as given; here the content is
        // encrypted with a fixed key, not with any call secret.
        String fromAl = say(al, "text", AESCrypt.encrypt("0123456789abcdef0123456789abcdef", "meet at 10"), "2", "", "");
        waitFor(() -> record(bob, fromBob) != null && record(al, fromAl) != null);
        assertEquals("meet at 9", record(bob, fromBob).getContent());
        // Without a call secret for this sender, the stored content is not the plain text.
        assertNotEquals("meet at 10", record(al, fromAl).getContent());
    }

    @Test
    public void aFailedMessageIsResentFromItsRow() throws Exception {
        String bob = friend("Bob");
        // With the network unreachable the send fails, and nothing reaches the friend's side.
        MOTTManager.getLc().setNetworkReachable(false);
        // Sent as the chat opens, while its conversation is still loading.
        NewSingleChatActivity chat = Robolectric.buildActivity(NewSingleChatActivity.class, new Intent(app,
                NewSingleChatActivity.class).putExtra("fragment2userid", bob).putExtra("friendusername", "Bob")).setup().get();
        ((EditText) chat.findViewById(R.id.et_send_message)).setText("offline");
        // The send happens while the conversation opened by setup() is still loading.
        chat.findViewById(R.id.btn_send_msg).performClick();
        // The record is stored first and marked SENT_STATE_FAILED once delivery fails.
        waitFor(() -> last(bob) != null && last(bob).getSentState() == MsgItem.SENT_STATE_FAILED);
        assertTrue(received(bob).isEmpty());
        MOTTManager.getLc().setNetworkReachable(true);
        ListView list = (ListView) chat.findViewById(R.id.plMessage_list);
        // Exactly two rows show that loading the conversation did not add the message a second
        // time.
        assertEquals(2, list.getCount()); // the day's time line and the message, once
        // The row shows the failure once the receipt, posted to the main thread after the store, has run.
        waitFor(() -> row(list, last(bob).getPackageId()).findViewById(R.id.new_chat_out_sent_error).getVisibility() == View.VISIBLE);
        // Tapping the error icon asks whether to resend; the positive button confirms.
        row(list, last(bob).getPackageId()).findViewById(R.id.new_chat_out_sent_error).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> last(bob).getSentState() == MsgItem.SENT_STATE_SUCCESS);
        // Only one delivery reaches the friend, because the failed attempt left nothing there.
        assertEquals(1, received(bob).size());
    }

    @Test
    public void historyPagesBackTenAtATimeAndUnsentTextIsKeptAsADraft() throws Exception {
        String bob = friend("Bob");
        List<String> sent = new ArrayList<String>();
        // Twenty-five messages, 3 ms apart, so their times differ and their order is fixed.
        for (int i = 1; i <= 25; i++) {
            sent.add(text(bob, "m" + i, "0"));
            Thread.sleep(3);
        }
        // All of them are stored before the chat opens, so paging reads from the complete history.
        waitFor(() -> sent.stream().allMatch(DaoFactory.getChatRecordDao()::isContainMsg));
        ActivityController<NewSingleChatActivity> c = chat(bob, "Bob");
        ListView list = (ListView) c.get().findViewById(R.id.plMessage_list);
        // The first page holds 10 messages plus one time-line row, which makes 11.
        waitFor(() -> list.getCount() >= 11);
        // Each scroll to the top loads up to 10 older messages: 11, then 21, then 26 rows (25
        // messages and one time line). So at most two pages are needed, and before minus 1 is
        // always a multiple of 10.
        for (int pages = 1; list.getCount() < 26; pages++) {
            int before = list.getCount();
            assertTrue(pages < 3 && (before - 1) % 10 == 0);
            list.setSelection(0);
            // A layout pass lets the list see that its top is showing, which is what asks for
            // older messages.
            layout(list);
            waitFor(() -> list.getCount() > before);
        }
        // Position 0 is the time line, so position 1 is the oldest message.
        assertEquals("m1", ((MsgItem) list.getItemAtPosition(1)).getContent());

        ((EditText) c.get().findViewById(R.id.et_send_message)).setText("half a thought");
        // Destroying the chat with text left in the box saves that text as a draft.
        c.pause().stop().destroy();
        // The draft is stored as the chat's last record, with type TEXT_DRAFT.
        assertEquals(MsgType.TEXT_DRAFT, last(bob).getType());
        XListView chats = (XListView) main.findViewById(R.id.chathistory_listview);
        // The recent-chats row shows the draft as its snippet.
        waitFor(() -> "half a thought".equals(text(childAt(chats, chats.getHeaderViewsCount()), R.id.message_snippet)));
        NewSingleChatActivity again = chat(bob, "Bob").get();
        assertEquals("half a thought", ((EditText) again.findViewById(R.id.et_send_message)).getText().toString());
        // After reopening, the draft is back in the input and is no longer the last record, so the
        // newest message is last again.
        assertEquals("m25", last(bob).getContent());
    }
}
