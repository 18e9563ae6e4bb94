package com.calbenor.android.ui.ugc.follow;

import static com.calbenor.android.ui.ugc.UgcTests.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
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

@RunWith(RobolectricTestRunner.class)
public class UGCMeFollowActivityTest {
    private GatewayServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        server = new GatewayServer();
        server.answers.put("/gateway/follow/api/v1/ifollowlist", "{status:0,page:1,hasMore:false,data:{userDetailList:["
                + "{user_id:'21',nickname:'Dina',avatar_url:'',follow_flag:1}]}}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Activity open(boolean atMode) {
        Intent intent = new Intent(app, UGCMeFollowActivity.class).putExtra("key_tab_index", 0)
                .putExtra("key_uid", "9").putExtra("key_at_info", atMode);
        return Robolectric.buildActivity(UGCMeFollowActivity.class, intent).setup().get();
    }

    @Test
    public void theFollowingListShowsWhoTheUserFollows() throws Exception {
        Activity activity = open(false);
        View page = activity.getWindow().getDecorView();

        GatewayServer.waitFor(() -> findText(page, "Dina") != null);
    }

    @Test
    public void inMentionModeAPickedUserIsHandedBack() throws Exception {
        Activity activity = open(true);
        View page = activity.getWindow().getDecorView();
        GatewayServer.waitFor(() -> findText(page, "Dina") != null);

        View row = findText(page, "Dina");
        while (!(row.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("21", result.getStringExtra("user_id"));
        assertEquals("Dina", result.getStringExtra("user_name"));
        assertNotNull(result);
    }
}
