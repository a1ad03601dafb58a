/*
 * Drives the app's screens under Robolectric and checks both the views and the records held by
 * server.backend. Each test seeds server data, builds a screen, clicks its views, then polls with
 * waitFor until asynchronous loads land before asserting. Server calls are made to fail and
 * recover with backend.fail. The helpers read view text and query the server through as, acting as
 * the user held in me.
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
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zendania.Application;
import com.zendania.StartApp;
import com.zendania.dataprovider.CommunityMessageResultVO;
import com.zendania.dataprovider.CommunityMessageResultVO.MessageVO;
import com.zendania.dataprovider.ReplyMessageResultVO;
import com.zendania.dataprovider.ReplyMessageResultVO.ReplyMessageVO;
import com.zendania.securecall.R;
import com.zendania.stubs.StubServer;
import com.zendania.util.UserInfoUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Another user's home page (feeds, praise, comments), recharge by coupon code or purchase, the VIP status on the me tab. */
@RunWith(RobolectricTestRunner.class)
public class HomePageAndRechargeJobsTest {

    /**
     * Throws ClassCastException if the id names a view that is not a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Reads the server's copy of a feed's replies as user me, independent of what the screen
     * shows.
     */
    private static List<ReplyMessageVO> replies(String feedId) throws Exception {
        return ((ReplyMessageResultVO) as(me, "getFeedDetail", "feedid", feedId)).items.getItems();
    }

    /**
     * Reads the owner's feed at index from the server's first ten, as me sees it, so isLike
     * reflects me's own praise.
     */
    private static MessageVO feedOnServer(String owner, int index) throws Exception {
        return ((CommunityMessageResultVO) as(me, "getSomeoneFeeds", "someoneid", owner, "count", "10")).items.getItems().get(index);
    }

    /** The stand-in's state (products above all) is shared by every test in the JVM: each test here starts and ends with none. */
    @Before
    @After
    public void forgetServerState() throws Exception {
        StubServer.start().backend.reset();
    }

    @Test
    public void anotherUsersHomePageListsTheirFeedsWithPraiseAndComments() throws Exception {
        logIn("Home Me");
        String ann = user("Ann");
        befriend(ann);
        server.backend.postFeed(ann, "first trip");
        String feed = server.backend.postFeed(ann, "second trip");
        // The card gets Ann's id through KEY_UID; settle lets its startup work finish before the
        // home link is clicked.
        PersonalInformation card = Robolectric.buildActivity(PersonalInformation.class, new Intent(Application.getContext(),
                PersonalInformation.class).putExtra(PersonalInformation.KEY_UID, ann)).setup().get();
        StartApp.settle();
        card.findViewById(R.id.home_linlayout).performClick();
        SomeoneHomePageActivity home = next(card, SomeoneHomePageActivity.class);
        assertEquals("Ann", text(home, R.id.whisper_mainactivity_top_center_tv));
        ListView feeds = (ListView) home.findViewById(R.id.plMessage_list);
        // The feeds load asynchronously, so the test polls until both arrive; the newer post comes
        // first.
        waitFor(() -> feeds.getCount() == 2);
        assertEquals(Arrays.asList("second trip", "first trip"), Arrays.asList(((MessageVO) feeds.getItemAtPosition(0)).getContent(),
                ((MessageVO) feeds.getItemAtPosition(1)).getContent()));

        // Selecting row 0 picks the newer feed, the one whose id is in feed.
        feeds.performItemClick(null, 0, 0);
        home.findViewById(R.id.ibPraise_Comment).performClick();
        waitFor(() -> "1".equals(((MessageVO) feeds.getItemAtPosition(0)).getLikeCount()));
        // The list row and the server, read as me, must agree: liked by me, with one like.
        assertEquals(Arrays.asList("1", "1", "1"), Arrays.asList(((MessageVO) feeds.getItemAtPosition(0)).getIsLike(),
                feedOnServer(ann, 0).getIsLike(), feedOnServer(ann, 0).getLikeCount()));
        ((EditText) home.findViewById(R.id.etPraise_CommentInputBox)).setText("nice");
        // Sending with a feed selected posts a comment on it.
        home.findViewById(R.id.btPraise_CommentSend).performClick();
        ListView replyList = (ListView) home.findViewById(R.id.lvReplyMessage);
        waitFor(() -> replyList.getCount() == 1);
        replyList.performItemClick(null, 0, 0); // answers my own comment
        ((EditText) home.findViewById(R.id.etPraise_CommentInputBox)).setText("thanks");
        home.findViewById(R.id.btPraise_CommentSend).performClick();
        waitFor(() -> replyList.getCount() == 2);
        // Since the answer replies to my own comment, both sender and addressee are Home Me, and
        // the feed's comment count has reached 2.
        ReplyMessageVO answer = replies(feed).get(1);
        assertEquals(Arrays.asList("thanks", "Home Me", "Home Me", "2"), Arrays.asList(answer.getReplyComment(),
                answer.getNickName(), answer.getToNickName(), ((MessageVO) feeds.getItemAtPosition(0)).getCommentCount()));

        server.backend.fail("deleteLike", true); // undoing the praise fails: it stays
        home.findViewById(R.id.ibPraise_Comment).performClick();
        // The failed call shows setting_faile, and the server must still count one like.
        waitFor(() -> ShadowToast.showedToast(home.getString(R.string.setting_faile)));
        assertEquals("1", feedOnServer(ann, 0).getLikeCount());
        // With the failure cleared, the same click removes the praise on screen and on the server.
        server.backend.fail("deleteLike", false);
        home.findViewById(R.id.ibPraise_Comment).performClick();
        waitFor(() -> "0".equals(((MessageVO) feeds.getItemAtPosition(0)).getLikeCount()));
        assertEquals("0", feedOnServer(ann, 0).getLikeCount());
    }

