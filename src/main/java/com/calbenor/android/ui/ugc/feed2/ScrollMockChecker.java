/*
 * Runs a static polling loop on the main thread that, 30 ms after each post, walks the visible
 * children of the bound RecyclerView and asks the UgcFeedPage attached to it to fill active mock
 * cards from its cache. requestCheck marks work as pending; scroll-state changes and binding also
 * schedule a pass. checkScheduled coalesces requests so at most one post is outstanding. A pass
 * re-posts itself while fills are pending or the list is not idle, and it also re-posts when it
 * skips, so the loop keeps running while a view and a UgcFeedPage are bound.
 */
package com.calbenor.android.ui.ugc.feed2;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calbenor.base.app.AppContext;
import com.calbenor.base.basefragment.card.CardHolder;
import com.calbenor.base.basefragment.helper.ViewTags;
import com.calbenor.base.basefragment.model.EntityWrapper;
import com.calbenor.base.basefragment.page.FeedPage;
import com.calbenor.base.basefragment.scroll.FastScrollDetector;

import java.lang.ref.WeakReference;

/**
 * 确保当前屏上所有的mock卡片被填充。
 * 如果数据还未到达，则等一等。
 */
public class ScrollMockChecker {

    /**
     * Weak, so the view is not kept alive; a collected view reads back as null and the loop stops.
     */
    private static WeakReference<RecyclerView> scrollViewRef = null;
    /**
     * Copy of the last state seen by scrollListener, starting as idle.
     */
    private static int scrollState = 0; // RecyclerView.SCROLL_STATE_IDLE;
    /**
     * Set by requestCheck and cleared only when a pass finds no unfilled active mock.
     */
    private static boolean mockPending = false;
    /**
     * True from the moment a pass is posted until it starts running.
     */
    private static boolean checkScheduled = false;

    private static RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            logStatus("onScrollStateChanged, newState=" + newState);
            setScrollState(newState);
            recheckAfterScroll();
        }
    };

    /**
     * Returns the stored state.
     */
    static int setScrollState(int newState) {
        scrollState = newState;
        return scrollState;
    }

    static void logStatus(String msg) {
        logDebug(msg);
    }

    static void recheckAfterScroll() {
        scheduleCheck();
    }

    public static void requestCheck() {
        mockPending = true;
        scheduleCheck();
    }

    /**
     * Passing the same view again does nothing, so the listener is never added twice; a different
     * view first detaches the old one.
     */
    public static void bindRecyclerView(RecyclerView scrollView) {
        if (scrollView == null) {
            unbindRecyclerView();
        } else if (scrollView != getRecyclerView()) {
            unbindRecyclerView();
            scrollViewRef = new WeakReference<>(scrollView);
            scrollView.addOnScrollListener(scrollListener);
            scheduleCheck();
        }
    }

    public static void unbindRecyclerView() {
        RecyclerView scrollView = getRecyclerView();
        if (scrollView != null) {
            scrollView.removeOnScrollListener(scrollListener);
        }
        // The reference is dropped even if the view was already collected.
        scrollViewRef = null;
    }

    private static RecyclerView getRecyclerView() {
        return scrollViewRef == null ? null : scrollViewRef.get();
    }

    /**
     * Null unless the page tagged on the view is a UgcFeedPage.
     */
    private static UgcFeedPage findFeedPage(View view) {
        FeedPage page = ViewTags.getPage(view);
        return page instanceof UgcFeedPage ? (UgcFeedPage)page : null;
    }

    /**
     * True when nothing is pending or while FastScrollDetector reports fast scrolling; a skipped
     * pass only reschedules.
     */
    private static boolean isCheckSkippable() {
        boolean mockAvailable = !mockPending;
        return mockAvailable || FastScrollDetector.isFastScrolling();
    }

    private static void checkMockCards() {
        // Cleared first so scheduleCheck calls made during this pass can post the next one.
        checkScheduled = false;
        logDebug("check() state=" + scrollState);

        RecyclerView scrollView = getRecyclerView();
        if (scrollView != null) {
            UgcFeedPage page = findFeedPage(scrollView);
            if (page != null) {
                if (isCheckSkippable()) {
                    scheduleCheck();
                } else {
                    boolean hasMock = false;
                    int count = scrollView.getChildCount();
                    for (int i = 0; i < count; ++i) {
                        View child = scrollView.getChildAt(i);
                        EntityWrapper model = ViewTags.getModel(child);
                        if (model != null && model.getCustomInfo().isMock()) {
                            CardHolder ch = ViewTags.getPresenter(child);
                            // Only mock cards whose presenter is active are filled; inactive ones
                            // neither fill nor count as pending.
                            if (ch != null && ch.isActive()) {
                                // Each call takes the cache head, so filling three visible mocks
                                // consumes three cache entries; false means the cache was empty or
                                // stale.
                                boolean filled = page.fillMock(model);
                                if (!filled) {
                                    hasMock = true;
                                }
                            }
                        }
                    }

                    // Pending is cleared only when every active mock in this pass was filled.
                    if (!hasMock) {
                        mockPending = false;
                    }

                    logDebug("check() count=" + count + ", hasMock=" + hasMock);
                    // Keeps polling while a fill failed or the list is still moving, so mocks
                    // scrolled into view get filled.
                    if (mockPending || scrollState != RecyclerView.SCROLL_STATE_IDLE) {
                        scheduleCheck();
                    }
                }
            }
        }
    }

    private static void scheduleCheck() {
        if (!checkScheduled) {
            checkScheduled = true;
            // Waits 30 ms on the main thread before running checkMockCards.
            AppContext.postToMainDelayed(ScrollMockChecker::checkMockCards, 30);
        }
    }

    private static void logDebug(String msg) {
    }
}
