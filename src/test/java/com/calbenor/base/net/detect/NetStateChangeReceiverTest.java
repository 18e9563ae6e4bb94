package com.calbenor.base.net.detect;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.calbenor.base.util.image.ImageUrlBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetStateChangeReceiverTest {
    private static final String IMAGE = "http://img.vmate.example/a.jpg";

    /** As the system does: the new active network, then the connectivity broadcast to the app's receiver. */
    public static void connect(int type, int subType) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subType,
                true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void slowMobileNetworkLowersImageQuality() {
        connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
        assertTrue(ImageUrlBuilder.buildSquareUrl(IMAGE, 340).contains("gyunoplist=,2,webp"));

        connect(ConnectivityManager.TYPE_WIFI, 0);
        assertTrue(ImageUrlBuilder.buildSquareUrl(IMAGE, 340).contains("gyunoplist=,3,webp"));
    }
}
