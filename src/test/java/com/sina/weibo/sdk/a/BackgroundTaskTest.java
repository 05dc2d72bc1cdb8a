/*
 * Checks, through an anonymous c, that l runs on a thread other than the test's and that its
 * result reaches onPostExecute only when the main looper runs. It also checks that L reads c.b.U
 * before execute, c.b.V right after it and c.b.W at the end.
 */
package com.sina.weibo.sdk.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTaskTest {

    @Test
    public void runsInBackgroundAndDeliversOnMainThread() throws Exception {
        // Keeps l blocked so that the check of L after execute cannot race with l finishing.
        final CountDownLatch release = new CountDownLatch(1);
        final List<Thread> seen = new ArrayList<>();
        c<String, Void, Thread> task = new c<String, Void, Thread>() {
            @Override
            protected Thread l() {
                try {
                    // The five-second cap stops a missed countDown from hanging the test; l then
                    // returns anyway.
                    release.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                return Thread.currentThread();
            }

            @Override
            protected void onPostExecute(Thread worker) {
                seen.add(worker);
                seen.add(Thread.currentThread());
            }
        };
        assertEquals(c.b.U, task.L);

        task.execute("go");
        assertEquals(c.b.V, task.L);
        release.countDown();
        // Waits up to five seconds on N for l's return value, the worker thread.
        Thread worker = task.N.get(5, TimeUnit.SECONDS);
        assertNotSame(Thread.currentThread(), worker);

        // Polls for up to five seconds until something is scheduled on the main looper, since the
        // hand-off arrives from the worker thread.
        long deadline = System.currentTimeMillis() + 5000;
        while (shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero()
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(5);
        }
        // The main looper has not run yet, so onPostExecute has not been called.
        assertEquals(0, seen.size());
        // Running the main looper for 100 ms delivers l's result on the test's own thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertSame(worker, seen.get(0));
        assertSame(Thread.currentThread(), seen.get(1));
        assertEquals(c.b.W, task.L);
    }
}
