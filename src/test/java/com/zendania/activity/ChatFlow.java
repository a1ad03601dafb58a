/*
 * Shared static helpers for the chat and call tests. start boots the app logged in and records the
 * main screen, context, StubServer and the app's user id; most helpers read those statics, so
 * start must run first and stop after every test. Other users act through ServerInterface calls
 * made with their own sessions (user, as, friend), and their phones' traffic is fed into the app's
 * SIP core (pushes, say, text, readBy, callForSecret). Results are read back from the app's stored
 * records, list rows, notifications and the core's chat history (received).
 */
package com.zendania.activity;

import static com.zendania.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zendania.Application;
import com.zendania.StartApp;
import com.zendania.api.MOTTManager;
import com.zendania.dataprovider.Conversation;
import com.zendania.dataprovider.Conversation.MsgItem;
import com.zendania.dataprovider.MsgReadStatusResult;
import com.zendania.dataprovider.RequestParams;
import com.zendania.dataprovider.ResponseResult;
import com.zendania.dataprovider.storage.db.dao.DaoFactory;
import com.zendania.dataprovider.xmpp.android.VICMessageNotification;
import com.zendania.network.ServerInterface;
import com.zendania.securecall.R;
import com.zendania.stubs.StubServer;
import com.zendania.uicompoent.view.customwidget.XListView;
import com.zendania.util.AESCrypt;
import com.zendania.util.UserInfoUtil;
import com.zendania.util.XmlUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneChatMessage;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays the platform, the server and the other users for the chat and call tests: the app runs from
 * its start, logged in; friends are users registered on the stand-in server whose phones send SIP
 * messages and calls to the app through the SIP stand-in, and read what the app sent them there.
 */
final class ChatFlow {

    /**
     * Set by start; app, main and me stay from one test to the next until start sets them again.
     */
    static Context app;
    static StubServer server;
    static WhisperMainActivity main;
    static String me;
    /**
     * Last message id handed out, kept so ids keep rising even when two messages are made in the
     * same millisecond.
     */
    private static long lastMid;

    /** The app from its start, logged in, on its main screen. */
    static void start() throws Exception {
        UserInfoUtil.IS_CALLING_IN = false; // a new process: no call is ringing
        // The start's log goes into a buffer that is never read.
        List<Activity> screens = StartApp.run(true, new PrintStream(new ByteArrayOutputStream()));
        main = (WhisperMainActivity) screens.get(screens.size() - 1);
        app = RuntimeEnvironment.getApplication();
        server = StubServer.start();
        me = UserInfoUtil.getUserId(app);
        // Drops the screen starts made while booting, so follow and next see only starts the test
        // causes.
        AccountFlow.drain();
        // The first notification in the test is not held back by one from an earlier test.
        allowNotify();
    }

    /** The services go as the platform ends the app; the statics a new process starts with are restored. */
    static void stop() throws Exception {
        StartApp.stop();
        allowNotify();
        UserInfoUtil.IS_CALLING_IN = false;
    }

    /** A fresh start: the app's 5 s gap between notifications, kept in a static, starts over. */
    static void allowNotify() throws Exception {
        Field time = VICMessageNotification.class.getDeclaredField("NOTIFICATION_TIME");
        time.setAccessible(true);
        // NOTIFICATION_TIME is a private static, so it is written through reflection; null as the
        // target is allowed because the field is static.
        time.setLong(null, 0L);
    }

    /** A user registered and logged in on its own phone; returns its id. */
    static String user(String nickname) throws Exception {
        // "557" plus up to seven digits from the nanosecond clock, so each new user registers with
        // its own number.
        String tel = "557" + System.nanoTime() % 10000000;
        // The user's login below uses the same number and "pw".
        String id = StubServer.start().backend.register("1", tel, "pw", nickname);
        RequestParams p = new RequestParams(Application.getContext());
        p.put("account", tel);
        p.put("password", "pw");
        // The imei is derived from the user id, so every user logs in as a different phone.
        p.put("imei", "phone-" + id);
        new ServerInterface().request("login", p);
        return id;
    }

