/*
 * Keeps every created Activity in a ChainedList, adding it on create and removing it on destroy,
 * so a swipe-back layout can find the Activity beneath the current one. getInstance must have
 * created the singleton, and it must be receiving Application lifecycle callbacks, before any
 * ActivityDecorDelegate runs, because the delegate reads the static instance.
 * ActivityDecorDelegate allows swiping only when a previous Activity exists and draws that
 * Activity's decor view as the backdrop.
 */
package com.calbenor.base.widget.swipeback;

import android.app.Activity;
import android.app.Application;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;

import com.calbenor.base.R;
import com.calbenor.base.widget.swipeback.core.ChainedList;
import com.calbenor.base.widget.swipeback.core.SwipeDecorator;

public class SwipeBackManager implements Application.ActivityLifecycleCallbacks {

  private static SwipeBackManager instance = null;

  private ChainedList<Activity> activityCache = new ChainedList<>();

  private SwipeBackManager() {
  }

  public static SwipeBackManager getInstance() {
    // Created lazily on the first call; later calls return the same object.
    if (instance == null) {
      instance = new SwipeBackManager();
    }
    return instance;
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle bundle) {
    activityCache.add(activity);
  }

  public SwipeBackLayout getSwipeBackLayout(Activity activity) {
    // Returns null until attachToActivity has given a layout this id in that Activity's window.
    return (SwipeBackLayout) activity.findViewById(R.id.swipeback);
  }

  @Override
  public void onActivityStarted(Activity activity) {
  }

  @Override
  public void onActivityResumed(Activity activity) {
  }

  @Override
  public void onActivityPaused(Activity activity) {
  }

  @Override
  public void onActivityStopped(Activity activity) {
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
  }

  @Override
  public void onActivityDestroyed(Activity activity) {
    activityCache.remove(activity);
  }

  /**
   * 1.判断是否可以进行滑动
   * 2.获取前一个Activity的背景图
   */
  public static class ActivityDecorDelegate implements SwipeDecorator {

    private Activity activity;

    ActivityDecorDelegate(Activity activity) {
      this.activity = activity;
    }

    @Override
    public void drawPrevious(Canvas canvas) {
      Activity previous = instance.activityCache.getPrevious(activity);
      if (previous != null) {
        // Layout is requested only on the main thread, but the draw below runs on whatever thread
        // calls this.
        if (Looper.myLooper() == Looper.getMainLooper()) {
          previous.getWindow().getDecorView().requestLayout();
        }
        previous.getWindow().getDecorView().draw(canvas);
      }
    }

    @Override
    public boolean isSwipeEnabled() {
      return instance.activityCache.getPrevious(activity) != null;
    }
  }

}
