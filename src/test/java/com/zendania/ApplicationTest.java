/*
 * Checks under Robolectric that the running Application is what getInstance and getContext return.
 * It also checks that runInBackground runs its task on a thread other than the main one, while
 * runOnUiThread, called from that task, runs on the main looper's thread.
 */
package com.zendania;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

    @Test
    public void backgroundWorkRunsOffTheMainThreadAndAnswersOnIt() throws Exception {
        final Application app = (Application) RuntimeEnvironment.getApplication();
        assertSame(app, Application.getInstance());
        assertSame(app, Application.getContext());
        // Array slots let the anonymous runnables record threads, since captured locals must be
        // effectively final.
        final Thread[] threads = new Thread[2];
        // The latch is counted down after the UI post, so once the wait returns, the post has
        // already been made.
        final CountDownLatch posted = new CountDownLatch(1);
        app.runInBackground(new Runnable() {
            @Override
            public void run() {
                threads[0] = Thread.currentThread();
                app.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        threads[1] = Thread.currentThread();
                    }
                });
                posted.countDown();
            }
        });
        assertTrue(posted.await(5, TimeUnit.SECONDS));
        // idle() runs what was posted to the main looper, which sets threads[1] before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(Looper.getMainLooper().getThread(), threads[0]);
        assertSame(Looper.getMainLooper().getThread(), threads[1]);
    }
}
