package com.calbenor.android.ui.ugc.search;

import static com.calbenor.android.ui.ugc.UgcTests.findText;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.calbenor.android.R;
import com.calbenor.android.testing.GatewayServer;
import com.calbenor.base.app.AppContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UGCSearchActivityTest {
    private GatewayServer server;

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        server = new GatewayServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void searchingANameListsTheMatchingUsers() throws Exception {
        server.answers.put("/gateway/search/v1/user", "{status:0,page:1,hasMore:false,data:{userDetailList:["
                + "{user_id:'31',nickname:'Dina Rose',follow_flag:0}]}}");
        UGCSearchActivity activity = Robolectric.buildActivity(UGCSearchActivity.class).setup().get();
        View page = activity.getWindow().getDecorView();

        activity.findViewById(R.id.rlSearch).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        EditText input = activity.findViewById(R.id.etSearchInput);
        input.setText("dina");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        GatewayServer.waitFor(() -> findText(page, "Dina Rose") != null);
        assertTrue(server.requests.get("/gateway/search/v1/user").contains("user=dina"));
    }
}
