package com.zendania.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zendania.Application;
import com.zendania.common.GloableConfig;
import com.zendania.dataprovider.CollectionMessage;
import com.zendania.dataprovider.RequestParams;
import com.zendania.dataprovider.UserInfoVO;
import com.zendania.network.ServerInterface;
import com.zendania.securecall.R;
import com.zendania.stubs.StubServer;
import com.zendania.util.UserInfoUtil;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A text favourite made from the favourites screen, and a package purchase against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteAndRechargeTest {

    private StubServer server;
    private String me;

    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Before
    public void logIn() throws Exception {
        Context app = Application.getContext();
        server = StubServer.start();
        app.getSharedPreferences("server_address", 0).edit().putString("host", server.address()).commit();
        String tel = "556" + System.nanoTime() % 10000000;
        me = server.backend.register("1", tel, "pw", "Fav User");
        RequestParams params = new RequestParams(app);
        params.put("account", tel);
        params.put("password", "pw");
        params.put("imei", GloableConfig.getIMEI(app));
        UserInfoUtil.setUserInfo(app, (UserInfoVO) new ServerInterface().request("login", params));
    }

    @Test
    public void textFavouriteMadeFromTheFavouritesScreenIsListed() throws Exception {
        FavoriteActivity favorites = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        favorites.findViewById(R.id.top_layout_right_view).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.rlFavoriteCreateText).performClick();
        Intent create = shadowOf(favorites).getNextStartedActivityForResult().intent;
        final CreateFavoriteTextMessageActivity editor =
                Robolectric.buildActivity(CreateFavoriteTextMessageActivity.class, create).setup().get();
        ((EditText) editor.findViewById(R.id.etCreateFavoriteTextMessage)).setText("keep this");
        editor.findViewById(R.id.whisper_mainactivity_top_right_tv).performClick();
        waitFor(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals("keep this", ((CollectionMessage) shadowOf(editor).getResultIntent()
                .getSerializableExtra("collectionTextMsg")).getContent());

        FavoriteActivity reopened = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        final ListView list = ((PullToRefreshListView) reopened.findViewById(R.id.pl_favorite)).getRefreshableView();
        waitFor(() -> list.getAdapter().getCount() > 1);
        assertEquals("keep this", ((CollectionMessage) list.getAdapter().getItem(1)).getContent());
    }

    @Test
    public void aPackagePurchaseAnswersUnpaidUntilTheOrderIsPaid() throws Exception {
        server.backend.addProduct(7, "Gold, one month", "gold", 1800, 1, 1);
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        waitFor(() -> recharge.findViewById(R.id.lvRechargePackage) != null
                && ((ListView) recharge.findViewById(R.id.lvRechargePackage)).getCount() == 1);
        ListView packages = (ListView) recharge.findViewById(R.id.lvRechargePackage);
        packages.performItemClick(packages.getAdapter().getView(0, null, packages), 0, 0);
        recharge.findViewById(R.id.pay).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(recharge.getString(R.string.package_order_unpaid), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(recharge).getNextStartedActivity());

        server.backend.markOrderPaid(server.backend.lastOrder(me));
        recharge.findViewById(R.id.pay).performClick();
        Intent[] paid = new Intent[1];
        waitFor(() -> (paid[0] = shadowOf(recharge).getNextStartedActivity()) != null);
        assertEquals(PaySuccessRefreshActivity.class.getName(), paid[0].getComponent().getClassName());
        assertEquals(me, paid[0].getStringExtra("payForUserId"));
        assertEquals(1800, paid[0].getIntExtra("orderPrice", 0));
        assertEquals("1", paid[0].getStringExtra("periodNums"));
    }
}
