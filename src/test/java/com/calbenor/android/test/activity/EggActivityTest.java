/*
 * Opens EggActivity in its dev and pay modes through the starter methods and drives one button in
 * each. Each test reads the launched intent with Backend.nextStarted and builds the activity from
 * it. The dev test flips UrlConfig's server and checks the matching notice text. The pay test buys
 * through the billing service bound at application start and reads the error logged last.
 */
package com.calbenor.android.test.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calbenor.android.R;

import com.calbenor.android.testing.Backend;
import com.calbenor.android.testing.Views;
import com.calbenor.base.net.UrlConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class EggActivityTest {

    @Test
    public void devModeSwitchesTheServer() {
        Application app = RuntimeEnvironment.getApplication();
        // The starting value is read rather than assumed, and both the expected flip and the
        // expected text follow from it.
        boolean online = UrlConfig.isOnlineServer();
        EggActivity.startDevMode(app);
        Activity activity = Robolectric.buildActivity(EggActivity.class, Backend.nextStarted()).setup().get();

        Views.findText(activity.getWindow().getDecorView(), "Switch server").performClick();

        assertEquals(!online, UrlConfig.isOnlineServer());
        // With online true before the click, the expected text is the one naming the test server.
        assertNotNull(Views.findText(activity.getWindow().getDecorView(),
                online ? "change to test server, need reboot" : "change to online server, need reboot"));
    }

    @Test
    public void payModeConnectsToTheStoreAndAPurchaseEndsUnpaid() {
        Application app = RuntimeEnvironment.getApplication();
        EggActivity.startWithMode(app, "pay mode");
        Activity activity = Robolectric.buildActivity(EggActivity.class, Backend.nextStarted()).setup().get();
        // Runs the main looper's posted work before the purchase.
        ShadowLooper.idleMainLooper();

        activity.findViewById(R.id.buy_test).performClick();
        ShadowLooper.idleMainLooper();

        ListAdapter log = ((ListView) activity.findViewById(R.id.lv_log)).getAdapter();
        // Only the newest entry is checked, the adapter's last position.
        assertEquals(" Error buying sku -> 1", log.getItem(log.getCount() - 1));
    }
}
