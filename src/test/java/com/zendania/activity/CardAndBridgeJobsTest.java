package com.zendania.activity;

import static com.zendania.StartApp.waitFor;
import static com.zendania.activity.AccountFlow.follow;
import static com.zendania.activity.AccountFlow.fresh;
import static com.zendania.activity.AccountFlow.loggedIn;
import static com.zendania.activity.AccountFlow.newTel;
import static com.zendania.activity.AccountFlow.next;
import static com.zendania.activity.AccountFlow.open;
import static com.zendania.activity.AccountFlow.platform;
import static com.zendania.activity.AccountFlow.server;
import static com.zendania.activity.AccountFlow.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendania.StartApp;
import com.zendania.Application;
import com.zendania.common.GlobalVar;
import com.zendania.dataprovider.RequestParams;
import com.zendania.dataprovider.ShareObject;
import com.zendania.network.ServerInterface;
import com.zendania.securecall.R;
import com.zendania.util.AddFriendUtil;
import com.zendania.util.ThirdPartAppUtil;
import com.zendania.util.UserInfoUtil;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Someone's profile card, and the bridge other apps use to bind an account, send a message or call. */
@RunWith(RobolectricTestRunner.class)
public class CardAndBridgeJobsTest {

    /**
     * The application's context, used for intents, request parameters, strings and the stored
     * login state.
     */
    private final Context app = Application.getContext();

    @Before
    public void setUp() throws Exception {
        fresh();
    }

    @After
    public void tearDown() throws Exception {
        // Destroys the screens and services the test started and shuts down the app's worker pool.
        // Without this, their listeners would stay in the app's static lists and leak into the
        // next test.
        StartApp.stop();
    }

    /** The other user, logged in on another device, asks for (or accepts) friendship with me. */
    private void addFriendOnOtherDevice(String tel, String password, String otherId, String me) throws Exception {
        // The reply to this login is not used. What matters is the session the backend then holds
        // for otherId, which the addFriend request reads back as its sessionkey.
        RequestParams login = new RequestParams(app);
        login.put("account", tel);
        login.put("password", password);
        login.put("imei", "other-device");
        new ServerInterface().request("login", login);
        RequestParams add = new RequestParams(app);
        add.put("uid", otherId);
        add.put("sessionkey", server.backend.session(otherId));
        add.put("frdid", me);
        // The other side's request must succeed with status 2000, or the friend part of the test
        // would start from the wrong relation.
        assertEquals(2000, new ServerInterface().request("addFriend", add).status);
    }

    @Test
    public void aStrangersCardAsksFriendshipAndAFriendsCardOpensNoteCallBigAvatarAndChat() throws Exception {
        String otherTel = newTel();
        String other = server.backend.register("86", otherTel, "other-pw", "Fay");
        String me = loggedIn(newTel(), "pw");
        Intent card = new Intent(app, PersonalInformation.class).putExtra(PersonalInformation.KEY_UID, other)
                .putExtra(RequestFriend.WHICH_TYPE, RequestFriend.ACTIVITY_TYPE_SEARCH);
        PersonalInformation stranger = open(card);
        // The card fills its name only after its request returns, so the test polls until the
        // stranger's nickname appears.
        waitFor(() -> "Fay".equals(((TextView) stranger.findViewById(R.id.user_name_card)).getText().toString()));
        tap(stranger, R.id.relation_linearlayout);
        waitFor(() -> app.getString(R.string.addFriendSuccess).equals(ShadowToast.getTextOfLatestToast()));
        // My tap only sent a request. Once the other user adds me too, reopening the same card
        // intent shows a friend.
        addFriendOnOtherDevice(otherTel, "other-pw", other, me);

        PersonalInformation friend = open(card);
        // Waits until the reopened card has loaded the friend record and its relation status
        // counts as a friend.
        waitFor(() -> friend.mFriendVO != null && AddFriendUtil.isFriend(friend.mFriendVO.getRelationStatus()));
        tap(friend, R.id.edit_Imageview);
        assertEquals(other, follow(NotenameActivity.class).getIntent().getStringExtra("uid"));
        tap(friend, R.id.calling_layout);
        // The call screen is only read as an intent, not built. Its uid extra is then checked on
        // AccountFlow.last.intent.
        assertEquals(OutGoingCallActivity.class.getName(), next().getComponent().getClassName());
        assertEquals(other, AccountFlow.last.intent.getStringExtra("uid"));
        tap(friend, R.id.fd_header);
        assertNotNull(((ImageView) follow(ShowSomeoneBigAvatarActivity.class).findViewById(R.id.someone_big_avatar_iv))
                .getDrawable());
        tap(friend, R.id.message_linlayout);
        assertEquals(NewSingleChatActivity.class.getName(), next().getComponent().getClassName());
        assertEquals(other, AccountFlow.last.intent.getStringExtra("fragment2userid"));
        // Opening the chat also finishes the card.
        assertTrue(friend.isFinishing());
    }

