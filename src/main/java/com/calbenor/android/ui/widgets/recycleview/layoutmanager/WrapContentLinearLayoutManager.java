/*
 * Linear layout manager that catches an IndexOutOfBoundsException from a layout pass and logs it
 * rather than rethrowing it.
 */
package com.calbenor.android.ui.widgets.recycleview.layoutmanager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.calbenor.base.util.log.Logger;

/**
 * Linear layout manager that survives a layout pass over data changed without a matching notify.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // A caught exception ends this layout pass early, and only its message is logged under
            // the class name.
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Logger.error("WrapContentLinearLayoutManager", "layout: " + e.getMessage());
        }
    }
}
