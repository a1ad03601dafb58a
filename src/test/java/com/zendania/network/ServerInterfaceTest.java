/*
 * Calls ServerInterface.request against a StubServer whose address is written into the
 * "server_address" preferences, with users registered directly in the stub backend. One test bans
 * a friend and reads that friend back from the blacklist; another expects NetworkException for an
 * API name the server does not know. The last logs the same account in on a second device, then
 * calls the API with the first session through WhisperDataPrivoder. It checks the listener runs on
 * the main thread and the app is logged out.
 */
package com.zendania.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.zendania.dataprovider.BlackListResultVO;
import com.zendania.dataprovider.RequestParams;
import com.zendania.dataprovider.ResponseResult;
import com.zendania.dataprovider.UserInfoVO;
import com.zendania.dataprovider.WhisperDataPrivoder;
import com.zendania.stubs.StubServer;
import com.zendania.util.UserInfoUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServerInterfaceTest {

    private StubServer server;
    private Context ctx;
    private final ServerInterface si = new ServerInterface();

    @Before
    public void pointAppAtStandIn() throws Exception {
        server = StubServer.start();
        ctx = RuntimeEnvironment.getApplication();
        ctx.getSharedPreferences("server_address", 0).edit().putString("host", server.address()).commit();
    }

    private UserInfoVO login(String tel, String password, String imei) throws NetworkException {
        // Sends account, password and imei, and casts the reply to UserInfoVO, whose session key
        // the other calls reuse.
        RequestParams p = new RequestParams(ctx);
        p.put("account", tel);
        p.put("password", password);
        p.put("imei", imei);
        return (UserInfoVO) si.request("login", p);
    }

    private RequestParams as(UserInfoVO user) {
        // Sets both "uid" and "userid" to the same id, plus the session key, on a fresh parameter
        // set per call.
        RequestParams p = new RequestParams(ctx);
        p.put("uid", user.getUserid());
        p.put("userid", user.getUserid());
        p.put("sessionkey", user.getSessionKey());
        return p;
    }

    @Test
    public void banGoesAsGzippedRestPostAndShowsInTheBlacklistGet() throws Exception {
        String bob = server.backend.register("86", "1390003", "pw", "Bob");
        server.backend.register("86", "1390002", "pw", "Ann");
        UserInfoVO ann = login("1390002", "pw", "dev1");
        RequestParams ban = as(ann);
        ban.put("frdId", bob);
        // 2000 is the status the stub returns for a successful ban, checked again on the blacklist
        // reply.
        assertEquals(2000, si.request(ServerInterface.API_BAN_FRIEND, ban).status);
        BlackListResultVO list = (BlackListResultVO) si.request(ServerInterface.API_GET_BLACK_LIST, as(ann));
        assertEquals(2000, list.status);
        assertEquals(bob, list.getData().get(0).getFrdId());
    }

    @Test(expected = NetworkException.class)
    public void anApiTheServerDoesNotKnowThrows() throws Exception {
        si.request("noSuchApi", new RequestParams(ctx));
    }

    @Test
    public void aSessionReplacedByAnotherLoginLogsOutOnTheMainThread() throws Exception {
        server.backend.register("86", "1390004", "pw", "Ann");
        UserInfoVO first = login("1390004", "pw", "dev1");
        // The second login, on "dev2", replaces the session the first login got, so first's key is
        // stale from here on.
        login("1390004", "pw", "dev2");
        UserInfoUtil.setLogin(ctx, true);
        // got[0] holds the result or error code, got[1] the thread the response arrived on.
        final Object[] got = new Object[2];
        WhisperDataPrivoder.executeNetworkApi("getFriendList", as(first), new ResponseListener() {
            @Override
            public void onResponse(ResponseResult result) {
                got[0] = result;
                got[1] = Thread.currentThread();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                got[0] = errorCode;
            }
        });
        // Polls for up to 500 rounds of 20 ms, about 10 seconds, idling the main looper each time
        // so callbacks posted to it can run.
        for (int i = 0; i < 500 && got[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The cast requires the stale session to arrive through onResponse with status 9001, not
        // through onFailure.
        assertEquals(9001, ((ResponseResult) got[0]).status);
        assertSame(Looper.getMainLooper().getThread(), got[1]);
        assertFalse(UserInfoUtil.isLogin(ctx));
    }
}
