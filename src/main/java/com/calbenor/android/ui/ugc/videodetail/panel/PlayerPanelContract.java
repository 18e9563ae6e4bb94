/*
 * Contract for a detail-page player panel: page lifecycle callbacks, a swipe listener, touch
 * interception, its root view and player resume.
 */
package com.calbenor.android.ui.ugc.videodetail.panel;

import android.view.MotionEvent;
import android.view.View;

import com.calbenor.android.ui.ugc.videodetail.pager.PageLifecycle;

public interface PlayerPanelContract extends PageLifecycle {

    void setEventListener(SwipeListener eventListener);

    /**
     * @return true 表示PlayerPanel拦截事件、处理事件。  false表示不拦截事件。
     */
    boolean interceptTouch(MotionEvent event);

    View getView();

    void resumePlayer();
}