    @Test
    public void aCouponCodeUsedFromTheMeTabMakesMeVipButAnInvalidOrUsedCodeIsRefused() throws Exception {
        // The app starts logged in, the last screen is the main tab host, and server and me are
        // set here from the running server and the stored user id.
        List<Activity> screens = StartApp.run(true, System.out);
        WhisperMainActivity main = (WhisperMainActivity) screens.get(screens.size() - 1);
        server = StubServer.start();
        me = UserInfoUtil.getUserId(main);
        server.backend.addCard("GOLD-7", "gold", 1, 1);
        main.findViewById(R.id.myRadioButton3).performClick();
        StartApp.settle();
        // Before any upgrade the me tab's credit line shows nonenc.
        waitFor(() -> text(main, R.id.credit_info).equals(main.getString(R.string.nonenc)));

        main.findViewById(R.id.favorite_layout).performClick();
        // Robolectric records the started intent without launching it, so the recharge screen is
        // built from that intent.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(RechargeActivity.class.getName(), open.getComponent().getClassName());
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class, open).setup().get();
        StartApp.settle();
        // The strip's first child holds the tab views; index 1 must read as the coupon-code tab,
        // ignoring case, before it is clicked.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) recharge.findViewById(R.id.tabs)).getChildAt(0);
        assertTrue(recharge.getString(R.string.coupon_code).equalsIgnoreCase(((TextView) tabs.getChildAt(1)).getText().toString()));
        tabs.getChildAt(1).performClick();
        EditText code = (EditText) recharge.findViewById(R.id.exchange_code);
        code.setText("NOPE");
        recharge.findViewById(R.id.exchange_confirm).performClick();
        waitFor(() -> ShadowToast.showedToast(recharge.getString(R.string.coupon_code_not_exist)));
        code.setText("GOLD-7");
        recharge.findViewById(R.id.exchange_confirm).performClick();
        // product_info may be absent until a code is accepted, hence the null check before
        // isShown.
        waitFor(() -> recharge.findViewById(R.id.product_info) != null && recharge.findViewById(R.id.product_info).isShown());
        // GOLD-7 must show as gold VIP valid for 1 month.
        assertEquals(Arrays.asList(recharge.getString(R.string.gold_vip), "1" + recharge.getString(R.string.coupon_code_validity_period_month)),
                Arrays.asList(text(recharge, R.id.product_type), text(recharge, R.id.available_period)));

