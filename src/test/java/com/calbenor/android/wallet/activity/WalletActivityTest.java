package com.calbenor.android.wallet.activity;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;

import com.calbenor.android.testing.Backend;
import com.calbenor.android.testing.Views;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WalletActivityTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = new Backend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void showsTheBalanceAndDiamondTabs() throws Exception {
        backend.signIn("lina");
        Activity activity = Robolectric.buildActivity(WalletActivity.class).setup().get();
        View page = activity.getWindow().getDecorView();

        assertNotNull(Views.findText(page, "Balance"));
        assertNotNull(Views.findText(page, "Diamonds"));
        // Lina's 500 diamonds in the seed.
        Backend.waitFor(() -> Views.findText(page, "500") != null);
    }
}
