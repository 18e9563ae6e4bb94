/*
 * Callbacks that PagerFragment dispatches to each listener added through addLifecycle, one per
 * matching PagerFragment method.
 */
package com.calbenor.android.ui.ugc.videodetail.pager;

public interface PageLifecycle {
    void onInvisible();

    void onPageHide();

    void onDestroy();

    void onVisible();

    void onPageShow();

}
