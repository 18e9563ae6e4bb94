/*
 * Singleton that decides when feed cards count as exposed and runs each item's log action once per
 * stay on screen. A task reposts itself on the main thread every 200 ms. Each tick first updates
 * needCheck from scroll and image-loading idleness, and only while needCheck is set does it scan
 * the attached RecyclerView's children. Per-item state lives in each model's ExposureInfo: an item
 * is first marked visible, is logged after 500 ms at least half on screen with its image loaded,
 * and is reset once its position leaves the visible range.
 */
package com.calbenor.base.basefragment.exposure;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calbenor.base.app.AppContext;
import com.calbenor.base.basefragment.helper.ViewTags;
import com.calbenor.base.basefragment.model.EntityWrapper;
import com.calbenor.base.basefragment.model.exposure.ExposureInfo;
import com.calbenor.base.basefragment.recyclerview.ItemAdapter;
import com.calbenor.base.basefragment.scroll.FastScrollDetector;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.image.ImageLoadManager;
import com.calbenor.base.util.log.Logger;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

public class ExposureManager {
    private static final String TAG = ExposureManager.class.getSimpleName();

    private static ExposureManager instance = null;

    public static ExposureManager getInstance() {
        if (instance == null) {
            instance = new ExposureManager();
        }
        return instance;
    }

    /**
     * Adapter positions seen on screen in the last scan; any that drop out are reset on the next
     * scan.
     */
    private Set<Integer> exposedPositions = new HashSet<>();
    private boolean needCheck = false;
    /**
     * Start time of the current idle period, or 0 while no idle period is being timed.
     */
    private long idleSince = 0;

    private ExposureManager() {
        // checkTask is already assigned here, because field initializers run before the
        // constructor body.
        AppContext.postToMainDelayed(checkTask, 200);
    }

    private WeakReference<RecyclerView> recyclerRef;

    public void attach(RecyclerView recyclerView) {
        // Resets exposure for the previously attached list's positions before the reference is
        // replaced, since exposeItems looks items up through recyclerRef.
        exposeItems(exposedPositions);
        exposedPositions.clear();
        recyclerRef = new WeakReference<>(recyclerView);
        markNeedCheck();
    }

    public void markNeedCheck() {
        needCheck = true;
        idleSince = 0;
    }

    private boolean hasItems() {
        return recyclerRef != null && recyclerRef.get() != null && recyclerRef.get().getAdapter() != null && recyclerRef.get().getAdapter().getItemCount() > 0;
    }

    // Checking stops once scrolling and image loading have stayed idle for a second
    private boolean refreshNeedCheck() {
        if (!needCheck) {
            if (!FastScrollDetector.isIdle()) {
                markNeedCheck();
                Logger.debug(TAG, "ScrollState no idle, needCheck=true");
            }
        } else if (FastScrollDetector.isIdle()) {
            if (idleSince == 0) {
                // Timing starts only when images are done loading and the adapter has items, so an
                // empty or still-loading list keeps being checked.
                if (ImageLoadManager.getInstance().isIdle() && hasItems()) {
                    idleSince = System.currentTimeMillis();
                    Logger.debug(TAG, "ImageLoadManager idle");
                }
            } else if (System.currentTimeMillis() > idleSince + 1000) {
                needCheck = false;
                Logger.debug(TAG, "needCheck=false");
            }
        } else {
            // Scrolling again restarts the idle timer.
            idleSince = 0;
        }
        return needCheck;
    }

