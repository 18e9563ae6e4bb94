/*
 * Defers a subclass's one-time loadData until the fragment both has a view and is visible to the
 * user, then reports onShow and onHide as visibility changes. onViewCreated and setUserVisibleHint
 * both lead to updateVisibility, which loads once, sets initialized and calls onShow. onResume and
 * onPause repeat onShow and onHide for lifecycle changes, but only after that first load. The
 * visible flag is kept by onShow and onHide, so subclasses that override them must call super.
 * onDestroyView resets all three flags, so a recreated view loads again.
 */
package com.calbenor.base.basefragment.lazy;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Fragment懒加载类
 *
 * 使用按照需求这里主要是判断两个状态 一是Fragment是否可见 而是View是否被创建 当满足两这两个条件的时候我们就加载数据
 */

public class LazyFragment extends Fragment {

    /**
     * View是否被加载
     * @see #onViewCreated(View, Bundle)
     * @see #j()
     */
    private boolean viewCreated = false;
    private boolean initialized = false;
    private boolean visible = false;

    @Override
    public void onViewCreated(View view, Bundle b) {
        super.onViewCreated(view, b);
        viewCreated = true;
        // The check is posted rather than run inline, so it happens after onViewCreated returns,
        // including any work a subclass does after calling super.
        view.post(() -> updateVisibility());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
        initialized = false;
        visible = false;
    }

    /**
     * 可见状态改变的时候回调
     *
     * @see #getUserVisibleHint()
     * @param isVisibleToUser 当前可见状态
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updateVisibility();
    }

    /**
     * 配合{@link #getUserVisibleHint()}和{@link #visible}判断Fragment是否需要做可见回调
     *
     * @see #getUserVisibleHint()
     */
    @Override
    public void onResume() {
        super.onResume();
        if (viewCreated && initialized) {
            if (getUserVisibleHint() && !visible) {
                // View已创建、数据已加载、Fragment可见且尚未回调onShow时才去做可见相关的回调
                onShow();
            }
        }
    }

    /**
     * 当前处于显示状态时回调{@link #onHide()}
     */
    @Override
    public void onPause() {
        super.onPause();
        if (viewCreated && initialized) {
            if (visible) {
                onHide();
            }
        }
    }

    private void updateVisibility() {
        if (!viewCreated) {
            return;
        }
        if (getUserVisibleHint()) {
            if (!initialized) {
                // loadData runs before initialized is set. A later true hint skips the load and
                // only calls onShow again.
                loadData();
                initialized = true;
            }
            onShow();
        } else {
            if (initialized) {
                onHide();
            }
        }
    }

    /**
     * 只有在当前Fragment加载后并且可见的时候会加载调用一次 之后只会显示或隐藏
     */
    protected void loadData() {

    }

    protected void onShow() {
        visible = true;
    }

    protected void onHide() {
        visible = false;
    }


    /**
     * Fragment是否应该真正被显示了
     *
     * @return 是否已回调onShow，并且{@link #isResumed()}为true
     * @see #isResumed()
     * @see #visible
     */
    protected boolean isReadyAndVisible() {
        return visible && isResumed();
    }
}
