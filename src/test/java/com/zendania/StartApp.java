package com.zendania;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendania.activity.StartupActivity;
import com.zendania.common.GloableConfig;
import com.zendania.dataprovider.RequestParams;
import com.zendania.dataprovider.UserInfoVO;
import com.zendania.network.ServerInterface;
import com.zendania.stubs.StubServer;
import com.zendania.util.UserInfoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The start command: {@code mvn -B test -Dtest=StartApp [-Dstart.login=true]}. Robolectric creates
 * the manifest's Application; this class plays the rest of the platform: it starts the stand-in
 * server and points the server-address setting at it, launches StartupActivity, creates each
 * service the app starts, follows each activity the app starts and prints every screen reached
 * (activity class and visible texts). With start.login a user registered on the stand-in is
 * logged in first, stored as the app's login stores it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /** Real time a screen may stay quiet (no activity started) before it counts as the last one. */
    private static final long QUIET_MS = 4000;

    /** The services the app started, by class name, until {@link #stop()}. */
    private static final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private static int startId;
    /** The screens run() built, until {@link #stop()}. */
    private static final List<ActivityController<? extends Activity>> built = new ArrayList<>();

    @Test
    public void start() throws Exception {
        run(Boolean.getBoolean("start.login"), System.out);
    }

    /** Runs the app from its launcher; returns the screens reached, in order. */
    public static List<Activity> run(boolean loggedIn, PrintStream out) throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        StubServer server = StubServer.start();
        app.getSharedPreferences("server_address", 0).edit().putString("host", server.address()).commit();
        if (loggedIn) {
            String tel = "555" + System.nanoTime() % 10000000;
            server.backend.register("1", tel, "start-pw", "Start User");
            RequestParams params = new RequestParams(app);
            params.put("account", tel);
            params.put("password", "start-pw");
            params.put("imei", GloableConfig.getIMEI(app));
            UserInfoUtil.setUserInfo(app, (UserInfoVO) new ServerInterface().request("login", params));
        } else {
            // A fresh install is logged out; the app caches its prefs in a static that earlier runs
            // in this JVM may have filled.
            UserInfoUtil.setLogin(app, false);
        }
        ShadowApplication platform = shadowOf(app);
        List<Activity> screens = new ArrayList<>();
        Intent next = new Intent(app, StartupActivity.class);
        while (next != null) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
            built.add(controller);
            Activity screen = controller.get();
            screens.add(screen);
            next = null;
            for (long end = System.currentTimeMillis() + QUIET_MS; next == null && System.currentTimeMillis() < end; ) {
                settle();
                startServices();
                next = platform.getNextStartedActivity();
            }
            out.println("screen: " + screen.getClass().getName() + " " + texts(screen.getWindow().getDecorView(),
                    new ArrayList<String>()));
        }
        return screens;
    }

    /** Creates each service the app asked to start (once, as the platform does) and delivers the start. */
    public static void startServices() throws ClassNotFoundException {
        for (Intent s; (s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            String name = s.getComponent().getClassName();
            if (!services.containsKey(name)) {
                services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), s).create());
            }
            services.get(name).withIntent(s).startCommand(0, ++startId);
        }
    }

    /**
     * Destroys the screens run() built and the services the app started, as the platform does when the
     * app goes away: their listeners leave the app's static lists, which the next test's app shares.
     */
    public static void stop() throws Exception {
        for (int i = built.size() - 1; i >= 0; i--) {
            if (!built.get(i).get().isDestroyed()) {
                built.get(i).destroy();
            }
        }
        built.clear();
        List<ServiceController<? extends Service>> started = new ArrayList<>(services.values());
        services.clear();
        for (ServiceController<? extends Service> service : started) {
            service.destroy();
        }
        // The app's workers finish here, so that no work started now reaches the next test's data.
        Field worker = Application.class.getDeclaredField("worker");
        worker.setAccessible(true);
        ExecutorService pool = (ExecutorService) worker.get(Application.getInstance());
        pool.shutdown();
        pool.awaitTermination(15, TimeUnit.SECONDS);
    }

    /** Runs what is due on the main looper (time moves on for delayed posts) and lets workers run. */
    public static void settle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (time moves on) and the workers until done; creates the services the app starts. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 15000; !done.call(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            settle();
            startServices();
        }
    }

    private static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texts(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }
}
