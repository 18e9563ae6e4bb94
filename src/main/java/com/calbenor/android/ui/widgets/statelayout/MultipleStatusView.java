/*
 * Frame layout that switches among empty, error, loading and content by making the chosen view
 * visible and every other known view GONE. Layout ids come from XML attributes with library
 * defaults, and content can fall back to the first XML child. Views are inflated lazily the first
 * time they are shown. The listener receives each empty, error or content view once, the first
 * time it is shown while a listener is set.
 */
package com.calbenor.android.ui.widgets.statelayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.calbenor.android.R;

/**
 * Shows one of four states: empty, error, loading or content. Each state's view is
 * inflated the first time it is shown (content may also be the children declared in XML) and is
 * then handed once to the listener, so the listener can bind it.
 */
public class MultipleStatusView extends FrameLayout {
    private static final int EMPTY = 0;
    private static final int ERROR = 1;
    private static final int LOADING = 2;
    private static final int CONTENT = 3;

    /**
     * Indexed by EMPTY, ERROR, LOADING and CONTENT. A layout id of 0 means there is nothing to
     * inflate, and 0 is the default for content.
     */
    private final int[] layoutIds = new int[4];
    private final View[] views = new View[4];
    /**
     * Marks the states already passed to the listener, so each view is bound only once even when
     * it is shown many times.
     */
    private final boolean[] bound = new boolean[4];
    private OnMultipleStatusListener listener;

    public MultipleStatusView(Context context) {
        this(context, null);
    }

    public MultipleStatusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultipleStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultipleStatusView, defStyleAttr, 0);
        layoutIds[EMPTY] = a.getResourceId(R.styleable.MultipleStatusView_msv_emptyView, R.layout.multiple_status_empty);
        layoutIds[ERROR] = a.getResourceId(R.styleable.MultipleStatusView_msv_errorView, R.layout.multiple_status_error);
        layoutIds[LOADING] = a.getResourceId(R.styleable.MultipleStatusView_msv_loadingView, R.layout.multiple_status_loading);
        layoutIds[CONTENT] = a.getResourceId(R.styleable.MultipleStatusView_msv_contentView, 0);
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Used only when no content layout attribute was given. Only the first child is taken; any
        // further XML children are never shown or hidden by show.
        if (layoutIds[CONTENT] == 0 && getChildCount() > 0) {
            views[CONTENT] = getChildAt(0);
        }
    }

    public void setOnMultipleStatusListener(OnMultipleStatusListener listener) {
        this.listener = listener;
    }

    /** Shows the empty state. */
    public void showEmpty() {
        show(EMPTY);
    }

    /** Shows the error state. */
    public void showError() {
        show(ERROR);
    }

    /** Shows the loading state. */
    public void showLoading() {
        show(LOADING);
    }

    /** Shows the content state. */
    public void showContent() {
        show(CONTENT);
    }

    private void show(int state) {
        if (views[state] == null && layoutIds[state] != 0) {
            // Because root is passed with attachToRoot false, the view's XML layout params are
            // read against this FrameLayout. addView then adds it as the last child.
            views[state] = LayoutInflater.from(getContext()).inflate(layoutIds[state], this, false);
            addView(views[state]);
        }
        // Views that were never created are skipped, and children this class does not track keep
        // their current visibility.
        for (int i = 0; i < views.length; i++) {
            if (views[i] != null) {
                views[i].setVisibility(i == state ? View.VISIBLE : View.GONE);
            }
        }
        // bound is set only when a listener exists, so a listener attached later still receives a
        // view shown earlier, on that view's next show. Loading has no callback, but its flag is
        // still set.
        if (listener == null || views[state] == null || bound[state]) {
            return;
        }
        bound[state] = true;
        if (state == EMPTY) {
            listener.onEmptyView(views[state]);
        } else if (state == ERROR) {
            listener.onErrorView(views[state]);
        } else if (state == CONTENT) {
            listener.onContentView(views[state]);
        }
    }

    /**
     * Told once of each state view as it is made: empty, error and content.
     */
    public interface OnMultipleStatusListener {
        void onEmptyView(View emptyView);

        void onErrorView(View errorView);

        void onContentView(View contentView);
    }
}
