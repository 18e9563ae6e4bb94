/*
 * Opens RewardChartActivity for user 20001 through NavigationUtils.openRewardChart while a seed
 * account is signed in, and checks the senders' ranking. Once the first sender's row appears, the
 * signed-in user must be listed as well, and the bottom bar must show that user's place and
 * amount.
 */
package com.calbenor.android.ui.ugc.reward;

import static com.calbenor.android.ui.ugc.UgcTests.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.calbenor.android.R;
import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.android.testing.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RewardChartActivityTest {
    private Backend backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = new Backend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void theSendersOfAUserAreRankedAndASignedInSenderSeesTheirPlace() throws Exception {
        // In the seed Budi gave Lina 30 beans and Sari 10.
        backend.signIn("sari");
        // 20001 is the user whose senders are charted. The started intent is captured from the
        // helper and used to build the activity.
        NavigationUtils.openRewardChart(app, "20001");
        Intent started = Backend.nextStarted();
        RewardChartActivity activity = Robolectric.buildActivity(RewardChartActivity.class, started).setup().get();
        View page = activity.getWindow().getDecorView();

        Backend.waitFor(() -> findText(page, "Budi") != null);
        assertNotNull(findText(page, "Sari"));
        // index_bot and content_bot make up the signed-in sender's bar: place 2, behind the sender
        // of 30, with the 10 beans sent.
        assertEquals("2", ((TextView) page.findViewById(R.id.index_bot)).getText().toString());
        assertEquals("Sent 10 beans", ((TextView) page.findViewById(R.id.content_bot)).getText().toString());
    }
}
