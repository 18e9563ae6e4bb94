package com.calbenor.base.net.policy;

import static org.junit.Assert.assertEquals;

import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.calbenor.android.testing.Backend;
import com.calbenor.base.net.detect.NetStateChangeReceiverTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallPolicyTest {

    @Test
    public void logAndImageCallsWaitLongerOnSlowNetworks() throws Exception {
        ConcurrencyLimits limits = HttpDispatcher.getInstance().getLimits();

        NetStateChangeReceiverTest.connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
        Backend.waitFor(() -> limits.limitFor(MGHttpType.LOG) == 500);
        assertEquals(20, limits.limitFor(MGHttpType.IMAGE));
        assertEquals(0, limits.limitFor(MGHttpType.COMMON));

        NetStateChangeReceiverTest.connect(ConnectivityManager.TYPE_WIFI, 0);
        Backend.waitFor(() -> limits.limitFor(MGHttpType.LOG) == 10);
        assertEquals(1, limits.limitFor(MGHttpType.IMAGE));
    }
}
