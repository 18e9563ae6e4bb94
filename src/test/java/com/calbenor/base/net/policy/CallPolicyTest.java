/*
 * Checks that the dispatcher's per-type concurrency limits follow the active network type. The
 * connect helper swaps Robolectric's active network and sends the connectivity broadcast. Each
 * test step then waits for the limits to change instead of asserting at once, because they are
 * updated after the broadcast is handled rather than inside connect.
 */
package com.calbenor.base.net.policy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.calbenor.android.testing.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class CallPolicyTest {
    /** As the system does: the new active network, then the connectivity broadcast to the app's receiver. */
    private static void connect(int type, int subType) {
        Context app = RuntimeEnvironment.getApplication();
        // Runs queued main-thread work first, so anything still pending from app start has run
        // before the network changes.
        shadowOf(Looper.getMainLooper()).idle();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subType,
                true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Delivers the broadcast to registered receivers, which happens only when the main looper
        // runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void logAndImageCallsWaitLongerOnSlowNetworks() throws Exception {
        ConcurrencyLimits limits = HttpDispatcher.getInstance().getLimits();

        connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
        Backend.waitFor(() -> limits.limitFor(MGHttpType.LOG) == 500);
        assertEquals(20, limits.limitFor(MGHttpType.IMAGE));
        assertEquals(0, limits.limitFor(MGHttpType.COMMON));

        // Wi-Fi is given subtype 0; the test expects LOG to drop from 500 to 10 and IMAGE from 20
        // to 1.
        connect(ConnectivityManager.TYPE_WIFI, 0);
        Backend.waitFor(() -> limits.limitFor(MGHttpType.LOG) == 10);
        assertEquals(1, limits.limitFor(MGHttpType.IMAGE));
    }
}
