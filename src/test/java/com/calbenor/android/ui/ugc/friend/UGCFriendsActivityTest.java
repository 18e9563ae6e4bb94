/*
 * Opens the friends screen the way the app does, through NavigationUtils.openUGCFriends, captures
 * the intent that was started and builds UGCFriendsActivity from it. With the seed account signed
 * in, it waits for the suggested user and then checks three things: the fixed find-friends card is
 * present, an already followed user is not suggested, and the topic-empty text does not appear.
 */
package com.calbenor.android.ui.ugc.friend;

import static com.calbenor.android.ui.ugc.UgcTests.findText;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.view.View;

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
public class UGCFriendsActivityTest {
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
    public void findFriendsListsJoinedFriendsUnderTheFixedCards() throws Exception {
        backend.signIn("lina");
        // Building the intent through the navigation helper means the test uses the extras the app
        // sends; nextStarted hands that intent back.
        NavigationUtils.openUGCFriends(app, "FIND_FRIENDS_TIPS");
        Intent started = Backend.nextStarted();
        UGCFriendsActivity activity = Robolectric.buildActivity(UGCFriendsActivity.class, started).setup().get();
        View page = activity.getWindow().getDecorView();

        // Lina already follows Sari: only Budi is suggested.
        Backend.waitFor(() -> findText(page, "Budi") != null);
        // Checked after the list has loaded, so both the fixed card and the loaded rows are in
        // place.
        assertNotNull(findText(page, app.getString(R.string.find_friends)));
        assertNull(findText(page, "Sari"));
        // The blank spacer under the invite entry shows no text (none of a topic's ranking).
        assertNull(findText(page, app.getString(R.string.topic_music_video_empty)));
    }
}
