/*
 * Runs ZendaNiaService against a StubServer whose address is written into the "server_address"
 * preferences, with user 30000 logged in and 20002 stored as friend Bob. The service must report
 * ready after create and is destroyed after each test. One test stores a pending outgoing message,
 * hands the core a receipt naming that message's package id, and waits for the stored state to
 * become success. The other registers and logs in at the stub, sets a grade there, and checks that
 * getEncVIPstatus stores the grade and expiry and sends the "refreshEncStatus" broadcast.
 */
package com.zendania.api;

import static com.zendania.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.gson.Gson;
import com.zendania.Application;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** The service's SIP core as the app meets it: a receipt handed to the core by the far end, and the VIP status. */
@RunWith(RobolectricTestRunner.class)
public class ZendaNiaServiceTest {

    /**
     * FROM is FRIEND's SIP address at the sipDomain given to the friend in setUp.
     */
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
        // Destroyed so each test's create starts a fresh service.
        service.destroy();
    }

    private static MsgItem lastRecord() {
        // A negative id means there is no conversation; then, as with an empty one, the result is
        // null, else the newest stored message.
        long id = DaoFactory.getChatRecordDao().getConversationIdByFriendId(FRIEND);
        Conversation c = id < 0 ? null : DaoFactory.getChatRecordDao().getConversation(id);
        return c == null || c.getMsgItems().isEmpty() ? null : c.getMsgItems().get(c.getMsgItems().size() - 1);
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
        // The receipt's "content" equals the stored message's package id "1400000000010", while
        // "mid" is the receipt's own distinct id.
        MOTTManager.getLc().receiveMessage(FROM, "{\"mid\":\"1400000000011\",\"etype\":\"normal\","
                + "\"body\":{\"method\":\"receipt\",\"content\":\"1400000000010\"}}", null);
        waitFor(() -> lastRecord().getSentState() == MsgItem.SENT_STATE_SUCCESS);
    }

    @Test
    public void vipStatusStoresWhatTheServerAnswersAndBroadcasts() throws Exception {
        String uid = server.backend.register("86", "5550177", "pw1", "Me");
        // The login goes over raw HTTP so the stub issues a session for uid, which is then copied
        // into the app's preferences.
        HttpURLConnection login = (HttpURLConnection) new URL("http://" + server.address() + "/QQHApiServer/api/login")
                .openConnection();
        login.setDoOutput(true);
        login.getOutputStream().write(("account=" + uid + "&password=pw1&imei=x").getBytes("utf-8"));
        assertEquals(200, login.getResponseCode());
        UserInfoUtil.setUserId(app, uid);
        UserInfoUtil.setSession(app, server.backend.session(uid));
        GlobalVar.SESSION_KEY = "";
        // One day ahead: 86,400,000 ms is 24 × 60 × 60 × 1000.
        long expiry = System.currentTimeMillis() + 86400000L;
        server.backend.setGrade(uid, "gold", expiry);
        // A one-element array, so the anonymous receiver can set a flag the test thread reads.
        final boolean[] broadcast = new boolean[1];
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcast[0] = true;
            }
        }, new IntentFilter("refreshEncStatus"), Context.RECEIVER_NOT_EXPORTED);
        MOTTManager.getInstance().getEncVIPstatus();
        waitFor(() -> broadcast[0]);
        // Both stored values must match what the stub was given, the grade "gold" and the exact
        // expiry millis.
        assertEquals(Arrays.<Object>asList("gold", expiry),
                Arrays.<Object>asList(UserInfoUtil.getEncStatus(app), UserInfoUtil.getEncDate(app)));
    }
}
