/*
 * Tests ListFragment's error and retry paths inside TopicRecommendActivity, against a local
 * Backend made for each test. One test starts with the server down and checks that the retry view
 * reloads the list once the server is back. The other loads a page, stops the server, and checks
 * that a failed refresh over the shown items offers a retry.
 */
package com.calbenor.base.basefragment.lazy;

import static org.junit.Assert.assertNull;

import android.view.View;

import com.calbenor.android.ui.activity.TopicRecommendActivity;
import com.calbenor.android.testing.Backend;
import com.calbenor.android.testing.Views;
import com.calbenor.base.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListFragmentTest {
    private Backend backend;

    @Before
    public void startServer() throws Exception {
        backend = new Backend();
    }

    @After
    public void stopServer() {
        backend.stop();
    }

    /** The topic list in its own screen, whose cards need the screen's swipe-back layout. */
    private ListFragment show() {
        TopicRecommendActivity activity = Robolectric.buildActivity(TopicRecommendActivity.class).setup().get();
        // Runs pending transactions so the fragment is attached before findFragmentById looks for
        // it.
        activity.getSupportFragmentManager().executePendingTransactions();
        return (ListFragment) activity.getSupportFragmentManager().findFragmentById(com.calbenor.android.R.id.fragment_container);
    }

    @Test
    public void aFailedLoadShowsAnErrorWhoseRetryLoadsTheList() throws Exception {
        // Stopping the server before the screen exists makes the very first load fail.
        backend.server.stop();
        ListFragment fragment = show();
        Backend.waitFor(() -> fragment.rootView.findViewById(R.id.retry_rl) != null);

        backend.server.start();
        // A page takes one request a second.
        Thread.sleep(1000);
        fragment.rootView.findViewById(R.id.retry_rl).performClick();

        Backend.waitFor(() -> fragment.recyclerView.getChildCount() > 0);
        // Once items arrive the retry view is gone from the hierarchy, not merely hidden.
        assertNull(fragment.rootView.findViewById(R.id.retry_rl));
    }

    @Test
    public void aFailedRefreshOverShownItemsOffersARetry() throws Exception {
        ListFragment fragment = show();
        Backend.waitFor(() -> !fragment.pageController.isEmpty());
        backend.server.stop();

        // A page takes one request a second, so the refresh is asked for until it goes out.
        Backend.waitFor(() -> {
            fragment.requestPage(true, "down");
            // isLoading turning true marks the refresh as sent; it then fails against the stopped
            // server.
            return fragment.pageController.isLoading();
        });

        View screen = fragment.getActivity().getWindow().getDecorView();
        // The failure shows as the load-more retry text on screen.
        Backend.waitFor(() -> Views.findText(screen, fragment.getString(R.string.load_more_fail_click_retry)) != null);
    }
}
