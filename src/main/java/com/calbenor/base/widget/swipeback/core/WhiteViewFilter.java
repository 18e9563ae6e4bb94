/*
 * Decides whether a touch lands on a horizontally scrollable view that should keep the gesture for
 * itself. On the first query it walks the container's view tree once and records every
 * RecyclerView, and views can also be added or removed by hand. A touch matches when its raw
 * coordinates fall inside a recorded view's on-screen bounds and that view counts as scrollable.
 */
package com.calbenor.base.widget.swipeback.core;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.calbenor.base.widget.swipeback.SwipeBackLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WhiteViewFilter {
    /**
     * Set after the first walk, so RecyclerViews attached later are seen only through
     * addWhiteView.
     */
    private boolean hasCollected = false;
    /**
     * Weak references, so a cleared entry yields null and simply fails the bounds test.
     */
    private List<WeakReference<View>> whiteViews = new ArrayList<>();

    public boolean isTouchOnWhiteView(ViewGroup container, MotionEvent event) {
        if (!hasCollected) {
            collectWhiteViews(container);
            hasCollected = true;
        }

        for (WeakReference<View> ref : whiteViews) {
            View view = ref.get();
            if (isTouchInside(view, event) && isHorizontallyScrollable(view)) {
                SwipeBackLayout.logDebug("touch white name view");
                return true;
            }
        }
        SwipeBackLayout.logDebug("no white name view touched");
        return false;
    }

    /**
     * Any view that is not a RecyclerView counts as scrollable. A RecyclerView counts only if it
     * can still scroll left or right, so one whose content fits its width lets the touch through.
     */
    private boolean isHorizontallyScrollable(View view) {
        boolean scrollable = true;
        if (view instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) view;
            scrollable = recyclerView.canScrollHorizontally(-1)
                         || recyclerView.canScrollHorizontally(1);
        }
        return scrollable;
    }

    /**
     * Walks all descendants depth-first, adding matches without a duplicate check.
     */
    private void collectWhiteViews(ViewGroup container) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View childView = container.getChildAt(i);
            if (isRecyclerView(childView)) {
                whiteViews.add(new WeakReference<View>(childView));
            }
            if (childView instanceof ViewGroup) {
                collectWhiteViews((ViewGroup) childView);
            }
        }
    }

    /**
     * Edges are inclusive, and a null (cleared) view is never hit.
     */
    private boolean isTouchInside(View targetView, MotionEvent event) {
        if (targetView != null) {
            int[] location = new int[2];
            targetView.getLocationOnScreen(location);
            int viewX = location[0];
            int viewY = location[1];
            int width = targetView.getWidth();
            int height = targetView.getHeight();
            return event.getRawX() >= viewX && event.getRawX() <= viewX + width
                   && event.getRawY() >= viewY && event.getRawY() <= viewY + height;
        }
        return false;
    }

    private boolean isRecyclerView(View view) {
        return view instanceof RecyclerView;
    }

    /**
     * Skips a view that is already held, compared by identity.
     */
    public void addWhiteView(View view) {
        for (WeakReference<View> ref : whiteViews) {
            if (ref.get() == view) {
                return;
            }
        }
        whiteViews.add(new WeakReference<>(view));
    }

    /**
     * Drops every entry holding the view; passing null also drops cleared entries.
     */
    public void removeWhiteView(View view) {
        Iterator<WeakReference<View>> it = whiteViews.iterator();
        while (it.hasNext()) {
            WeakReference<View> ref = it.next();
            if (ref.get() == view) {
                it.remove();
            }
        }
    }
}