    @Test
    public void anotherAppBindsTheAccountThenSendsAMessageThroughItAndIsSentToLoginWhenLoggedOut() throws Exception {
        String me = loggedIn(newTel(), "pw");
        Intent bind = new Intent("com.hottalk.BIND_USER").setClass(app, ThirdPartyBridgeActivity.class)
                .putExtra("appid", "shop").putExtra("appseckey", "k").putExtra("appuserid", "shopper-1")
                .putExtra("appuseraccesskey", "token-1").putExtra("expiretime", "7200");
        open(bind);
        // The bridge keeps the caller's access key and expiry, as strings, in the static
        // ThirdPartAppUtil.S_ACTION_INFO.
        assertEquals(Arrays.asList("token-1", "7200"),
                Arrays.asList(ThirdPartAppUtil.S_ACTION_INFO.appuseraccesskey, ThirdPartAppUtil.S_ACTION_INFO.expiretime));
        follow(ThirdpartAppBindStuffActivity.class);
        // Binding finishes asynchronously. The test waits until the bind status for shopper-1 is
        // stored.
        waitFor(() -> UserInfoUtil.getThirdPartAppBindStatus(app, "shopper-1"));
        // Takes the most recent broadcast, the last in the platform's list, and requires a
        // BIND_STATUS broadcast with bind_status true.
        Intent status = platform().getBroadcastIntents().get(platform().getBroadcastIntents().size() - 1);
        assertEquals("com.hottalk.action.BIND_STATUS", status.getAction());
        assertTrue(status.getBooleanExtra("bind_status", false));

        // new Intent(bind) keeps the class and every extra of the bind intent. Only the action
        // changes, and the target user and text are added.
        open(new Intent(bind).setAction("com.hottalk.SEND_MSG").putExtra("toappuserid", "shopper-1")
                .putExtra("content", "order 7 shipped"));
        Intent chat = next();
        assertEquals(NewSingleChatActivity.class.getName(), chat.getComponent().getClassName());
        // shopper-1 was bound to my account, so the chat opens with my own uid as fragment2userid.
        assertEquals(me, chat.getStringExtra("fragment2userid"));
        assertEquals("order 7 shipped", ((ShareObject) chat.getSerializableExtra(GlobalVar.SHARE_OBJ_KEY)).content);

        // After logging out, a CALL for the same bound user leads to StartupActivity, the login
        // path, instead.
        UserInfoUtil.setLogin(app, false);
        open(new Intent(bind).setAction("com.hottalk.CALL").putExtra("toappuserid", "shopper-1"));
        assertEquals(StartupActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void anotherAppsIntentWithoutExtrasStillReachesTheBindScreenOrLogin() throws Exception {
        // Even without appid or any other extra, a logged-in BIND_USER still leads to the bind
        // screen.
        loggedIn(newTel(), "pw");
        open(new Intent("com.hottalk.BIND_USER").setClass(app, ThirdPartyBridgeActivity.class));
        assertEquals(ThirdpartAppBindStuffActivity.class.getName(), next().getComponent().getClassName());
        UserInfoUtil.setLogin(app, false);
        open(new Intent("com.hottalk.CALL").setClass(app, ThirdPartyBridgeActivity.class));
        assertEquals(StartupActivity.class.getName(), next().getComponent().getClassName());
    }
}
