package com.calbenor.android.ui.ugc.userinfo;

import static com.calbenor.android.ui.ugc.UgcTests.findText;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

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
public class UserInfoActivityTest {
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
    public void anotherUsersProfileShowsTheirNameAndCounts() throws Exception {
        server.answers.put("/gateway/user/v1/getinfo", "{status:0,data:{userDetail:{uid:'9',mageId:'90',username:'Cara',"
                + "followNum:12,followedNum:34,likedNum:56,videoNum:0}}}");
        NavigationUtils.openUserInfoById(app, "9", "FEED");
        Intent started = shadowOf(app).getNextStartedActivity();
        UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class, started).setup().get();
        View page = activity.getWindow().getDecorView();

        GatewayServer.waitFor(() -> findText(page, "Cara") != null);
        assertNotNull(findText(page, "ID:90"));
        assertNotNull(findText(page, "34"));
    }
}
