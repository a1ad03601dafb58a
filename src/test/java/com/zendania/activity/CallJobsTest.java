/*
 * Runs call scenarios on an app that ChatFlow has started logged in, with Bob made a friend in
 * setUp. The test drives the SIP core from MOTTManager.getLc() from the far side (answering,
 * hanging up, reporting busy, ringing in) while clicking the call screens, and each scenario ends
 * by waiting for the call record that becomes the last item of Bob's conversation. The final test
 * covers notifications for a chat message and a friend request, and the stored community notice
 * for a liked feed. ChatFlow.stop runs after every test.
 */
package com.zendania.activity;

import static com.zendania.StartApp.waitFor;
import static com.zendania.activity.ChatFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zendania.StartApp;
import com.zendania.api.MOTTManager;
import com.zendania.dataprovider.MsgType;
import com.zendania.dataprovider.storage.db.dao.DaoFactory;
import com.zendania.securecall.R;
import com.zendania.uicompoent.view.customwidget.XListView;
import com.zendania.util.UserInfoUtil;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

/** Calls from the program's start, each leaving its record in the chat, and the app's notifications. */
@RunWith(RobolectricTestRunner.class)
public class CallJobsTest {

    /**
     * Made fresh by setUp for each test, so every test starts with its own conversation.
     */
    private String bob;
    /**
     * The same core the app uses, so far-side actions and settings made on it (network
     * reachability, mute, speaker) are what the app's screens see.
     */
    private LinphoneCore lc;

    @Before
    public void setUp() throws Exception {
        // The call screens' ringing circles never stop; frames run only as the test's clock moves.
        ShadowChoreographer.setPaused(true);
        start();
        bob = friend("Bob");
        lc = MOTTManager.getLc();
    }

    @After
    public void tearDown() throws Exception {
        stop();
    }

    /** The call screen as the recent-chats row's call button opens it (a message from Bob made the row). */
    private OutGoingCallActivity callBob() throws Exception {
        XListView list = (XListView) main.findViewById(R.id.chathistory_listview);
        // The recent-chats list gets a row only once a conversation exists, so the first call of a
        // test makes one with a message from Bob, and later calls reuse that row.
        if (chats(list) == 0) {
            text(bob, "call me", "0");
            waitFor(() -> chats(list) == 1);
        }
        // The first conversation row sits just after the list's headers; its call button starts
        // the call screen.
        childAt(list, list.getHeaderViewsCount()).findViewById(R.id.callButton).performClick();
        return follow(OutGoingCallActivity.class);
    }

    private OutGoingCallActivity ringing() throws Exception {
        OutGoingCallActivity screen = callBob();
        // The state check comes first so the name and "calling" status are read while the call is
        // ringing on the far side.
        waitFor(() -> call() != null && call().getState() == LinphoneCall.State.OutgoingProgress);
        assertEquals(Arrays.asList("Bob", screen.getString(R.string.msg_calling)),
                Arrays.asList(text(screen, R.id.user_name), text(screen, R.id.current_statu)));
        return screen;
    }

    private void endsWith(Activity screen, int status, MsgType record) throws Exception {
        // Status text, then the screen finishing, then the stored record: the waits follow the
        // order in which a call's end shows up.
        waitFor(() -> screen.getString(status).equals(text(screen, R.id.current_statu)));
        waitFor(screen::isFinishing);
        waitFor(() -> last(bob).getType() == record);
    }

    @Test
    public void anOutgoingCallConnectsWhenAnsweredMutesUsesTheSpeakerHangsUpAndIsRecorded() throws Exception {
        OutGoingCallActivity screen = ringing();
        lc.answerFromRemote(call());
        // Once answered, the status becomes the encrypted-call label, two line breaks and a
        // running timer whose text starts "00:0".
        waitFor(() -> text(screen, R.id.current_statu).startsWith(screen.getString(R.string.enccall) + "\n\n00:0"));
        // A length over 8 rules out the empty value kept before any encrypted call, so a secret
        // was kept for Bob once the call connected.
        assertTrue(secret(bob).length() > 8);
        screen.findViewById(R.id.mute_btn).performClick();
        screen.findViewById(R.id.speaker_btn).performClick();
        // The first mute click mutes, a second one unmutes; the speaker click turns the speaker on
        // and is not clicked again.
        assertEquals(Arrays.asList(true, true), Arrays.asList(lc.isMicMuted(), lc.isSpeakerEnabled()));
        screen.findViewById(R.id.mute_btn).performClick();
        assertEquals(false, lc.isMicMuted());
        StartApp.settle();
        screen.findViewById(R.id.stop_calling).performClick();
        // Read right after the click, so hanging up finishes the screen before the click returns.
        assertTrue(screen.isFinishing());
        waitFor(() -> last(bob).getType() == MsgType.DIALED_CALL);

        // The chat is opened after the record exists, and the row is found by that record's
        // package id.
        NewSingleChatActivity chat = chat(bob, "Bob").get();
        ListView rows = (ListView) chat.findViewById(R.id.plMessage_list);
        View row = row(rows, last(bob).getPackageId());
        assertEquals(Arrays.<Object>asList(View.VISIBLE, chat.getString(R.string.xmpp_new_chat_dialed_call)),
                Arrays.<Object>asList(row.findViewById(R.id.new_chat_out_call_ll).getVisibility(), text(row, R.id.new_chat_out_call_tv)));
    }

