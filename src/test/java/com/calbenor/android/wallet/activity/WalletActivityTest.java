package com.calbenor.android.wallet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.calbenor.android.R;

import com.calbenor.android.testing.Backend;
import com.calbenor.android.testing.Views;
import com.calbenor.android.wallet.bean.WalletInviteBean;
import com.calbenor.android.wallet.bean.WalletWebViewBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;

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

    @Test
    public void theBillAndTheInvitationOpenTheServersPages() throws Exception {
        backend.signIn("lina");
        Activity activity = Robolectric.buildActivity(WalletActivity.class).setup().get();
        Backend.waitFor(() -> "500".contentEquals(((TextView) activity.findViewById(R.id.wallet_balance)).getText()));

        activity.findViewById(R.id.wallet_bill).performClick();
        WalletWebViewBean bill = Backend.nextStarted().getParcelableExtra("extra");
        // The wallet's entries take one tap in half a second.
        Thread.sleep(500);
        activity.findViewById(R.id.wallet_invitation).performClick();
        WalletInviteBean invite = Backend.nextStarted().getParcelableExtra("inviteBean");

        for (String page : new String[]{bill.getUrl(), invite.getH5Url(), invite.getInviteUrl()}) {
            assertEquals(page, 200, ((HttpURLConnection) new URL(page).openConnection()).getResponseCode());
        }
    }
}
