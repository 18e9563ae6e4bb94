/*
 * Exercises the wallet screen against the test server: the tab labels, the seeded balance, and
 * that each link the screen opens points at a page the server answers with HTTP 200. The Backend
 * starts in setUp and every test signs in "lina". A link is followed by clicking it, capturing the
 * started intent, reading the URL from its extra and opening a real HTTP connection to it.
 * tapUntilOpened covers links that only work after data loads and that accept one tap per half
 * second.
 */
package com.calbenor.android.wallet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.calbenor.android.R;

import com.calbenor.android.testing.Backend;
import com.calbenor.android.testing.Views;
import com.calbenor.android.wallet.bean.WalletInviteBean;
import com.calbenor.android.wallet.bean.WalletWebViewBean;
import com.calbenor.android.wallet.fragment.WalletFragment;
import com.calbenor.base.manager.onlineconfig.OnlineConfig;
import com.calbenor.base.widget.smartrefreshlayout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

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

        // The labels are checked at once, while the balance value is polled because it comes from
        // the server.
        assertNotNull(Views.findText(page, "Balance"));
        assertNotNull(Views.findText(page, "Diamonds"));
        // Lina's 500 diamonds in the seed.
        Backend.waitFor(() -> Views.findText(page, "500") != null);
    }

    @Test
    public void theBillAndTheInvitationOpenTheServersPages() throws Exception {
        backend.signIn("lina");
        Activity activity = Robolectric.buildActivity(WalletActivity.class).setup().get();
        // Waiting for the balance text means the wallet data has arrived, so the bill and
        // invitation entries have their pages before they are clicked.
        Backend.waitFor(() -> "500".contentEquals(((TextView) activity.findViewById(R.id.wallet_balance)).getText()));

        activity.findViewById(R.id.wallet_bill).performClick();
        WalletWebViewBean bill = Backend.nextStarted().getParcelableExtra("extra");
        // The wallet's entries take one tap in half a second.
        Thread.sleep(500);
        activity.findViewById(R.id.wallet_invitation).performClick();
        WalletInviteBean invite = Backend.nextStarted().getParcelableExtra("inviteBean");

        // Each URL is also the assertion message, so a failing page names itself; all three are
        // fetched with a real HTTP request.
        for (String page : new String[]{bill.getUrl(), invite.getH5Url(), invite.getInviteUrl()}) {
            assertEquals(page, 200, ((HttpURLConnection) new URL(page).openConnection()).getResponseCode());
        }
    }

    @Test
    public void theDiamondsTabsLinksOpenTheServersPagesAfterThePullDown() throws Exception {
        backend.signIn("lina");
        WalletActivity activity = Robolectric.buildActivity(WalletActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        Backend.settle();
        // findFirst().get() throws if no WalletFragment is attached, which fails the test.
        View tab = activity.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof WalletFragment).findFirst().get().getView();
        ((SmartRefreshLayout) tab.findViewById(R.id.refresh_layout)).autoRefresh();

        // The pull-down loads the links, so each one is tapped repeatedly until a screen opens
        // rather than once.
        for (int link : new int[]{R.id.btn_diamond_history, R.id.btn_gift_history,
                R.id.tv_diamond_info, R.id.wallet_legal_tv}) {
            Intent opened = tapUntilOpened(tab.findViewById(link));
            String page = ((WalletWebViewBean) opened.getParcelableExtra("extra")).getUrl();
            assertEquals(page, 200, ((HttpURLConnection) new URL(page).openConnection()).getResponseCode());
        }
    }

    @Test
    public void verifyOpensTheServersVerifyPage() throws Exception {
        backend.signIn("lina");
        // The online config as the app's start task fetches it.
        OnlineConfig.refresh();
        Activity activity = Robolectric.buildActivity(WalletActivity.class).setup().get();

        // The verify link hands over its page as a plain "url" string extra, unlike the parcelable
        // beans the other links use.
        Intent opened = tapUntilOpened(activity.findViewById(R.id.reward_verify));
        String page = opened.getStringExtra("url");
        assertEquals(page, 200, ((HttpURLConnection) new URL(page).openConnection()).getResponseCode());
    }

    /** Taps until the view opens a screen, its link on its way (one tap in half a second). */
    private static Intent tapUntilOpened(View view) throws InterruptedException {
        Intent opened = null;
        // Up to 200 rounds of 100 ms, about 20 seconds; each round drains the main looper so
        // loaded data and timers are handled, clicks, and checks for a started intent, stopping at
        // the first one.
        for (int i = 0; i < 200 && opened == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            view.performClick();
            opened = Backend.nextStarted();
        }
        // After 200 rounds without a screen the test fails here instead of returning null.
        assertNotNull(opened);
        return opened;
    }
}
