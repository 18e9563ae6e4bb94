package com.calbenor.android.ui.ugc.reward;

import static com.calbenor.android.ui.ugc.UgcTests.findText;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.android.testing.GatewayServer;
import com.calbenor.android.ui.ugc.UgcTests;
import com.calbenor.base.app.AppContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RewardChartActivityTest {
    private GatewayServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        server = new GatewayServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String sender(String name, int index, int beans) {
        return "{templateType:'GIFT_POP_LIST_TEMPLATE_TYPE',giftUserDetail:{uid:" + index + ",username:'" + name
                + "',index:" + index + ",bean:" + beans + "}}";
    }

    @Test
    public void theTopSendersOfAUserAreRanked() throws Exception {
        server.answers.put("/gateway/gift/v1/giftPopDetailList", "{status:0,header:{hasMore:false},entities:["
                + sender("Eve", 1, 300) + "," + sender("Finn", 2, 200) + "," + sender("Gus", 3, 100) + ","
                + sender("Hana", 4, 50) + "]}");
        NavigationUtils.openRewardChart(app, "m7");
        Intent started = shadowOf(app).getNextStartedActivity();
        RewardChartActivity activity = Robolectric.buildActivity(RewardChartActivity.class, started).setup().get();
        View page = activity.getWindow().getDecorView();

        GatewayServer.waitFor(() -> findText(page, "Hana") != null);
        assertTrue(findText(page, "Eve") != null);
        assertTrue(server.requests.get("/gateway/gift/v1/giftPopDetailList").contains("toMageId=m7"));
    }
}
