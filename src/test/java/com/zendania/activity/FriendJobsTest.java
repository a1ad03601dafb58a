/*
 * Drives the friends and contacts screens end to end under Robolectric. Each test has other users
 * act on the server through as(...), delivers the queued pushes to this device with pushes(), then
 * clicks through the real activities. It checks both what the views show and what the local DAOs
 * and the server record. Helpers turn list state into plain values (names in order, row views,
 * adapter positions, drawable resource ids), so assertions compare lists and ids. Most results
 * arrive asynchronously, so checks poll with waitFor or call StartApp.settle first; screens a
 * screen starts are taken with next(...) and their results handed back with answer(...).
 */
package com.zendania.activity;

import static com.zendania.StartApp.waitFor;
import static com.zendania.activity.ChatFlow.app;
import static com.zendania.activity.ChatFlow.as;
import static com.zendania.activity.ChatFlow.main;
import static com.zendania.activity.ChatFlow.me;
import static com.zendania.activity.ChatFlow.onTop;
import static com.zendania.activity.ChatFlow.pushes;
import static com.zendania.activity.ChatFlow.server;
import static com.zendania.activity.ChatFlow.user;
import static com.zendania.activity.DFlow.answer;
import static com.zendania.activity.DFlow.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.zendania.StartApp;
import com.zendania.common.GlobalVar;
import com.zendania.dataprovider.BlackListResultVO;
import com.zendania.dataprovider.FriendResultVO;
import com.zendania.dataprovider.FriendResultVO.FriendVO;
import com.zendania.dataprovider.RecommendFrdResultVO.RecommendFrdVO;
import com.zendania.dataprovider.ShareObject;
import com.zendania.dataprovider.storage.db.dao.DaoFactory;
import com.zendania.dataprovider.storage.db.model.BlackListModel;
import com.zendania.securecall.R;
import com.zendania.uicompoent.view.customwidget.SideBarForPull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The friends and contacts jobs from the program's start (StartApp, logged in), against the
 * stand-in server; the other users act on the server from their own devices.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class FriendJobsTest {

    @Before
    public void setUp() throws Exception {
        ChatFlow.start();
        // Every test finds its tabs, badges and lists through main, so main is put on top as soon
        // as the app has started.
        onTop(main);
    }

    @After
    public void tearDown() throws Exception {
        // JUnit runs this even when a test fails, so the start made in setUp is always paired with
        // a stop.
        ChatFlow.stop();
    }

    // ----- the other users, the server and the platform -----

    /** The users become friends (request and answer made on their devices); the pushes it queued for me are dropped. */
    private void befriend(String... uids) throws Exception {
        for (String u : uids) {
            // Both sides call addFriend: u's call is the request and my matching call answers it.
            // The server then reports the pair as "11", as the search test shows when Eve answers
            // my request the same way.
            as(u, "addFriend", "frdid", me, "sourcefrom", "2");
            as(me, "addFriend", "frdid", u, "sourcefrom", "2");
        }
        // Dropping my queue here keeps the friendship's own pushes out of later pushes() calls, so
        // a test only sees the events it causes afterwards.
        server.backend.takePushes(me);
    }

    /** How the server shows b to a: relation ("11" friends, "02" b asked a, "00" none) and b's request message. */
    private List<String> relation(String a, String b) throws Exception {
        // The lookup runs as a, so the result is a's view of b; the cast relies on the server
        // answering with a FriendVO.
        FriendVO f = (FriendVO) as(a, "getStrangerByUserid", "someoneid", b);
        return Arrays.asList(f.getRelationStatus(), f.getMessage());
    }

    // ----- the contacts tab -----

    private ListView openContacts(int friends) throws Exception {
        // The second radio button is the contacts tab; settling after the click lets the tab build
        // its list.
        main.findViewById(R.id.myRadioButton2).performClick();
        StartApp.settle();
        ListView list = (ListView) main.findViewById(R.id.pinnedListView);
        // The friends arrive after the tab is shown, so the count is polled rather than read once.
        waitFor(() -> contacts(list).size() == friends);
        return list;
    }

    /** The names the list shows, in order (the note name where one is set). */
    private static List<String> contacts(ListView list) {
        List<String> names = new ArrayList<String>();
        // Starts after the header rows so every position read is a FriendVO. A null or empty note
        // name falls back to the nickname, so Bob with the note "Bobby B" is listed as "Bobby B".
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            FriendVO f = (FriendVO) list.getItemAtPosition(i);
            names.add(f.getNoteName() != null && f.getNoteName().length() > 0 ? f.getNoteName() : f.getNickname());
        }
        return names;
    }

    private static int positionOf(AdapterView<?> list, String name) {
        // Scans from position 0, headers included, so the result is the adapter position that
        // performItemClick and the long-press listener expect. Items that are not FriendVO are
        // skipped, and a name matches either the nickname or the note name.
        for (int i = 0; i < list.getCount(); i++) {
            Object o = list.getItemAtPosition(i);
            if (o instanceof FriendVO && (name.equals(((FriendVO) o).getNickname()) || name.equals(((FriendVO) o).getNoteName()))) {
                return i;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** The row view showing the friend, found by the text of one of its views. */
    private static View row(ListView list, int textId, String text) {
        // Measuring and laying out at 800 by 3200 pixels makes the list create child views for its
        // rows. Only those children are searched, so the row must fit in that height. The waitFor
        // loops call this repeatedly, and each call sees the rows as currently bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 3200);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = (TextView) list.getChildAt(i).findViewById(textId);
            if (t != null && text.equals(t.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text + " has no row");
    }

    private static int rows(ListView list) {
        // Headers and footers are subtracted, so a list with no data rows gives 0 even though its
        // header views remain.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static void longPress(ListView list, int position) {
        // Calls the listener directly with a null view and id 0, skipping touch handling. A
        // listener must be set, and it has only the position to work with.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
    }

    private static int drawable(View row, int imageId) {
        // Robolectric's shadow records the resource a drawable was created from, so the result can
        // be compared with an R.drawable id.
        return shadowOf(((ImageView) row.findViewById(imageId)).getDrawable()).getCreatedFromResId();
    }

    private static void touch(View v, int action, float y) {
        // A one-pointer event at x = 5 with the given y and no meta state; obtained events come
        // from a pool, so each is recycled after dispatch.
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 5, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void contactsTabListsFriendsAToZWithSearchIndexNetworkBadgesAndRefresh() throws Exception {
        // The mixed case of the names lets the order check show that sorting ignores case: "amy"
        // is listed before "Bob".
        String zed = user("Zed"), bob = user("Bob"), amy = user("amy"), dan = user("Dan"), cid = user("Cid");
        befriend(zed, bob, amy);
        // Dan becomes Bob's friend but not mine, which is what raises the recommendation badge
        // checked at the end.
        as(dan, "addFriend", "frdid", bob, "sourcefrom", "2");
        as(bob, "addFriend", "frdid", dan, "sourcefrom", "2");
        // Amy reports network "1" before the list loads, and her row then shows the bad-signal
        // icon; Zed, who reported nothing, shows the strong one.
        as(amy, "updateNetworkStandard", "network", "1");
        // Only the second of Cid's two identical requests is delivered by push, because the first
        // is taken off my queue unseen; the request badge then reads "1".
        as(cid, "addFriend", "frdid", me, "sourcefrom", "2", "message", "hi");
        server.backend.takePushes(me);
        as(cid, "addFriend", "frdid", me, "sourcefrom", "2", "message", "hi");
        pushes();
        ListView list = openContacts(3);

        assertEquals(Arrays.asList("amy", "Bob", "Zed"), contacts(list));
        // The tab title carries the friend count, here 3.
        assertEquals("Contacts(3)", ((TextView) main.findViewById(R.id.myRadioButton2)).getText().toString());
        // Bob's row opens the B section, so its section header shows "B".
        assertEquals("B", ((TextView) row(list, R.id.userName, "Bob").findViewById(R.id.headerNameTv)).getText().toString());
        assertEquals(R.drawable.lx_icon_call_signal_bad, drawable(row(list, R.id.userName, "amy"), R.id.network_status_imgV));
        assertEquals(R.drawable.lx_icon_call_signal_strong, drawable(row(list, R.id.userName, "Zed"), R.id.network_status_imgV));
        View requests = main.findViewById(R.id.friend_request_count_tv);
        assertTrue(requests.isShown());
        assertEquals("1", ((TextView) requests).getText().toString());

        EditText search = (EditText) main.findViewById(R.id.serarch_edit);
        // "zE" still matches "Zed", so the filter ignores case; clearing the text brings all three
        // friends back.
        search.setText("zE");
        waitFor(() -> contacts(list).equals(Arrays.asList("Zed")));
        search.setText("");
        waitFor(() -> contacts(list).size() == 3);

        SideBarForPull bar = (SideBarForPull) main.findViewById(R.id.friendlist_sideBar);
        // The bar is drawn once onto a bitmap of its own size before it is touched.
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
        // With the bar's height split into 27 equal bands, y = height × 26.5 / 27 is the middle of
        // the last band, which the test expects to be "Z"; a height of 1080, for example, gives y
        // = 1060.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getHeight() * 26.5f / 27);
        assertEquals("Z", ((TextView) main.findViewById(R.id.indexCharTv)).getText().toString());
        // Touching a letter selects the first friend under it, which is Zed's position as
        // positionOf counts it.
        assertEquals(positionOf(list, "Zed"), list.getSelectedItemPosition());
        touch(bar, MotionEvent.ACTION_UP, bar.getHeight() * 26.5f / 27);

        // Zed's change reaches the server, but no pushes() call follows, so only the
        // pull-to-refresh below can bring it into the list.
        as(zed, "updateNetworkStandard", "network", "1");
        // The list is scrolled to the top and settled first. The gesture then presses at y 10,
        // moves a little, drags down to 400 and releases there, which is a pull from the top.
        list.setSelection(0);
        StartApp.settle();
        touch(list, MotionEvent.ACTION_DOWN, 10);
        touch(list, MotionEvent.ACTION_MOVE, 30);
        touch(list, MotionEvent.ACTION_MOVE, 400);
        touch(list, MotionEvent.ACTION_UP, 400);
        waitFor(() -> drawable(row(list, R.id.userName, "Zed"), R.id.network_status_imgV) == R.drawable.lx_icon_call_signal_bad);
        // After the refresh the recommendation badge is shown, since Dan is a friend of my friend
        // Bob.
        assertTrue(main.findViewById(R.id.friend_recommend_count_tv).isShown());
    }

    @Test
    public void aTapOrLongPressOnTheSearchHeaderRowOfTheContactsOpensNothing() throws Exception {
        befriend(user("Bob"));
        ListView list = openContacts(1);
        row(list, R.id.userName, "Bob"); // the rows are bound
        // Starts recorded earlier are cleared, so the final check only sees what the two header
        // gestures might start.
        shadowOf(main).clearNextStartedActivities();
        // getHeaderViewsCount() - 1 is the last header row, the one directly above the first
        // friend.
        list.performItemClick(null, list.getHeaderViewsCount() - 1, 0);
        longPress(list, list.getHeaderViewsCount() - 1);
        StartApp.settle();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void searchAddWithMessageAndTheOtherSideAccepts() throws Exception {
        String eve = user("Eve Search");
        openContacts(0);
        main.findViewById(R.id.friend_add_layout).performClick();
        AddFrdActivity add = next(main, AddFrdActivity.class);
        add.findViewById(R.id.search_friend_layout).performClick();
        // With the field empty, the search only shows the hint as a toast and sends nothing.
        assertEquals(app.getString(R.string.search_frd_edit_hint), ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.enter_tel)).setText("nobody here");
        add.findViewById(R.id.search_friend_layout).performClick();
        // The not-found toast only comes once the server has answered, so it is polled.
        waitFor(() -> app.getString(R.string.label_fri_not_found).equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) add.findViewById(R.id.enter_tel)).setText("eve search");
        // The lower-case query still finds "Eve Search", so the search ignores case.
        add.findViewById(R.id.search_friend_layout).performClick();
        ListView found = (ListView) add.findViewById(R.id.recommond_list);
        waitFor(() -> found.getCount() == 1);

        // Tapping the result opens her card, which shows the relation section once loaded; the
        // card is finished before the request is made.
        found.performItemClick(null, 0, 0);
        PersonalInformation card = next(add, PersonalInformation.class);
        waitFor(() -> card.findViewById(R.id.relation_linearlayout).isShown());
        assertEquals("Eve Search", ((TextView) card.findViewById(R.id.user_name_card)).getText().toString());
        card.finish();

        row(found, R.id.fd_nick, "Eve Search").findViewById(R.id.add_frd_layout).performClick();
        RequestAddFriendActivity request = next(add, RequestAddFriendActivity.class);
        ((EditText) request.findViewById(R.id.request_et)).setText("Hi Eve, it's me");
        // "Hi Eve, it's me" is 15 characters, shown against the limit of 18.
        assertEquals("15/18", ((TextView) request.findViewById(R.id.has_input_number_tv)).getText().toString());
        request.findViewById(R.id.top_layout_right_view).performClick();
        // answer hands the request screen's result back to the add screen. After that the result
        // list is empty, so the sent row has gone.
        answer(add, request);
        assertEquals(0, found.getCount());
        assertEquals(Arrays.asList("02", "Hi Eve, it's me"), relation(eve, me));

        // Her own addFriend answers my request. That makes the relation "11", and the push adds
        // her to my contacts.
        as(eve, "addFriend", "frdid", me, "sourcefrom", "2");
        pushes();
        ListView list = (ListView) main.findViewById(R.id.pinnedListView);
        waitFor(() -> contacts(list).equals(Arrays.asList("Eve Search")));
        assertEquals("11", relation(eve, me).get(0));
    }

    @Test
    public void incomingRequestsAcceptedIgnoredAndClearedAndABlockedUsersRequestStaysQuiet() throws Exception {
        String bob = user("Bob"), cid = user("Cid"), dan = user("Dan"), eve = user("Eve");
        // Eve is blocked before she asks. Her request is still stored, but it raises neither the
        // badge nor a notification.
        as(me, "/rest/3.3/friend/ban", "frdId", eve);
        openContacts(0);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        as(eve, "addFriend", "frdid", me, "sourcefrom", "2");
        pushes();
        waitFor(() -> DaoFactory.getRequestFriendDao().getRequestFriendCount() == 1);
        // No notification is posted under id 5 for the blocked sender's request.
        assertNull(shadowOf(notifications).getNotification(5));
        TextView badge = (TextView) main.findViewById(R.id.friend_request_count_tv);
        assertFalse(badge.isShown());
        String[] senders = {bob, cid, dan};
        for (int i = 0; i < senders.length; i++) {
            as(senders[i], "addFriend", "frdid", me, "sourcefrom", "2");
            pushes();
            // The expected badge is i + 2 because Eve's stored request is counted as soon as
            // another arrives: after Bob it reads 2, after Dan 4.
            String count = String.valueOf(i + 2);
            waitFor(() -> badge.isShown() && count.equals(badge.getText().toString()));
        }
        assertEquals(4, DaoFactory.getRequestFriendDao().getRequestFriendCount());
        // Requests from senders who are not blocked do post a notification under id 5.
        waitFor(() -> shadowOf(notifications).getNotification(5) != null);

        main.findViewById(R.id.friend_request_layout).performClick();
        RequestFriend requests = next(main, RequestFriend.class);
        ListView list = (ListView) requests.findViewById(R.id.recommond_list);
        waitFor(() -> list.getCount() == 4);
        // Opening the request list removes that notification.
        assertNull(shadowOf(notifications).getNotification(5));
        // Eve's row reads "already shielded" and its button is disabled, so she cannot be accepted
        // from here.
        View blocked = row(list, R.id.fd_nick, "Eve").findViewById(R.id.add_frd_layout);
        assertEquals(app.getString(R.string.label_already_shielded), ((TextView) blocked.findViewById(R.id.add_btn)).getText().toString());
        assertFalse(blocked.isEnabled());

        // Accepting Bob makes the server relation "11" and sends him a frdInfoChange push. His row
        // stays in the list, relabelled "already friend", while the stored count drops from 4 to
        // 3.
        row(list, R.id.fd_nick, "Bob").findViewById(R.id.add_frd_layout).performClick();
        waitFor(() -> "11".equals(relation(bob, me).get(0)));
        waitFor(() -> app.getString(R.string.label_already_fri).equals(
                ((TextView) row(list, R.id.fd_nick, "Bob").findViewById(R.id.add_btn)).getText().toString()));
        assertEquals(3, DaoFactory.getRequestFriendDao().getRequestFriendCount());
        assertTrue(server.backend.takePushes(bob).toString().contains("frdInfoChange"));

        // Ignoring Cid removes both his row and his stored request, leaving 3 rows and 2 stored.
        row(list, R.id.fd_nick, "Cid").findViewById(R.id.ignore_btn).performClick();
        assertEquals(3, list.getCount());
        assertEquals(2, DaoFactory.getRequestFriendDao().getRequestFriendCount());

        // The top-right action clears every request once confirmed, and Bob, accepted earlier, is
        // then the only contact.
        requests.findViewById(R.id.top_layout_right_view).performClick();
        AlertDialogManager confirm = next(requests, AlertDialogManager.class);
        confirm.findViewById(R.id.positiveBtn).performClick();
        answer(requests, confirm);
        assertEquals(0, list.getCount());
        assertEquals(0, DaoFactory.getRequestFriendDao().getRequestFriendCount());
        ListView contacts = (ListView) main.findViewById(R.id.pinnedListView);
        waitFor(() -> contacts(contacts).equals(Arrays.asList("Bob")));
    }

    @Test
    public void requestRowsShowTheirOwnMessageAndIgnoreAfterARowAboveIsIgnored() throws Exception {
        String cid = user("Cid"), bob = user("Bob"), dan = user("Dan");
        openContacts(0);
        String[] senders = {cid, bob, dan};
        for (int i = 0; i < senders.length; i++) {
            // Only Dan's request carries a message; Cid's and Bob's are empty.
            as(senders[i], "addFriend", "frdid", me, "sourcefrom", "2", "message", senders[i].equals(dan) ? "hi from Dan" : "");
            pushes();
            int count = i + 1;
            // Each request is awaited before the next one is sent, so they are stored in sending
            // order.
            waitFor(() -> DaoFactory.getRequestFriendDao().getRequestFriendCount() == count);
        }
        main.findViewById(R.id.friend_request_layout).performClick();
        RequestFriend requests = next(main, RequestFriend.class);
        ListView list = (ListView) requests.findViewById(R.id.recommond_list);
        waitFor(() -> list.getCount() == 3);
        row(list, R.id.fd_nick, "Bob").findViewById(R.id.add_frd_layout).performClick();
        waitFor(() -> app.getString(R.string.label_already_fri).equals(
                ((TextView) row(list, R.id.fd_nick, "Bob").findViewById(R.id.add_btn)).getText().toString()));

        // After Dan's row is ignored, Bob's row must still show his own empty message rather than
        // Dan's, and Cid's row must still offer ignore.
        row(list, R.id.fd_nick, "Dan").findViewById(R.id.ignore_btn).performClick();
        assertEquals("", ((TextView) row(list, R.id.fd_nick, "Bob").findViewById(R.id.fd_relation)).getText().toString());
        assertTrue(row(list, R.id.fd_nick, "Cid").findViewById(R.id.ignore_btn).isShown());
    }

    @Test
    public void recommendedFriendsShowMutualFriendsAndAreIgnoredOrAdded() throws Exception {
        String bob = user("Bob"), dan = user("Dan"), eve = user("Eve");
        befriend(bob);
        // Dan and Eve become Bob's friends but not mine, so Bob is a mutual friend of each and
        // both are recommended to me.
        for (String u : new String[] {dan, eve}) {
            as(u, "addFriend", "frdid", bob, "sourcefrom", "2");
            as(bob, "addFriend", "frdid", u, "sourcefrom", "2");
        }
        openContacts(1);
        main.findViewById(R.id.friend_recommend_layout).performClick();
        RecommondFriActivity recommended = next(main, RecommondFriActivity.class);
        ListView list = (ListView) recommended.findViewById(R.id.recommond_list);
        waitFor(() -> list.getCount() == 2);
        assertEquals(app.getString(R.string.common_friend),
                ((TextView) row(list, R.id.fd_nick, "Dan").findViewById(R.id.fd_relation)).getText().toString());

        // Tapping Dan's row expands a grid of mutual friends holding only Bob. Eve's row, never
        // tapped, keeps its grid hidden.
        list.performItemClick(null, positionOf(list, "Dan"), 0);
        GridView mutual = (GridView) row(list, R.id.fd_nick, "Dan").findViewById(R.id.rec_frd_gridview);
        waitFor(() -> mutual.getAdapter() != null && mutual.getAdapter().getCount() == 1);
        assertTrue(mutual.isShown());
        assertEquals("Bob", ((RecommendFrdVO) mutual.getAdapter().getItem(0)).getNickName());
        assertFalse(row(list, R.id.fd_nick, "Eve").findViewById(R.id.rec_frd_gridview).isShown());

        // Ignoring Eve removes her from this screen and from the server's list, whose total drops
        // to 1.
        row(list, R.id.fd_nick, "Eve").findViewById(R.id.ignore_btn).performClick();
        waitFor(() -> list.getCount() == 1);
        assertEquals(1, ((FriendResultVO) as(me, "listCofriendOfUser", "pageNo", "0", "size", "10")).total);

        // The request is sent without typing, so the server stores the field's hint as the
        // message.
        row(list, R.id.fd_nick, "Dan").findViewById(R.id.add_btn).performClick();
        RequestAddFriendActivity request = next(recommended, RequestAddFriendActivity.class);
        String hint = ((EditText) request.findViewById(R.id.request_et)).getHint().toString();
        request.findViewById(R.id.top_layout_right_view).performClick();
        answer(recommended, request);
        // Sending the request removes Dan from the recommendations.
        assertEquals(0, list.getCount());
        assertEquals(Arrays.asList("02", hint), relation(dan, me));
    }

    /** Long-presses the friend in the contacts tab and picks an entry of the dialog that opens. */
    private void contactDialog(ListView list, String name, int entry) throws Exception {
        // The dialog's block entry must carry the block label, so this helper only suits a friend
        // who is not blocked. answer then passes the dialog's result back to main.
        longPress(list, positionOf(list, name));
        ShieldListDialog dialog = next(main, ShieldListDialog.class);
        assertEquals(app.getString(R.string.ban_friend), ((TextView) dialog.findViewById(R.id.cancel_orAdd_shield_tv)).getText().toString());
        dialog.findViewById(entry).performClick();
        answer(main, dialog);
    }

    /** Opens the blocked list from the contacts tab; waits for the given number of rows. */
    private ShieldListActivity shieldList(int rows) throws Exception {
        main.findViewById(R.id.shield_list_layout).performClick();
        ShieldListActivity shield = next(main, ShieldListActivity.class);
        // The blocked list loads after it opens, so its data row count is polled.
        waitFor(() -> rows((ListView) shield.findViewById(R.id.contactLv)) == rows);
        return shield;
    }

    @Test
    public void blockUnblockAndDeleteFromContactsAndTheBlockedList() throws Exception {
        String bob = user("Bob"), cid = user("Cid");
        befriend(bob, cid);
        ListView list = openContacts(2);
        // Blocking Bob hides him from contacts, stores ban status "10" locally, puts him on the
        // server's blacklist and pushes blacklistStatus to him.
        contactDialog(list, "Bob", R.id.cancel_orAdd_shield_tv);
        waitFor(() -> contacts(list).equals(Arrays.asList("Cid")));
        assertEquals("10", DaoFactory.getBlackListDao().getFrdBanStatus(bob));
        assertEquals(bob, ((BlackListResultVO) as(me, "/rest/3.3/friend/blacklist")).getData().get(0).getFrdId());
        assertTrue(server.backend.takePushes(bob).toString().contains("blacklistStatus"));

        ShieldListActivity shield = shieldList(1);
        ListView blocked = (ListView) shield.findViewById(R.id.contactLv);
        // The row's edit action opens the same dialog, now showing the unblock entry.
        row(blocked, R.id.contact_name_tv, "Bob").findViewById(R.id.edit_tv).performClick();
        ShieldListDialog unblock = next(shield, ShieldListDialog.class);
        assertEquals(app.getString(R.string.unblock), ((TextView) unblock.findViewById(R.id.cancel_orAdd_shield_tv)).getText().toString());
        unblock.findViewById(R.id.cancel_orAdd_shield_tv).performClick();
        answer(shield, unblock);
        // Unblocking empties the blocked list, shows its empty layout and resets the stored status
        // to "00". Bob then returns to contacts, sorted before Cid.
        waitFor(() -> rows(blocked) == 0);
        assertTrue(shield.findViewById(R.id.emptyLayout).isShown());
        assertEquals("00", DaoFactory.getBlackListDao().getFrdBanStatus(bob));
        waitFor(() -> contacts(list).equals(Arrays.asList("Bob", "Cid")));
        shield.finish();

        // Deleting Cid removes him from contacts and leaves relation "00" on the server.
        contactDialog(list, "Cid", R.id.del_friend_tv);
        waitFor(() -> contacts(list).equals(Arrays.asList("Bob")));
        assertEquals("00", relation(cid, me).get(0));

        contactDialog(list, "Bob", R.id.cancel_orAdd_shield_tv);
        waitFor(() -> contacts(list).isEmpty());
        // The blocked list is opened and awaited with no active network, and the network is
        // restored only afterwards. Bob's row must therefore come from what the device already
        // holds.
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo on = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        shield = shieldList(1);
        shadowOf(network).setActiveNetworkInfo(on);
        ListView blocked2 = (ListView) shield.findViewById(R.id.contactLv);
        row(blocked2, R.id.contact_name_tv, "Bob").findViewById(R.id.edit_tv).performClick();
        ShieldListDialog delete = next(shield, ShieldListDialog.class);
        // Deleting from the blocked list removes both the local friend record and the server
        // relation.
        delete.findViewById(R.id.del_friend_tv).performClick();
        answer(shield, delete);
        waitFor(() -> rows(blocked2) == 0);
        assertNull(DaoFactory.getFriendDao().getFriendInfo(bob));
        assertEquals("00", relation(bob, me).get(0));
    }

    @Test
    public void noteNameSetFromTheFriendsCard() throws Exception {
        String bob = user("Bob");
        befriend(bob);
        ListView list = openContacts(1);
        list.performItemClick(null, positionOf(list, "Bob"), 0);
        PersonalInformation card = next(main, PersonalInformation.class);
        card.findViewById(R.id.edit_Imageview).performClick();
        NotenameActivity note = next(card, NotenameActivity.class);
        EditText name = (EditText) note.findViewById(R.id.user_set_nickname_Edt);
        name.setText("Bobby");
        // The counter shows the length against a limit of 20: "Bobby" gives 5 and the empty field
        // 0.
        assertEquals("5/20", ((TextView) note.findViewById(R.id.inputconunt)).getText().toString());
        name.setText("");
        assertEquals("0/20", ((TextView) note.findViewById(R.id.inputconunt)).getText().toString());
        name.setText("Bobby B");
        note.findViewById(R.id.whisper_mainactivity_top_right_tv).performClick();
        // Saving closes the screen. By then the note name is stored both in the friend DAO and on
        // the server.
        waitFor(note::isFinishing);
        assertEquals("Bobby B", DaoFactory.getFriendDao().getFriendInfo(bob).getNoteName());
        assertEquals("Bobby B", ((FriendVO) as(me, "getStrangerByUserid", "someoneid", bob)).getNoteName());
        // The list now shows the note name and keeps the nickname in the row's contractName view;
        // a search for "bobby" matches on the note name.
        waitFor(() -> contacts(list).equals(Arrays.asList("Bobby B")));
        assertEquals("Bob", ((TextView) row(list, R.id.userName, "Bobby B").findViewById(R.id.contractName)).getText().toString());
        ((EditText) main.findViewById(R.id.serarch_edit)).setText("bobby");
        waitFor(() -> contacts(list).equals(Arrays.asList("Bobby B")));
    }

    @Test
    public void shareToFriendPickerListsSyncedFriendsAndSends() throws Exception {
        String bob = user("Bob"), cid = user("Cid");
        befriend(bob, cid);
        openContacts(2);
        // Bob's rename reaches the server, but its push to me is dropped. Even so the picker lists
        // "Bobo", so its list reflects the server.
        as(bob, "/rest/3.3/user/updateUserInfo", "nickName", "Bobo");
        server.backend.takePushes(me);
        Intent share = new Intent(app, ChoiceFriendShareActivity.class).putExtra("sharetofriend", true)
                .putExtra(GlobalVar.SHARE_OBJ_KEY, new ShareObject("title", "hello", new ArrayList<String>()));
        ChoiceFriendShareActivity choice = Robolectric.buildActivity(ChoiceFriendShareActivity.class, share).setup().get();
        choice.findViewById(R.id.choice_friend_share_creatnew_chat).performClick();
        FriendListActivity picker = next(choice, FriendListActivity.class);
        ListView list = (ListView) picker.findViewById(R.id.pinnedListView);
        waitFor(() -> contacts(list).equals(Arrays.asList("Bobo", "Cid")));
        assertEquals(app.getString(R.string.Choice_friend_share_choicefriend),
                ((TextView) picker.findViewById(R.id.whisper_mainactivity_top_center_tv)).getText().toString());
        // A long press starts an activity for result carrying Cid as a BlackListModel under
        // "friendVo".
        longPress(list, positionOf(list, "Cid"));
        assertEquals(cid, ((BlackListModel) shadowOf(picker).getNextStartedActivityForResult().intent
                .getSerializableExtra("friendVo")).getFrdId());
        // A tap opens the confirm prompt with Cid as a FriendVO under "frienduser".
        list.performItemClick(null, positionOf(list, "Cid"), 0);
        ShareFriendPromptActivity prompt = next(picker, ShareFriendPromptActivity.class);
        assertEquals(cid, ((FriendVO) prompt.getIntent().getSerializableExtra("frienduser")).getUserid());
        // Confirming sets RESULT_OK on the picker, and handing the picker's result on makes the
        // share screen finish.
        prompt.findViewById(R.id.choice_share_tofriend_prompt_ok).performClick();
        answer(picker, prompt);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        answer(choice, picker);
        assertTrue(choice.isFinishing());
    }

    @Test
    public void aTapOrLongPressOnTheFriendPickersHeaderOpensNothing() throws Exception {
        befriend(user("Bob"));
        openContacts(1);
        FriendListActivity picker = Robolectric.buildActivity(FriendListActivity.class).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.pinnedListView);
        waitFor(() -> contacts(list).equals(Arrays.asList("Bob")));
        row(list, R.id.userName, "Bob");
        // Position 0 is the picker's header row; neither a tap nor a long press on it may start
        // anything.
        list.performItemClick(null, 0, 0);
        longPress(list, 0);
        assertNull(shadowOf(picker).getNextStartedActivity());
    }

    @Test
    public void pushesChangeFriendInfoBlacklistStatusNetworkAndFriendship() throws Exception {
        String bob = user("Bob");
        befriend(bob);
        ListView list = openContacts(1);
        // Each change is made by Bob on the server and delivered with pushes() before its effect
        // is awaited.
        as(bob, "/rest/3.3/user/updateUserInfo", "nickName", "Robert");
        pushes();
        waitFor(() -> contacts(list).equals(Arrays.asList("Robert")));

        // Ban, permit, then ban again leaves the local status at "01". black_list_table still
        // holds exactly one row for Bob, so each change updates his row rather than adding one.
        as(bob, "/rest/3.3/friend/ban", "frdId", me);
        pushes();
        as(bob, "/rest/3.3/friend/permit", "frdId", me);
        pushes();
        as(bob, "/rest/3.3/friend/ban", "frdId", me);
        pushes();
        waitFor(() -> "01".equals(DaoFactory.getBlackListDao().getFrdBanStatus(bob)));
        // Settling lets pending writes finish before the database file is opened read-only and
        // queried directly.
        StartApp.settle();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("securecall.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(1, DatabaseUtils.longForQuery(db, "select count(*) from black_list_table where frdId=?", new String[] {bob}));
        db.close();
        // Being blocked by Bob leaves him in my contacts.
        assertEquals(Arrays.asList("Robert"), contacts(list));

        as(bob, "updateNetworkStandard", "network", "1");
        pushes();
        // Network "1" from Bob switches his row to the bad-signal icon.
        waitFor(() -> drawable(row(list, R.id.userName, "Robert"), R.id.network_status_imgV) == R.drawable.lx_icon_call_signal_bad);

        // Bob deleting me removes him from my contacts.
        as(bob, "deleteFriend", "frdid", me);
        pushes();
        waitFor(() -> contacts(list).isEmpty());
    }

    /** The device's contacts as the platform's contacts provider serves them (name, number, photo id). */
    public static class PhoneContacts extends Gallery {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // SQLiteDatabase.create(null) makes an in-memory database that lives as long as the
            // provider. Its two people are what the contact list later shows.
            db = SQLiteDatabase.create(null);
            db.execSQL("create table phones (_id integer primary key, display_name text, data1 text, photo_id integer)");
            db.execSQL("insert into phones (display_name, data1, photo_id) values ('Ann Lee', '5551001', 0), ('Ben Ray', '5551002', 0)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            return db.query("phones", columns, where, args, null, null, order);
        }
    }

    @Test
    public void phoneContactsInvitedBySms() throws Exception {
        // Registered under ContactsContract.AUTHORITY, so the app's contact queries reach
        // PhoneContacts.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        openContacts(0);
        main.findViewById(R.id.friend_add_layout).performClick();
        AddFrdActivity add = next(main, AddFrdActivity.class);
        add.findViewById(R.id.add_friend_contact).performClick();
        ContactListActivity contacts = next(add, ContactListActivity.class);
        ListView list = (ListView) contacts.findViewById(R.id.listView);
        assertEquals(2, list.getCount());
        ((SearchView) contacts.findViewById(R.id.svContacts)).setQuery("ann", false);
        assertEquals(1, list.getCount());
        View invite = contacts.findViewById(R.id.whisper_mainactivity_top_right_tv);
        // The invite action stays hidden until at least one contact is checked.
        assertFalse(invite.isShown());
        ((CheckBox) row(list, R.id.tvName, "Ann Lee").findViewById(R.id.cbContact)).performClick();
        assertTrue(invite.isShown());
        contacts.findViewById(R.id.top_layout_right_view).performClick();
        // The SMS intent addresses the chosen number followed by a comma, "smsto:5551001,", and
        // carries the recommendation text as its body.
        Intent sms = shadowOf(contacts).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:5551001,", sms.getDataString());
        assertEquals(app.getString(R.string.msg_recommand_fri_tex), sms.getStringExtra("sms_body"));
    }

    @Test
    public void closeFriendRemovedFromTheCloseFriendList() throws Exception {
        String bob = user("Bob"), cid = user("Cid");
        befriend(bob, cid);
        // Both friends are made close friends with type "0" before any list is opened.
        as(me, "addPrivateFriend", "frdid", bob, "fid", bob, "type", "0");
        as(me, "addPrivateFriend", "frdid", cid, "fid", cid, "type", "0");
        openContacts(2);
        // Started with fragment_type 273, the list shows both close friends, each row with its
        // clo_frd_iv icon shown.
        FriendListActivity close = Robolectric.buildActivity(FriendListActivity.class,
                new Intent(app, FriendListActivity.class).putExtra("fragment_type", 273)).setup().get();
        ListView list = (ListView) close.findViewById(R.id.pinnedListView);
        waitFor(() -> contacts(list).equals(Arrays.asList("Bob", "Cid")));
        assertTrue(row(list, R.id.userName, "Cid").findViewById(R.id.clo_frd_iv).isShown());
        // A long press and confirmation take Cid off this list and set his privatefriend to 0
        // locally and on the server. His friend record still exists, so he stays a friend.
        longPress(list, positionOf(list, "Cid"));
        AlertDialogManager confirm = next(close, AlertDialogManager.class);
        confirm.findViewById(R.id.positiveBtn).performClick();
        answer(close, confirm);
        waitFor(() -> contacts(list).equals(Arrays.asList("Bob")));
        assertEquals(0, DaoFactory.getFriendDao().getFriendInfo(cid).getPrivatefriend());
        assertEquals(0, ((FriendVO) as(me, "getStrangerByUserid", "someoneid", cid)).getPrivatefriend());
    }
}
