/*
 * Tracks whether a pager page is actually visible by combining the resume and pause lifecycle with
 * setUserVisibleHint, and turns changes into onVisible and onInvisible calls that also fan out to
 * registered PageLifecycle listeners. The visible flag makes each call happen only on a real
 * transition, so a hint and a resume for the same state do not fire twice. Work that needs the
 * page on screen can go through runWhenVisible, which runs it at once or queues it for the next
 * onVisible.
 */
package com.calbenor.android.ui.ugc.videodetail.pager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import com.calbenor.base.widget.ListenerRegistry;

import java.util.ArrayList;
import java.util.List;

public abstract class PagerFragment extends Fragment {
    private static String TAG = "PagerFragment";
    private boolean visible = false;
    /**
     * Set in onCreate and cleared in onDestroy; hints outside that span are only recorded by the
     * superclass, and onResume later checks getUserVisibleHint to catch up.
     */
    private boolean created = false;
    private List<Runnable> pendingTasks = new ArrayList<>();
    private ListenerRegistry<PageLifecycle> lifecycleCallbacks = new ListenerRegistry<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: " + toString());
        created = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: " + toString());
        if (!visible && getUserVisibleHint()) {
            visible = true;
            onVisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: " + toString());
        // Pausing alone keeps the page marked visible; it turns invisible here only if the hint is
        // also false.
        if (visible && !getUserVisibleHint()) {
            visible = false;
            onInvisible();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d(TAG, "setUserVisibleHint: " + isVisibleToUser + " " + toString());
        if (created) {
            // visibility changes are ignored until the fragment is created
            if (isVisibleToUser) {
                if (!visible) {
                    visible = true;
                    onVisible();
                }
            } else {
                if (visible) {
                    visible = false;
                    onInvisible();
                }
            }
        }
    }

    public void runWhenVisible(Runnable task) {
        if (isVisibleNow()) {
            task.run();
        } else {
            pendingTasks.add(task);
        }
    }

    /**
     * Subclasses overriding this must call super, or listeners and queued tasks are skipped.
     */
    public void onVisible() {
        lifecycleCallbacks.dispatch(PageLifecycle::onVisible);
        for (Runnable task : pendingTasks) {
            task.run();
        }
    }

    public void onInvisible() {
        lifecycleCallbacks.dispatch(PageLifecycle::onInvisible);

    }

    /**
     * onPageShow and onPageHide are not called by this class's own lifecycle methods; they only
     * dispatch when invoked from outside.
     */
    public void onPageShow() {
        lifecycleCallbacks.dispatch(PageLifecycle::onPageShow);

    }

    public void onPageHide() {
        lifecycleCallbacks.dispatch(PageLifecycle::onPageHide);
    }


    public void addLifecycle(PageLifecycle lifecycle) {
        lifecycleCallbacks.addListener(lifecycle);
    }

    public boolean isVisibleNow() {
        return visible;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        lifecycleCallbacks.dispatch(PageLifecycle::onDestroy);
        created = false;
    }

    public <T extends View> T findViewByIdSafe(int id) {
        // Returns null instead of failing before the view is created or after it is destroyed.
        if (getView() == null)
            return null;
        return getView().findViewById(id);
    }
}
