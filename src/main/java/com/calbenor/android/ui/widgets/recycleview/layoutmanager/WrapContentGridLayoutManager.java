/*
 * Grid layout manager that catches an IndexOutOfBoundsException thrown during a layout pass and
 * logs it instead of letting it propagate.
 */
package com.calbenor.android.ui.widgets.recycleview.layoutmanager;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.calbenor.base.util.log.Logger;

/**
 * Grid layout manager that survives a layout pass over data changed without a matching notify.
 */
public class WrapContentGridLayoutManager extends GridLayoutManager {

    public WrapContentGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // When the exception is caught, the rest of this layout pass is skipped and only the
            // message is logged under the class name.
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Logger.error("WrapContentGridLayoutManager", "layout: " + e.getMessage());
        }
    }
}
