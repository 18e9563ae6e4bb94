/*
 * Covers the splash screen's launch paths. On a first launch it shows for two seconds and then
 * hands over to MainActivity. Once it has been shown three times it is skipped. A launch that only
 * brings an existing task forward just finishes. If the splash is destroyed before its delay,
 * nothing opens. The showing count lives in SpUtil under splash_show_time, and the tests expect it
 * to rise only when the splash is actually shown and handed over.
 */
package com.calbenor.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.calbenor.android.R;
import com.calbenor.android.testing.Backend;
import com.calbenor.base.util.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {


    /**
     * Builds the intent a home-screen launch sends, with ACTION_MAIN and the launcher category,
     * aimed at the splash.
     */
    private static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
    }

    @Test
    public void firstLaunchShowsTheSplashForTwoSecondsThenOpensMainWithItsPager() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, launcherIntent()).setup();
        SplashActivity splash = controller.get();
        // A single child under the content frame means the splash's own layout is set. Nothing has
        // started yet because the handover waits on the main looper.
        assertEquals(1, ((ViewGroup) splash.findViewById(android.R.id.content)).getChildCount());
        assertNull(Backend.nextStarted());

        // Advancing the paused main looper's clock by two seconds runs the delayed handover posted
        // during setup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Intent main = Backend.nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // After this first showing the count goes from 0 to 1.
        assertEquals(1, SpUtil.getInt("splash_show_time", 0));

        // The started intent is fed to a new MainActivity to check that the screen it leads to
        // shows a visible home pager with two pages.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        ViewPager pager = home.findViewById(R.id.home_pager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(2, pager.getAdapter().getCount());
    }

    @Test
    public void afterThreeShowingsTheSplashIsSkipped() {
        // A count of 3 makes this launch skip the splash, so MainActivity is started during setup
        // with no looper idling.
        SpUtil.putInt("splash_show_time", 3);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcherIntent()).setup().get();

        Intent main = Backend.nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // A skipped splash does not increment the count, so it stays at 3.
        assertEquals(3, SpUtil.getInt("splash_show_time", 0));
    }

    @Test
    public void aLaunchIntoARunningTaskOnlyFinishes() {
        // FLAG_ACTIVITY_BROUGHT_TO_FRONT marks a launch that only moved an existing task forward,
        // so the splash neither opens MainActivity nor counts a showing.
        Intent intent = launcherIntent().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();

        assertTrue(splash.isFinishing());
        assertNull(Backend.nextStarted());
        assertEquals(0, SpUtil.getInt("splash_show_time", 0));
    }

    @Test
    public void leavingTheSplashEarlyOpensNothingLater() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, launcherIntent()).setup();
        // Pausing, stopping and destroying before the two seconds pass, then idling, checks that
        // the delayed handover is cancelled rather than run from a destroyed activity.
        controller.pause().stop().destroy();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertNull(Backend.nextStarted());
        assertEquals(0, SpUtil.getInt("splash_show_time", 0));
    }
}
