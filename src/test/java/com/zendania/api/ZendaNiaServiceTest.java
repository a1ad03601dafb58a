package com.zendania.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.util.Base64;

import com.google.gson.Gson;
import com.zendania.Application;
import com.zendania.activity.LXIncomingCallActivity;
import com.zendania.common.GlobalVar;
import com.zendania.dataprovider.Conversation;
import com.zendania.dataprovider.Conversation.MsgItem;
import com.zendania.dataprovider.FriendResultVO.FriendVO;
import com.zendania.dataprovider.MsgType;
import com.zendania.dataprovider.storage.db.dao.DaoFactory;
import com.zendania.stubs.StubServer;
import com.zendania.util.UserInfoUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCall;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The service's SIP core as the app meets it: messages, receipts and calls handed to the core by the far end. */
@RunWith(RobolectricTestRunner.class)
public class ZendaNiaServiceTest {

    private static final String ME = "30000", FRIEND = "20002", FROM = "sip:20002@sip.example";
    private ServiceController<ZendaNiaService> service;
    private StubServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = Application.getContext();
        server = StubServer.start();
        app.getSharedPreferences("server_address", 0).edit().putString("host", server.address()).commit();
        UserInfoUtil.setUserId(app, ME);
        UserInfoUtil.setLogin(app, true);
        DaoFactory.getFriendDao().addFriends(Arrays.asList(new Gson().fromJson("{\"userid\":\"" + FRIEND
                + "\",\"nickname\":\"Bob\",\"sipDomain\":\"sip.example\",\"relationStatus\":\"11\"}", FriendVO.class)));
        service = Robolectric.buildService(ZendaNiaService.class).create();
        assertTrue(ZendaNiaService.isReady());
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static MsgItem lastRecord() {
        long id = DaoFactory.getChatRecordDao().getConversationIdByFriendId(FRIEND);
        Conversation c = id < 0 ? null : DaoFactory.getChatRecordDao().getConversation(id);
        return c == null || c.getMsgItems().isEmpty() ? null : c.getMsgItems().get(c.getMsgItems().size() - 1);
    }

    @Test
    public void chatFromFriendLandsInHistoryAndNotifies() throws Exception {
        String text = Base64.encodeToString("hello".getBytes("utf-8"), Base64.NO_WRAP);
        MOTTManager.getLc().receiveMessage(FROM, "{\"mid\":\"1400000000009\",\"etype\":\"chat\",\"body\":{\"type\":\"text\","
                + "\"content\":\"" + text + "\",\"url\":\"\",\"property\":\"\",\"mStatus\":\"0\"}}", null);
        waitFor(() -> shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(4) != null);
        MsgItem in = lastRecord();
        assertEquals(Arrays.<Object>asList(MsgType.TEXT, "hello", FRIEND, "1400000000009"),
                Arrays.<Object>asList(in.getType(), in.getContent(), in.getUserId(), in.getPackageId()));
        assertEquals("hello", DaoFactory.getChatRecordDao().getConversationsSummary(-1, null).get(0).getSnippet());
    }

    @Test
    public void receiptMarksSentMessageDelivered() throws Exception {
        MsgItem out = new MsgItem();
        out.setType(MsgType.TEXT);
        out.setContent("hi");
        out.setDate(String.valueOf(System.currentTimeMillis()));
        out.setUserId(ME);
        out.setRecipienttUId(FRIEND);
        out.setPackageId("1400000000010");
        out.setSentState(MsgItem.SENT_STATE_PENDING);
        DaoFactory.getChatRecordDao().insertCharRecord(out);
        MOTTManager.getLc().receiveMessage(FROM, "{\"mid\":\"1400000000011\",\"etype\":\"normal\","
                + "\"body\":{\"method\":\"receipt\",\"content\":\"1400000000010\"}}", null);
        waitFor(() -> lastRecord().getSentState() == MsgItem.SENT_STATE_SUCCESS);
    }

    @Test
    public void incomingCallRingsTheIncomingCallScreen() {
        MOTTManager.getLc().receiveCall(FROM, null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(LXIncomingCallActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(UserInfoUtil.IS_CALLING_IN);
    }

    @Test
    public void declinedOutgoingCallIsWrittenToHistory() throws Exception {
        MOTTManager.getInstance().newOutgoingCall(FROM + ":443", "",
                Collections.singletonMap("app_friend_displayname", "Al"), true);
        LinphoneCall call = MOTTManager.getLc().getCurrentCall();
        assertEquals("Al", call.getCurrentParams().getCustomHeader("app_friend_displayname"));
        MOTTManager.getLc().hangUpFromRemote(call);
        waitFor(() -> lastRecord() != null);
        MsgItem record = lastRecord();
        assertEquals(Arrays.<Object>asList(MsgType.CALL_OUT_DECLINED, "0", ME),
                Arrays.<Object>asList(record.getType(), record.getContent(), record.getUserId()));
    }

    @Test
    public void vipStatusStoresWhatTheServerAnswersAndBroadcasts() throws Exception {
        String uid = server.backend.register("86", "5550177", "pw1", "Me");
        HttpURLConnection login = (HttpURLConnection) new URL("http://" + server.address() + "/QQHApiServer/api/login")
                .openConnection();
        login.setDoOutput(true);
        login.getOutputStream().write(("account=" + uid + "&password=pw1&imei=x").getBytes("utf-8"));
        assertEquals(200, login.getResponseCode());
        UserInfoUtil.setUserId(app, uid);
        UserInfoUtil.setSession(app, server.backend.session(uid));
        GlobalVar.SESSION_KEY = "";
        long expiry = System.currentTimeMillis() + 86400000L;
        server.backend.setGrade(uid, "gold", expiry);
        final boolean[] broadcast = new boolean[1];
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcast[0] = true;
            }
        }, new IntentFilter("refreshEncStatus"), Context.RECEIVER_NOT_EXPORTED);
        MOTTManager.getInstance().getEncVIPstatus();
        waitFor(() -> broadcast[0]);
        assertEquals(Arrays.<Object>asList("gold", expiry),
                Arrays.<Object>asList(UserInfoUtil.getEncStatus(app), UserInfoUtil.getEncDate(app)));
    }
}
