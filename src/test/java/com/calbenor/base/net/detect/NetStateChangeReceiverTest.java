package com.calbenor.base.net.detect;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.calbenor.base.app.AppContext;
import com.calbenor.base.util.image.ImageUrlBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetStateChangeReceiverTest {
    private static final String IMAGE = "http://img.vmate.example/a.jpg";
    private ConnectivityManager cm;

    @Before
    public void setUp() {
        AppContext.init(RuntimeEnvironment.getApplication());
        cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private void connect(int type, int subType) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subType, true,
                NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
        NetStateChangeReceiver.refreshNetType(RuntimeEnvironment.getApplication());
    }

    @Test
    public void slowMobileNetworkLowersImageQuality() {
        connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
        assertTrue(ImageUrlBuilder.buildSquareUrl(IMAGE, 340), ImageUrlBuilder.buildSquareUrl(IMAGE, 340).contains("gyunoplist=,2,webp"));

        connect(ConnectivityManager.TYPE_WIFI, 0);
        assertTrue(ImageUrlBuilder.buildSquareUrl(IMAGE, 340).contains("gyunoplist=,3,webp"));
    }
}
