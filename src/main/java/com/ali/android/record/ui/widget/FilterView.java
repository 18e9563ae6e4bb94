/*
 * A slide-up panel that lists filters in a horizontal RecyclerView, with a space view above it
 * that closes the panel when tapped. show(index) records the selected index, slides the panel up
 * and scrolls to that index. hide slides it down and sets it GONE, reporting each stage through
 * FilterViewListener. setFilters marks the filter at the recorded index, so the index from the
 * last show call (0 before any call) decides which one is selected. The adapter shares the filters
 * list, so refilling that list and notifying is how new data reaches it.
 */
package com.ali.android.record.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ali.android.R;
import com.ali.android.record.bean.FilterInfo;
import com.ali.android.record.ui.adapter.FilterAdapter;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class FilterView extends LinearLayout {

    private View spaceView;
    private RecyclerView recyclerView;
    private FilterAdapter adapter;

    /**
     * The adapter is given this same list instance, and the list is only cleared and refilled,
     * never replaced.
     */
    private List<FilterInfo> filters = new ArrayList<>();
    private FilterViewListener listener;
    private int selectedIndex;
    /**
     * True while the hide animation runs, so isShowing reports false during the slide down.
     */
    private boolean animating;

    public interface FilterViewListener {
        void onShowStart();

        void onFilterClick(FilterInfo info, boolean isDoubleTab);

        void onHideEnd();

        void onShowEnd();
    }

    public FilterView(Context context) {
        this(context, null);
    }

    public FilterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        bindListeners();
    }

    public void setFilterViewListener(FilterViewListener l) {
        this.listener = l;
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_record_filter, this, true);
        spaceView = findViewById(R.id.viewSpace);
        recyclerView = findViewById(R.id.recyclerViewFilter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FilterAdapter(recyclerView, filters);
        recyclerView.setAdapter(adapter);
    }

    public void show(int index) {
        this.selectedIndex = index;
        // Moves from 132 dp below the resting place up to 0. The view becomes visible only when
        // the animation starts.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationY", new float[] { ScreenUtils.dpToPx(132.0F), 0.0F });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                setVisibility(View.VISIBLE);
                if (listener != null) {
                    listener.onShowStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onShowEnd();
                }
                if (recyclerView != null) {
                    // Scrolls to the selected filter once the panel has finished sliding in.
                    recyclerView.scrollToPosition(index);
                }
            }
        });
        animator.start();
    }

    public void hide() {
        // Uses the same values as show but plays them with reverse, so translation runs from 0
        // down to 132 dp. The space view is unclickable during the slide so a tap cannot start
        // another hide.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationY", new float[] { ScreenUtils.dpToPx(132.0F), 0.0F });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                spaceView.setClickable(false);
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                spaceView.setClickable(true);
                animating = false;
                // Only a visible panel is set to GONE, and onHideEnd is reported in either case.
                if (getVisibility() == VISIBLE) {
                    setVisibility(View.GONE);
                }
                if (listener != null) {
                    listener.onHideEnd();
                }
            }
        });
        animator.reverse();
    }

    public boolean isShowing() {
        return !animating && getVisibility() == VISIBLE;
    }

    private void bindListeners() {
        spaceView.setOnClickListener(v -> hide());
        // The adapter's double-click flag is not passed on. Every click is tagged with action
        // "open" and arg2 "button" and reported with isDoubleTab false.
        adapter.setListener((info, isDoubleClick) -> {
            if (listener != null) {
                info.action = "open";
                info.arg2 = "button";
                listener.onFilterClick(info, false);
            }
        });
    }

    public void setFilters(List<FilterInfo> filters) {
        // An empty list leaves the current filters and selection untouched.
        if (!CollectionUtils.isEmpty(filters)) {
            this.filters.clear();
            this.filters.addAll(filters);
            FilterInfo filterInfo;
            // The loop writes selected onto the caller's own FilterInfo objects, because addAll
            // copies references. Example: with selectedIndex 2 and five filters, item 2 gets 1 and
            // the rest get 0.
            for (int i = 0; i < filters.size(); i++) {
                filterInfo = this.filters.get(i);
                if (selectedIndex == i) {
                    filterInfo.selected = 1;
                } else {
                    filterInfo.selected = 0;
                }
            }
            adapter.setSelectedPosition(selectedIndex);
            adapter.notifyDataSetChanged();
        }
    }

}