        recharge.findViewById(R.id.exchange_button).performClick();
        waitFor(() -> recharge.findViewById(R.id.success_result) != null && recharge.findViewById(R.id.success_result).isShown());
        assertEquals(recharge.getString(R.string.gold_vip), text(recharge, R.id.user_status));
        // The upgrade must reach the main screen's credit line and the stored status.
        waitFor(() -> text(main, R.id.credit_info).contains(main.getString(R.string.goldmembership)));
        assertEquals("gold", UserInfoUtil.getEncStatus(main));

        // Clears the recorded toasts, so the wait below needs a new refusal and not the one left
        // over from NOPE.
        ShadowToast.reset();
        code.setText("GOLD-7"); // already used
        recharge.findViewById(R.id.exchange_confirm).performClick();
        waitFor(() -> ShadowToast.showedToast(recharge.getString(R.string.coupon_code_not_exist)));
    }

    @Test
    public void aPaidPackagesNewGradeIsPolledUntilItShows() throws Exception {
        logIn("Buyer");
        // This price of 3000 must appear on the success screen as 30 followed by order_yuan.
        server.backend.addProduct(3, "Silver, two months", "silver", 3000, 1, 2);
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        ListView packages = (ListView) recharge.findViewById(R.id.lvRechargePackage);
        waitFor(() -> packages.getCount() == 1);
        // Clicks row 0, passing a row view built by the adapter rather than null.
        packages.performItemClick(packages.getAdapter().getView(0, null, packages), 0, 0);
        recharge.findViewById(R.id.pay).performClick();
        // Paying before the order is marked paid brings the package_order_unpaid toast.
        waitFor(() -> ShadowToast.showedToast(recharge.getString(R.string.package_order_unpaid)));
        server.backend.markOrderPaid(server.backend.lastOrder(me)); // the payment desk
        recharge.findViewById(R.id.pay).performClick();
        // The second pay starts an activity for result; the recorded request is kept in last, and
        // its intent builds the refresh screen.
        waitFor(() -> (last = shadowOf(recharge).getNextStartedActivityForResult()) != null);
        PaySuccessRefreshActivity paid = Robolectric.buildActivity(PaySuccessRefreshActivity.class, last.intent).setup().get();
        // The grade query succeeds, so the success view shows and the fail view stays hidden.
        waitFor(() -> paid.findViewById(R.id.user_order_refresh_succ_layout).isShown());
        assertFalse(paid.findViewById(R.id.user_order_refresh_fail_layout).isShown());
        assertEquals("30" + paid.getString(R.string.order_yuan), text(paid, R.id.user_order_price));
        assertTrue(text(paid, R.id.user_valid_info).startsWith(paid.getString(R.string.order_status_refresh_succ_valid_info)));
    }

    @Test
    public void gradeQueriesThatAllFailEndOnTheFailView() throws Exception {
        logIn("Buyer");
        // Every getUserGrade call fails from here on.
        server.backend.fail("getUserGrade", true);
        // The refresh screen is opened directly for me, with no order placed.
        PaySuccessRefreshActivity paid = Robolectric.buildActivity(PaySuccessRefreshActivity.class,
                new Intent(Application.getContext(), PaySuccessRefreshActivity.class).putExtra("payForUserId", me)).setup().get();
        waitFor(() -> (Integer) field(paid, "queryTimes") > 1); // the queries wait behind the app's other requests
        waitFor(() -> paid.findViewById(R.id.user_order_refresh_fail_layout).isShown());
        // Once the queries have all failed, only the fail view is shown.
        assertFalse(paid.findViewById(R.id.user_order_refresh_layout).isShown());
    }
}