    @Test
    public void aDeclinedBusyOrUnreachableCallSaysSoAndDeclinedIsRecorded() throws Exception {
        OutGoingCallActivity declined = ringing();
        lc.hangUpFromRemote(call());
        endsWith(declined, R.string.msg_user_declined, MsgType.CALL_OUT_DECLINED);
        String declinedId = last(bob).getPackageId();
        XListView chats = (XListView) main.findViewById(R.id.chathistory_listview);
        // In the recent-chats row a declined call's snippet reads as the cancelCall text.
        waitFor(() -> main.getString(R.string.cancelCall).equals(
                text(childAt(chats, chats.getHeaderViewsCount()), R.id.message_snippet)));

        OutGoingCallActivity busy = ringing();
        lc.busyFromRemote(call());
        // Busy shows the busy status but is kept as DIALED_CALL, not a type of its own.
        endsWith(busy, R.string.msg_user_busy, MsgType.DIALED_CALL);

        // With the network unreachable the call never rings, so callBob is used without ringing();
        // the screen ends with the same busy status and record as a busy call.
        lc.setNetworkReachable(false);
        OutGoingCallActivity unreachable = callBob();
        endsWith(unreachable, R.string.msg_user_busy, MsgType.DIALED_CALL);

        ListView rows = (ListView) chat(bob, "Bob").get().findViewById(R.id.plMessage_list);
        // The declined record's id was kept because the busy and unreachable calls have since
        // become the last records; its row still shows the cancelCall text.
        assertEquals(main.getString(R.string.cancelCall), text(row(rows, declinedId), R.id.new_chat_out_call_tv));
    }

    @Test
    public void anIncomingCallRingsIsMissedAnsweredOrDeclinedAndIsRecorded() throws Exception {
        LinphoneCall unanswered = lc.receiveCall(sip(bob), null);
        LXIncomingCallActivity missed = follow(LXIncomingCallActivity.class);
        lc.hangUpFromRemote(unanswered);
        // No message has come from Bob in this test yet, so last(bob) stays null until the
        // missed-call record creates the conversation; the null check keeps the wait from
        // throwing.
        waitFor(() -> missed.isFinishing() && last(bob) != null && last(bob).getType() == MsgType.MISSED_CALL);

        LinphoneCall first = lc.receiveCall(sip(bob), null);
        LXIncomingCallActivity ring = follow(LXIncomingCallActivity.class);
        waitFor(() -> "Bob".equals(text(ring, R.id.userName)));
        // The flag is set while the incoming screen rings; ChatFlow resets it at start and stop.
        assertTrue(UserInfoUtil.IS_CALLING_IN);
        ring.findViewById(R.id.lx_answer).performClick();
        // Answering starts the call screen with call_in set and finishes the ringing screen; the
        // test opens the call screen itself from that intent.
        Intent answered = next(OutGoingCallActivity.class);
        assertTrue(answered.getBooleanExtra("call_in", false) && ring.isFinishing());
        OutGoingCallActivity active = AccountFlow.open(answered);
        // The call is already Connected from the answer click, before the call screen is opened.
        assertEquals(LinphoneCall.State.Connected, first.getState());
        waitFor(() -> text(active, R.id.current_statu).contains("00:0"));
        active.findViewById(R.id.stop_calling).performClick();
        endsWith(active, R.string.msg_calling_over, MsgType.RECEIVED_CALL);

        lc.receiveCall(sip(bob), null);
        LXIncomingCallActivity again = follow(LXIncomingCallActivity.class);
        assertTrue(UserInfoUtil.IS_CALLING_IN);
        // Hanging up from the ringing screen declines the call, which is kept as CALL_IN_DECLINED.
        again.findViewById(R.id.lx_hangup).performClick();
        assertTrue(again.isFinishing());
        waitFor(() -> last(bob).getType() == MsgType.CALL_IN_DECLINED);
    }

    @Test
    public void chatFriendRequestAndCommunityPushesAreNotifiedOrKept() throws Exception {
        text(bob, "ping", "0");
        // Chat messages are notified under id 4; tapping opens the chat with the friend's id and
        // isNotification set, and opening that chat removes the notification.
        waitFor(() -> notification(4) != null);
        Intent tap = shadowOf(notification(4).contentIntent).getSavedIntent();
        assertEquals(Arrays.<Object>asList(NewSingleChatActivity.class.getName(), bob, true),
                Arrays.<Object>asList(tap.getComponent().getClassName(), tap.getStringExtra("fragment2userid"),
                        tap.getBooleanExtra("isNotification", false)));
        AccountFlow.open(tap);
        assertEquals(null, notification(4));

        String eve = user("Eve");
        as(eve, "addFriend", "frdid", me, "sourcefrom", "2", "message", "hi, it's Eve");
        // The chat notification just shown started the app's gap between notifications; resetting
        // it keeps the friend request notification from being held back.
        allowNotify();
        pushes();
        // Friend requests are notified under id 5 and open RequestFriend with which = "recommond".
        waitFor(() -> notification(5) != null);
        Intent requests = shadowOf(notification(5).contentIntent).getSavedIntent();
        assertEquals(Arrays.asList(RequestFriend.class.getName(), "recommond"),
                Arrays.asList(requests.getComponent().getClassName(), requests.getStringExtra("which")));

        String feed = server.backend.postFeed(me, "sunny day");
        as(bob, "likeFeed", "feedid", feed);
        pushes();
        // A like on the user's feed is kept as a community notification whose friend id is the
        // liker; no system notification is checked for it.
        waitFor(() -> DaoFactory.getCommunityNotificationDao().getNotifications(null).size() == 1);
        assertEquals(bob, DaoFactory.getCommunityNotificationDao().getNotifications(null).get(0).getFriendid());
    }
}
