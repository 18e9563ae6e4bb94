// Stand-in for the ScrollableLayout library's helper (vendored, no version served): keeps the current inner scrollable view of a ScrollableLayout.
package com.calbenor.base.widget.scrollable;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ScrollableHelper {

    // A page whose scrolling view takes over once the header is collapsed.
    public interface ScrollableContainer {
        View getScrollableView();
    }

    private ScrollableContainer current;

    public void setCurrentScrollable(ScrollableContainer container) {
        current = container;
    }

    private View view() {
        return current == null ? null : current.getScrollableView();
    }

    // True when the inner view shows its first line (or there is none).
    boolean isTop() {
        View v = view();
        return v == null || !v.canScrollVertically(-1);
    }

    boolean canScrollDown() {
        View v = view();
        return v != null && v.canScrollVertically(1);
    }

    // Hands the rest of a fling on to the inner view (positive: toward its end).
    void fling(int velocityY) {
        View v = view();
        // Only a RecyclerView gets the rest of the fling here; the ScrollableLayout library's
        // helper also passes it on to list, scroll and web views.
        if (v instanceof RecyclerView) {
            ((RecyclerView) v).fling(0, velocityY);
        }
    }
}
