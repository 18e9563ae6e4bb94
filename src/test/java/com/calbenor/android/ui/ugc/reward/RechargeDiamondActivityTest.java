package com.calbenor.android.ui.ugc.reward;

import static com.calbenor.android.ui.ugc.UgcTests.findText;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import com.calbenor.android.testing.GatewayServer;
import com.calbenor.base.app.AppContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RechargeDiamondActivityTest {
    private GatewayServer server;

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        server = new GatewayServer();
        server.answers.put("/gateway/payment/v1/account/balance", "{status:0,data:250}");
        server.answers.put("/gateway/payment/v1/goods/list", "{status:0,data:[{skuId:'d60',diamonds:60,price:15000}]}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theBalanceAndPacksAreShownAndAGuestIsAskedToLogInBeforeBuying() throws Exception {
        RechargeDiamondActivity activity = Robolectric.buildActivity(RechargeDiamondActivity.class).setup().get();
        View page = activity.getWindow().getDecorView();

        GatewayServer.waitFor(() -> findText(page, "Rp 15000") != null);
        assertNotNull(findText(page, "250"));

        View pack = findText(page, "Rp 15000");
        while (!(pack.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            pack = (View) pack.getParent();
        }
        pack.performClick();

        assertNotNull(ShadowDialog.getLatestDialog());
        assertFalse(server.requests.containsKey("/gateway/payment/v1/transaction/purchase"));
    }
}
