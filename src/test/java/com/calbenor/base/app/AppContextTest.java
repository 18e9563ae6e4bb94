/*
 * Checks the app start state and main-thread posting: AppContext holds the Robolectric
 * application, AppSettings reports version "1.0" and the package name, and postToMain called from
 * a worker thread runs its task on the main looper.
 */
package com.calbenor.base.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AppContextTest {

    @Test
    public void theAppStartKeepsContextAndLoadsPackageInfo() {
        assertSame(RuntimeEnvironment.getApplication(), AppContext.getAppContext());
        assertEquals("1.0", AppSettings.getAppVersion());
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), AppSettings.getPackageName());
    }

    @Test
    public void postToMainFromAWorkerRunsOnTheMainLooper() throws Exception {
        AtomicReference<Looper> ranOn = new AtomicReference<>();
        Thread worker = new Thread(() -> AppContext.postToMain(() -> ranOn.set(Looper.myLooper())));
        worker.start();
        // Joining makes sure the task has been posted before the main looper is idled; otherwise
        // idling could happen before anything is queued.
        worker.join();

        // Idling the main looper runs the queued task, which records the looper it ran on.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(Looper.getMainLooper(), ranOn.get());
    }
}
