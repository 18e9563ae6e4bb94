package com.calbenor.base.basefragment.lazy;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;

import com.calbenor.android.ui.mainframe.follow.TopicListFragment;
import com.calbenor.base.Backend;
import com.calbenor.base.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.MageServer;

@RunWith(RobolectricTestRunner.class)
public class ListFragmentTest {
    @Rule
    public final Backend backend = new Backend();

    private ListFragment show() {
        ListFragment fragment = TopicListFragment.newInstance(false, "music");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void theServersListIsShownAsCards() throws Exception {
        ListFragment fragment = show();

        assertTrue(Backend.await(() -> fragment.recyclerView != null && fragment.recyclerView.getChildCount() > 0));
        assertTrue(fragment.pageController.getCount() > 0);
    }

    @Test
    public void aFailedLoadShowsAnErrorWhoseRetryLoadsTheList() throws Exception {
        backend.server.stop();
        ListFragment fragment = show();
        assertTrue(Backend.await(() -> fragment.rootView.findViewById(R.id.retry_rl) != null));

        backend.server = new MageServer(backend.server.getPort()).start();
        // A page takes one request a second.
        Thread.sleep(1000);
        fragment.rootView.findViewById(R.id.retry_rl).performClick();

        assertTrue(Backend.await(() -> fragment.recyclerView.getChildCount() > 0));
        assertNull(fragment.rootView.findViewById(R.id.retry_rl));
    }
}
