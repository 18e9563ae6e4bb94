package com.calbenor.android.ui.ugc.friend;

import static com.calbenor.android.ui.ugc.UgcTests.findText;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.calbenor.android.R;
import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.android.testing.GatewayServer;
import com.calbenor.base.app.AppContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UGCFriendsActivityTest {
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

    @Test
    public void findFriendsListsJoinedFriendsUnderTheFixedCards() throws Exception {
        server.answers.put("/gateway/follow-card/v1/feedOfJoin", "{status:0,header:{hasMore:false},entities:["
                + "{templateType:'THIRDPART_FRIENDS',userDetail:{uid:8,username:'Dora'},facebookDetail:{name:'Dee'}}]}");
        NavigationUtils.openUGCFriends(app, "FIND_FRIENDS_TIPS");
        Intent started = shadowOf(app).getNextStartedActivity();
        UGCFriendsActivity activity = Robolectric.buildActivity(UGCFriendsActivity.class, started).setup().get();
        View page = activity.getWindow().getDecorView();

        GatewayServer.waitFor(() -> findText(page, "Dora") != null);
        assertNotNull(findText(page, app.getString(R.string.find_friends)));
        assertTrue(server.requests.get("/gateway/follow-card/v1/feedOfJoin").contains("pgSize=6"));
    }
}