    private void reportVisibleItems() {
        if (recyclerRef == null || recyclerRef.get() == null) {
            return;
        }
        Set<Integer> lastItems = exposedPositions;
        exposedPositions = new HashSet<>();
        RecyclerView recyclerView = recyclerRef.get();
        // With no children, first and last stay 0, so only position 0 is recorded.
        int first = 0, last = 0;
        int count = recyclerView.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = recyclerView.getChildAt(i);
            if (i == 0) {
                first = recyclerView.getChildAdapterPosition(child);
            }
            if (i == count - 1) {
                last = recyclerView.getChildAdapterPosition(child);
            }
            checkExposure(child);
        }
        // Example: previous positions {3,4,5,6} with 5 to 8 now on screen leaves {5,6,7,8}
        // recorded and {3,4} to be reset.
        for (int i = first; i <= last; i++) {
            exposedPositions.add(i);
            lastItems.remove(i);
        }
        // positions that are no longer on screen get their exposure reset
        exposeItems(lastItems);
    }

    private void exposeItems(Set<Integer> wrappers) {
        if (recyclerRef == null || recyclerRef.get() == null) {
            return;
        }
        if (!CollectionUtils.isEmpty(wrappers)) {
            RecyclerView.Adapter adapter = recyclerRef.get().getAdapter();
            if (adapter instanceof ItemAdapter) {
                ItemAdapter itemAdapter = (ItemAdapter) adapter;
                for (Integer pos : wrappers) {
                    // Positions outside the current adapter range are skipped, which covers items
                    // removed since the last scan.
                    if (pos >= 0 && pos < adapter.getItemCount()) {
                        if (itemAdapter.getItem(pos) instanceof EntityWrapper) {
                            EntityWrapper entityWrapper = (EntityWrapper) itemAdapter.getItem(pos);
                            handleExposure(entityWrapper, false);
                        }
                    }
                }
            }
        }
    }

    private static void checkExposure(final View child) {
        if (child == null) {
            return;
        }
        EntityWrapper entityWrapper = ViewTags.getModel(child);
        if (entityWrapper == null) {
            return;
        }
        // already logged
        if (entityWrapper.getExposureInfo().logged) {
            return;
        }
        boolean visible = isViewVisible(child, 0.5f);
        handleExposure(entityWrapper, visible);
    }

    private static void handleExposure(EntityWrapper entityWrapper, boolean visible) {
        ExposureInfo item = entityWrapper.getExposureInfo();
        if (!visible) {
            resetExposure(item);
        } else {
            if (!item.visible) {
                markVisible(item);
            } else {
                if (!item.logged) {
                    // Example: an item first seen at 2000 is logged on a tick at 2600 if its image
                    // is loaded. Without picloaded, the check simply repeats each tick.
                    if (System.currentTimeMillis() > item.firstVisibleTime + 500) {
                        if (item.isPicloaded()) {
                            logExposure(item);
                        }
                    }
                }
            }
        }
    }


    public static boolean isViewVisible(View view, float maxVisibleRatio) {
        if (view == null) {
            return false;
        }
        int height = view.getHeight();
        // Zero-height views count as invisible, which also keeps the ratio below from dividing by
        // zero.
        if (height <= 0) {
            return false;
        }
        Rect rect = new Rect();
        boolean visible = view.getGlobalVisibleRect(rect);
        int visibleHeight = rect.height();
        // maxVisibleRatio works as a minimum: a 200 px view with 100 px on screen gives 0.5, which
        // passes at 0.5.
        return visible && (visibleHeight * 1.0f / height >= maxVisibleRatio);

    }

    private static void resetExposure(ExposureInfo item) {
        item.visible = false;
        item.firstVisibleTime = 0;
        item.logged = false;
    }

    private static void markVisible(ExposureInfo item) {
        item.visible = true;
        item.firstVisibleTime = System.currentTimeMillis();
    }

    private static void logExposure(ExposureInfo item) {
        item.logged = true;
        if (item.logAction != null) {
            item.logAction.run();
        }
    }

    private Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            if (refreshNeedCheck()) {
                reportVisibleItems();
            }
            // Reposts unconditionally, so the 200 ms loop keeps running even while needCheck is
            // false and no scan happens.
            AppContext.postToMainDelayed(checkTask, 200);
        }

    };

}
