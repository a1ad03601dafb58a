/*
 * Helpers the favourites and share tests use to run the app against StubServer, log in, make
 * friends and step through screens started for a result. logIn sets the static server and me, and
 * every other helper uses them. last holds the latest for-result request, set by next or by a
 * test's own wait, and reply answers that request. Robolectric neither starts nor finishes
 * activities by itself, so screens are built here and their results are handed back through the
 * shadows.
 */
package com.zendania.activity;

import static com.zendania.StartApp.waitFor;
import static com.zendania.activity.ChatFlow.as;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ListView;
import android.widget.TextView;

import com.zendania.Application;
import com.zendania.StartApp;
import com.zendania.common.GloableConfig;
import com.zendania.dataprovider.RequestParams;
import com.zendania.dataprovider.ResponseResult;
import com.zendania.dataprovider.UserInfoVO;
import com.zendania.dataprovider.storage.db.dao.DaoFactory;
import com.zendania.network.ServerInterface;
import com.zendania.securecall.R;
import com.zendania.stubs.StubServer;
import com.zendania.util.AddFriendUtil;
import com.zendania.util.UserInfoUtil;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/** Plays the user, the other users, the server desk and the platform for the favourites, share and recharge jobs. */
final class DFlow {

    /**
     * Set by logIn; its backend registers users, hands out queued pushes and can be told to fail a
     * call.
     */
    static StubServer server;
    static String me;
    /**
     * Tests that wait for a camera or gallery request themselves assign it too.
     */
    static IntentForResult last;

    /** The app pointed at the stand-in and logged in (as its login stores the reply) as a new user; returns its id. */
    static String logIn(String nickname) throws Exception {
        Context app = Application.getContext();
        server = StubServer.start();
        // The host is written before any request, so the login below already goes to the stub
        // server.
        app.getSharedPreferences("server_address", 0).edit().putString("host", server.address()).commit();
        // A new number on each call, so repeated logins don't meet earlier registrations.
        String tel = "557" + System.nanoTime() % 10000000;
        // The account is made directly on the backend; the app itself only logs in.
        me = server.backend.register("1", tel, "pw", nickname);
        RequestParams params = new RequestParams(app);
        params.put("account", tel);
        params.put("password", "pw");
        params.put("imei", GloableConfig.getIMEI(app));
        // The login reply is cast to UserInfoVO and stored as the current user.
        UserInfoUtil.setUserInfo(app, (UserInfoVO) new ServerInterface().request("login", params));
        return me;
    }

    /** u and I become friends (asked and answered on our devices); the app fetches its friend list. */
    static void befriend(String u) throws Exception {
        // Both sides ask, one addFriend request each way, each with sourcefrom "2".
        as(u, "addFriend", "frdid", me, "sourcefrom", "2");
        as(me, "addFriend", "frdid", u, "sourcefrom", "2");
        // Takes the pushes the requests queued for me; the app then fetches the friend list
        // itself.
        server.backend.takePushes(me);
        AddFriendUtil.requestFriends(Application.getContext());
        // The fetch runs asynchronously, and the friend's row in the database marks it done.
        waitFor(() -> DaoFactory.getFriendDao().getFriendInfo(u) != null);
    }

    /** The screen `from` started last, built and shown as the platform does; its request is in {@link #last}. */
    static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        // last is assigned inside the wait, so answer and reply can use this request later.
        waitFor(() -> (last = shadowOf(from).getNextStartedActivityForResult()) != null);
        assertEquals(type.getName(), last.intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, last.intent).setup().get();
        // Without this, code on the screen that reads its calling activity would see none.
        shadowOf(screen).setCallingActivity(from.getComponentName());
        StartApp.settle();
        return screen;
    }

    /** Waits for the screen to finish and hands its result to `from`, which started it for one. */
    static void answer(Activity from, Activity screen) throws Exception {
        // isFinishing turns true once the screen calls finish().
        waitFor(screen::isFinishing);
        // The screen's own intent goes back as the request, so the shadow can match it to the
        // original request and its code.
        shadowOf(from).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        StartApp.settle();
    }

    /** An outside app (camera, gallery) answering the request `from` made. */
    static void reply(Activity from, int resultCode, Intent data) throws Exception {
        // Taken before delivering, because it is the request that `from` made.
        IntentForResult asked = last;
        shadowOf(from).receiveResult(asked.intent, resultCode, data);
        StartApp.settle();
    }

    /** A small PNG picture at the path (what a camera or the gallery leaves there). */
    static String picture(String path) throws Exception {
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            // An 8 by 8 bitmap compressed to PNG at quality 100 gives a small file that image
            // decoders can read.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return path;
    }

    /**
     * Reads a private field by reflection; used to reach the recorder's output path.
     */
    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** In the share target picker: "new chat", the friend's row in the friend list, OK on the prompt; returns the chat opened. */
    static Intent shareToFriend(ChoiceFriendShareActivity choice, String name) throws Exception {
        choice.findViewById(R.id.choice_friend_share_creatnew_chat).performClick();
        FriendListActivity friends = next(choice, FriendListActivity.class);
        ListView rows = (ListView) friends.findViewById(R.id.pinnedListView);
        // Waits for two rows; the friend is expected at position 1.
        waitFor(() -> rows.getCount() == 2);
        rows.performItemClick(null, 1, 0);
        ShareFriendPromptActivity prompt = next(friends, ShareFriendPromptActivity.class);
        assertEquals(name, ((TextView) prompt.findViewById(R.id.choice_share_tofriend_prompt_name)).getText().toString());
        prompt.findViewById(R.id.choice_share_tofriend_prompt_ok).performClick();
        // The prompt starts the chat without asking for a result, so the chat intent is read with
        // getNextStartedActivity.
        Intent chat = shadowOf(prompt).getNextStartedActivity();
        assertEquals(NewSingleChatActivity.class.getName(), chat.getComponent().getClassName());
        // Results go back innermost first: the prompt's to the friend list, then the list's to the
        // picker.
        answer(friends, prompt);
        answer(choice, friends);
        return chat;
    }
}