    /** An api called by a user from its own phone. */
    static ResponseResult as(String uid, String api, String... kv) throws Exception {
        RequestParams p = new RequestParams(Application.getContext());
        p.put("userid", uid);
        p.put("uid", uid);
        // userid and uid both carry the caller's id, and the session key is the one the backend
        // holds for that user, so the call is made as that user rather than as the app's.
        p.put("sessionkey", StubServer.start().backend.session(uid));
        // kv holds name/value pairs, e.g. ("frdid", id, "sourcefrom", "2") adds two parameters; an
        // odd count throws ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < kv.length; i += 2) {
            p.put(kv[i], kv[i + 1]);
        }
        return new ServerInterface().request(api, p);
    }

    /** A friend: the app's user asked, the user accepted on its phone, the app learns it from the server's push. */
    static String friend(String nickname) throws Exception {
        final String id = user(nickname);
        as(me, "addFriend", "frdid", id, "sourcefrom", "2");
        // Both sides ask through the server: the app's user first, then the new user accepting,
        // and the app only learns of it from the pushes handed over next.
        as(id, "addFriend", "frdid", me, "sourcefrom", "2");
        pushes();
        waitFor(() -> DaoFactory.getFriendDao().getFriendInfo(id) != null);
        return id;
    }

    /** Hands the pushes the server queued for the app's user to the SIP core, as they arrive over SIP. */
    static void pushes() throws Exception {
        for (String text : server.backend.takePushes(me)) {
            // Every push is delivered as a SIP message from the 10000 account on the app's SIP
            // domain.
            MOTTManager.getLc().receiveMessage("sip:10000@" + UserInfoUtil.getSipDomain(app), text, null);
        }
        StartApp.settle();
    }

    static String sip(String uid) {
        return "sip:" + uid + "@" + UserInfoUtil.getSipDomain(app);
    }

    /** A chat message the user's phone sends to the app's user; returns its package id. */
    static String say(String from, String type, String content, String state, String url, String property) {
        // The id is the larger of the previous id plus one and the clock: previous 1000 at clock
        // 1000 gives 1001, and at clock 1500 gives 1500.
        String mid = String.valueOf(lastMid = Math.max(lastMid + 1, System.currentTimeMillis()));
        JsonObject body = new JsonObject();
        body.addProperty("content", content);
        body.addProperty("type", type);
        body.addProperty("url", url);
        body.addProperty("property", property);
        body.addProperty("mStatus", state);
        JsonObject envelope = new JsonObject();
        envelope.addProperty("mid", mid);
        envelope.addProperty("etype", "chat");
        envelope.add("body", body);
        // The message is an envelope with mid, etype "chat" and the body, delivered as if sent
        // from the user's SIP address.
        MOTTManager.getLc().receiveMessage(sip(from), envelope.toString(), null);
        return mid;
    }

    /** A text as the user's phone encodes it: Base64, or AES with the peers' call secret for encrypted states. */
    static String text(String from, String text, String state) throws Exception {
        // States "2" and "3" are encrypted, so they need a secret kept by callForSecret first; all
        // others are sent as UTF-8 Base64 on one line.
        boolean enc = "2".equals(state) || "3".equals(state);
        return say(from, "text", enc ? AESCrypt.encrypt(secret(from), text)
                : Base64.encodeToString(text.getBytes("utf-8"), Base64.NO_WRAP), state, "", "");
    }

    /** The secret ZRTP kept with the peer, "" before any encrypted call. */
    static String secret(String peer) throws Exception {
        return XmlUtil.getXmlUtil().readsecret(peer);
    }

    /** An encrypted call to the peer that the peer answers and the app's user hangs up: both keep a secret. */
    static void callForSecret(final String peer) throws Exception {
        // The address carries the ":443" suffix, the same form received() uses to read the peer's
        // chat room.
        MOTTManager.getInstance().newOutgoingCall(sip(peer) + ":443", "", null, true);
        StartApp.settle();
        MOTTManager.getLc().answerFromRemote(call());
        // Polls until a secret longer than 8 characters is kept for the peer, the same check
        // CallJobsTest makes after a connect.
        waitFor(() -> secret(peer).length() > 8);
        MOTTManager.getInstance().terminateCall();
        StartApp.settle();
    }

    /** The messages that reached the peer's phone over SIP, as JSON. */
    static List<JSONObject> received(String peer) throws Exception {
        List<JSONObject> out = new ArrayList<JSONObject>();
        // Every message in the peer's chat room must be JSON text; anything else throws
        // JSONException.
        for (LinphoneChatMessage m : MOTTManager.getLc().getOrCreateChatRoom(sip(peer) + ":443").getHistory()) {
            out.add(new JSONObject(m.getText()));
        }
        return out;
    }

    /** The body of the last message that reached the peer. */
    static JSONObject lastReceived(String peer) throws Exception {
        List<JSONObject> all = received(peer);
        // Throws on an empty list, so a check through this helper also fails if nothing was sent.
        return all.get(all.size() - 1).getJSONObject("body");
    }

    /** The conversation's stored records, oldest first (the latest page). */
    static List<MsgItem> records(String friend) {
        long id = DaoFactory.getChatRecordDao().getConversationIdByFriendId(friend);
        // A negative id means no conversation yet, and an empty list comes back then instead of
        // null, so callers can loop over the result.
        Conversation c = id < 0 ? null : DaoFactory.getChatRecordDao().getConversation(id);
        return c == null ? new ArrayList<MsgItem>() : c.getMsgItems();
    }

    static MsgItem record(String friend, String packageId) {
        for (MsgItem item : records(friend)) {
            if (packageId.equals(item.getPackageId())) {
                return item;
            }
        }
        return null;
    }

    static MsgItem last(String friend) {
        List<MsgItem> all = records(friend);
        // Null when the conversation has no records, which callers that wait for a first record
        // must check.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /** The far end's read receipt: what the friend's phone sends once the messages are shown there. */
    static void readBy(String friend, String... packageIds) {
        MsgReadStatusResult r = new MsgReadStatusResult();
        r.setMethod("updateMsgReadStatus");
        r.setPackageids(MsgReadStatusResult.toString(Arrays.asList(packageIds)));
        // The envelope has an empty mid and etype "normal", and its body is whatever
        // MsgReadStatusResult's toString gives.
        MOTTManager.getLc().receiveMessage(sip(friend), "{\"mid\":\"\",\"etype\":\"normal\",\"body\":" + r + "}", null);
    }

    static View childAt(ListView list, int position) {
        layout(list);
        // getChildAt counts only laid-out children, so the adapter position is shifted by the
        // first visible one: position 1 with first visible 0 is child 1.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static int chats(XListView list) {
        // getCount includes header and footer views, so they are subtracted to count conversations
        // only.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The chat as the recent-chats row and the notification open it. */
    static ActivityController<NewSingleChatActivity> chat(String friend, String name) throws Exception {
        ActivityController<NewSingleChatActivity> c = Robolectric.buildActivity(NewSingleChatActivity.class,
                new Intent(app, NewSingleChatActivity.class).putExtra("fragment2userid", friend)
                        .putExtra("friendusername", name)).setup();
        // The chat fills in its list after setup, so the test waits for it, then settles the work
        // still posted.
        waitFor(() -> c.get().findViewById(R.id.plMessage_list) != null);
        StartApp.settle();
        return c;
    }

    /** The row view showing the list item with that package id (laid out tall enough to show all). */
    static View row(ListView list, String packageId) {
        layout(list);
        // Only rows that were laid out are searched; each child's adapter position is the first
        // visible position plus its index.
        for (int i = 0; i < list.getChildCount(); i++) {
            Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
            if (item instanceof MsgItem && packageId.equals(((MsgItem) item).getPackageId())) {
                return list.getChildAt(i);
            }
        }
        // Failing with the package id names the missing message instead of returning null.
        throw new AssertionError(packageId + " has no row");
    }

    static void layout(View v) {
        // Exactly 800 wide and at most 20000 tall, so the list creates rows for as many items as
        // fit in that height.
        v.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, 800, 20000);
    }

    static String text(Activity a, int id) {
        // Searching from the decor view finds ids anywhere in the window.
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The platform's part: the screen is the top of the app's task, the one the user sees. */
    static void onTop(Activity screen) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = screen.getComponentName();
        // The shadow's task list becomes what the app sees when it asks which screen is on top.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
    }

    static Notification notification(int id) {
        // Null when nothing is currently posted under that id.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    static void clearNotifications() {
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    /**
     * The next screen the app starts, of the given class, built and shown. The clock moves first: with
     * frames paused, a pending layout holds back the main thread's posts (the engine's calls) until a frame runs.
     */
    static <T extends Activity> T follow(Class<T> type) throws Exception {
        // Settling first matters because with frames paused the start the test is waiting for may
        // not have been recorded yet.
        StartApp.settle();
        return AccountFlow.follow(type);
    }

    static Intent next(Class<?> type) throws Exception {
        Intent intent = AccountFlow.next();
        // The class is checked but the screen is not built, so the test can read the intent or
        // open it itself.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static LinphoneCall call() {
        // Null when no call is in progress.
        return MOTTManager.getLc().getCurrentCall();
    }
}
