/*
 * Exercises RechargeDiamondActivity against the test Backend: the price packs and balance on
 * screen, a purchase that the store refuses, the login prompt for a guest, and the policy link.
 * pack waits for a price text and climbs to its row in the RecyclerView, so a click lands on the
 * row. The purchase test then reads the user's diamonds from the backend store. The policy test
 * fetches the opened page over HTTP to prove the link leads to a live page.
 */
package com.calbenor.android.ui.ugc.reward;

import static com.calbenor.android.ui.ugc.UgcTests.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.calbenor.android.R;
import com.calbenor.android.core.manager.login.LoginDialog;
import com.calbenor.android.testing.Backend;
import com.calbenor.android.wallet.bean.WalletWebViewBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class RechargeDiamondActivityTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = new Backend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Climbs from the price TextView to the RecyclerView's direct child, the row that takes
     * clicks. For example, a TextView inside a LinearLayout inside the row takes two steps.
     */
    private static View pack(View page, String price) throws InterruptedException {
        Backend.waitFor(() -> findText(page, price) != null);
        View pack = findText(page, price);
        while (!(pack.getParent() instanceof RecyclerView)) {
            pack = (View) pack.getParent();
        }
        return pack;
    }

    @Test
    public void theBalanceAndPacksAreShownAndAnUnpaidPurchaseFails() throws Exception {
        backend.signIn("lina");
        RechargeDiamondActivity activity = Robolectric.buildActivity(RechargeDiamondActivity.class).setup().get();
        View page = activity.getWindow().getDecorView();

        View pack = pack(page, "Rp 99");
        assertNotNull(findText(page, "Rp 449"));
        // 500 is the balance expected on screen, and the store is checked for the same number
        // after the failed purchase.
        Backend.waitFor(() -> findText(page, "500") != null);
        // The store's billing service answered: the page stays open.
        assertFalse(activity.isFinishing());

        pack.performClick();
        // The store stand-in answers unpaid: no payment, so no diamonds.
        Backend.waitFor(() -> ShadowToast.showedToast("Top up failed DO_GOOGLE_BUY"));
        // The diamonds of uid 10001 in the backend store are still 500, so the refused payment
        // added nothing.
        assertEquals(500, backend.server.getStore().user("10001").getLongValue("diamonds"));
    }

    @Test
    public void aGuestIsAskedToLogInBeforeBuying() throws Exception {
        // There is no signIn here, so the activity opens as a guest.
        View page = Robolectric.buildActivity(RechargeDiamondActivity.class).setup().get().getWindow().getDecorView();

        pack(page, "Rp 99").performClick();

        // Instead of a purchase starting, the latest dialog must be a LoginDialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
    }

    @Test
    public void theRechargePolicyLinkOpensTheServersPage() throws Exception {
        RechargeDiamondActivity activity = Robolectric.buildActivity(RechargeDiamondActivity.class).setup().get();
        TextView policy = activity.findViewById(R.id.tv_policy);
        Spanned text = (Spanned) policy.getText();

        // Calls onClick on the first clickable span directly, as a tap on the link would.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(policy);
        Intent[] opened = {null};
        // A lambda can't assign a local, so the array holds the intent once nextStarted returns
        // one, and later checks stop calling nextStarted.
        Backend.waitFor(() -> opened[0] != null || (opened[0] = Backend.nextStarted()) != null);

        // The page bean arrives as the parcelable extra named extra. Its URL must answer HTTP 200,
        // and the URL is the failure message.
        String page = ((WalletWebViewBean) opened[0].getParcelableExtra("extra")).getUrl();
        assertNotNull(page);
        assertEquals(page, 200, ((HttpURLConnection) new URL(page).openConnection()).getResponseCode());
    }
}
