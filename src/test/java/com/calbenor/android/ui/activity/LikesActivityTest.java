/*
 * Tests LikesActivity against the local server. The intent carries a video id, a like count and a
 * list of likers the caller already knows. With a video id, the screen puts one list view into its
 * fragment container, whose adapter shows the handed-in likers first and then the server's other
 * likers. Without a video id, the container stays empty. A Backend is started before every test
 * and stopped after it.
 */
package com.calbenor.android.ui.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.calbenor.android.R;
import com.calbenor.android.entity.follow.UGCFollow;
import com.calbenor.android.entity.like.LikeUser;
import com.calbenor.android.testing.Backend;
import com.calbenor.android.ui.ugc.follow.UGCFollowAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LikesActivityTest {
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
    public void theLikersHandedInComeFirstAndTheServersOthersFollow() throws Exception {
        LikeUser known = new LikeUser();
        known.setUid("10003");
        known.setUserName("Sari");
        ArrayList<LikeUser> handedIn = new ArrayList<>();
        handedIn.add(known);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LikesActivity.class)
                .putExtra("VID", "v00000001").putExtra("LIKE_COUNT", 2).putExtra("EXCLUDEUIDS", handedIn);

        LikesActivity activity = Robolectric.buildActivity(LikesActivity.class, intent).setup().get();
        // The list is the container's first child; its adapter's items are then polled directly.
        RecyclerView list = (RecyclerView) ((ViewGroup) activity.findViewById(R.id.fragment_container)).getChildAt(0);
        List<UGCFollow> shown = ((UGCFollowAdapter) list.getAdapter()).getItems();

        // The server's likers of the video are 10002 and 10003; 10003 is not listed twice.
        Backend.waitFor(() -> shown.size() == 2);
        // Order is checked as well: the handed-in liker leads.
        assertEquals("10003", shown.get(0).mUserId);
        assertEquals("10002", shown.get(1).mUserId);
    }

    @Test
    public void withoutAVideoIdNothingIsShown() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LikesActivity.class)
                .putExtra("EXCLUDEUIDS", new ArrayList<LikeUser>());

        LikesActivity activity = Robolectric.buildActivity(LikesActivity.class, intent).setup().get();

        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.fragment_container)).getChildCount());
    }

    @Test
    public void aRecreatedScreenListsTheLikersOnce() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LikesActivity.class)
                .putExtra("VID", "v00000001").putExtra("LIKE_COUNT", 2).putExtra("EXCLUDEUIDS", new ArrayList<LikeUser>());

        ActivityController<LikesActivity> controller = Robolectric.buildActivity(LikesActivity.class, intent).setup();
        // recreate runs teardown and a fresh creation, as on a configuration change. A container
        // count of 1 shows the list was not added a second time.
        controller.recreate();

        assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.fragment_container)).getChildCount());
    }
}
