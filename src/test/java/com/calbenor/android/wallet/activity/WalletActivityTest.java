package com.calbenor.android.wallet.activity;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.calbenor.android.testing.GatewayServer;
import com.calbenor.android.testing.Views;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WalletActivityTest {
    private GatewayServer server;

    @Before
    public void setUp() throws Exception {
        server = new GatewayServer();
        server.answers.put("/gateway/payment/v1/account/balance", "{\"status\":0,\"data\":1234}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsTheBalanceAndDiamondTabs() throws Exception {
        Activity activity = Robolectric.buildActivity(WalletActivity.class).setup().get();

        assertNotNull(Views.findText(activity.getWindow().getDecorView(), "Balance"));
        assertNotNull(Views.findText(activity.getWindow().getDecorView(), "Diamonds"));
        GatewayServer.waitFor(() -> server.requests.containsKey("/gateway/activity/v1/balancePage"));
    }
}
