/*
 * Wraps an Activity's content in a FrameLayout that turns an edge drag into a swipe-back gesture.
 * attachToActivity moves the decor view's first child into this layout, puts the layout in its
 * place, then attaches every registered SwipeEffect to that content. SwipeBackTouchHelper receives
 * the touch events and asks touchListener whether a drag may start. It then reports progress,
 * which the layout forwards to the SwipeEffect mapped to currentDragType; onDraw paints through
 * that same effect. When onSwipeFinished is called it disables swiping, runs the end action and
 * slide callback, and returns the drag type to NONE.
 */
package com.calbenor.base.widget.swipeback;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calbenor.base.R;
import com.calbenor.base.widget.swipeback.core.SwipeBackTouchHelper;
import com.calbenor.base.widget.swipeback.core.SwipeDecorator;
import com.calbenor.base.widget.swipeback.core.WhiteViewFilter;
import com.calbenor.base.widget.swipeback.effect.DefaultEffect;
import com.calbenor.base.widget.swipeback.effect.SlideEffect;
import com.calbenor.base.widget.swipeback.effect.SnapshotEffect;
import com.calbenor.base.widget.swipeback.effect.SwipeEffect;

import java.util.HashMap;
import java.util.Map;

public class SwipeBackLayout extends FrameLayout {

  private boolean swipeBackEnabled = true;
  private SlideCallback slideCallback;
  /**
   * Per-direction veto consulted by touchListener.canDrag; setup fills both LEFT_TO_RIGHT and
   * TOP_TO_BOT, so those lookups find a callback unless setDragCallback stores null.
   */
  private HashMap<SwipeBackTouchHelper.DragType, DragCallback> dragCallbacks = new HashMap<>();
  /**
   * 触摸过滤，比如轮播图所在的区域就不应该触发侧滑操作
   */
  private WhiteViewFilter excludedViews = new WhiteViewFilter();
  private View contentView;
  /**
   * 用户处理触摸事件的工具类
   */
  private SwipeBackTouchHelper touchHelper;
  /**
   * 判断当前Activity是否支持侧滑或者判断当前Activity是否应该绘制出侧滑的效果
   */
  private SwipeDecorator delegate;
  /**
   * 各种滑动类型对应的效果实现类
   */
  private Map<SwipeBackTouchHelper.DragType, SwipeEffect> dragStrategies = new HashMap<>();
  /**
   * 当前的滑动类型
   */
  private SwipeBackTouchHelper.DragType currentDragType;
  /**
   * Set only by disableSwipeBack and never cleared in this class, so once set onDraw stops
   * painting effects for good.
   */
  private boolean drawingSuspended = false;

  public SwipeBackLayout(Context context) {
    super(context);
    setup();
  }

  /**
   * Runs from the constructor; touchListener and swipeEndAction are already initialised here
   * because field initialisers run before the constructor body, whatever their position in the
   * class.
   */
  private void setup() {
    setCurrentDragType(SwipeBackTouchHelper.DragType.NONE);
    // NONE maps to DefaultEffect, so the initial currentDragType resolves to an effect for onDraw
    // and the touch callbacks.
    dragStrategies.put(SwipeBackTouchHelper.DragType.NONE, new DefaultEffect(this));
    dragStrategies.put(SwipeBackTouchHelper.DragType.LEFT_TO_RIGHT, new SlideEffect(this));
    dragStrategies.put(SwipeBackTouchHelper.DragType.TOP_TO_BOT, new SnapshotEffect(this));

    touchHelper = new SwipeBackTouchHelper(getContext(), touchListener);
    // Left-to-right reads swipeBackEnabled at call time, so later setSwipeBackEnabled calls apply;
    // top-to-bottom is refused until setDragCallback replaces this entry.
    dragCallbacks.put(SwipeBackTouchHelper.DragType.LEFT_TO_RIGHT, (type, startX, startY) -> swipeBackEnabled);
    dragCallbacks.put(SwipeBackTouchHelper.DragType.TOP_TO_BOT, (type, startX, startY) -> false);
    // FrameLayout skips onDraw by default; clearing the will-not-draw flag lets onDraw paint the
    // current effect.
    setWillNotDraw(false);
  }

  /**
   * 将某个Activity附加到侧滑控件上
   *
   * @param activity
   */
  public void attachToActivity(Activity activity) {
    // The delegate says whether a previous Activity exists and draws it; isEdgeTouch returns false
    // until this is set.
    delegate = new SwipeBackManager.ActivityDecorDelegate((Activity) getContext());
    ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
    View childAt = decorView.getChildAt(0);
    // The content is drawn on top of this layout's own onDraw output, so it gets an opaque white
    // background.
    childAt.setBackgroundColor(Color.WHITE);
    // The content must leave the decor view before it can be added here; the layout then fills the
    // decor view in its place.
    decorView.removeView(childAt);
    addView(childAt);
    decorView.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    // This id is how SwipeBackManager.getSwipeBackLayout finds the layout from its Activity.
    setId(R.id.swipeback);
    this.contentView = childAt;
    // 将内容View关联上你所需要的各种划动效果
    for (Map.Entry<SwipeBackTouchHelper.DragType, SwipeEffect> entry : dragStrategies.entrySet()) {
      entry.getValue().attach(contentView, delegate);
    }
  }

  public boolean isSwipeBackActive() {
    return touchHelper.isSliding();
  }

  public void setFinishThreshold(int i) {
    touchHelper.setEdgeThreshold(i);
  }

  /**
   * 是否激活这个侧滑返回手势
   *
   * @param enable
   */
  public void setSwipeBackEnabled(boolean enable) {
    this.swipeBackEnabled = enable;
  }

  /**
   * 将某个View加入到侧滑的黑名单中
   *
   * @param view
   */
  public void addIgnoredView(View view) {
    excludedViews.addWhiteView(view);
  }

  /**
   * 将某个View从侧滑的黑名单中移除
   *
   * @param view
   */
  public void removeIgnoredView(View view) {
    excludedViews.removeWhiteView(view);
  }

  /**
   * 设置侧滑结束时的回调
   *
   * @param slideCallback
   */
  public void setSlideCallback(SlideCallback slideCallback) {
    this.slideCallback = slideCallback;
  }

  /**
   * 设置滑动结束后需要处理的事件
   *
   * @param endAction
   */
  public void setSwipeEndAction(SwipeEndListener endAction) {
    this.swipeEndAction = endAction;
  }

  public void setFlingThreshold(int velocity) {
    touchHelper.setVelocityThreshold(velocity);
  }

  /**
   * 用于关闭一个Activity的侧滑手势
   */
  public void disableSwipeBack() {
    // Stops effect drawing as well as the gesture; a later setSwipeBackEnabled(true) restores the
    // gesture but not the drawing.
    drawingSuspended = true;
    setSwipeBackEnabled(false);
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    boolean result = super.dispatchTouchEvent(ev);
    logDebug("dispatchTouchEvent-> result:" + result);
    return result;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // When the helper returns true, the touch stream is taken from child views and the rest of the
    // drag arrives in onTouchEvent.
    return touchHelper.interceptTouchEvent(ev);
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    return touchHelper.handleTouchEvent(event);
  }

  private boolean isTouchIgnored(MotionEvent event) {
    // Hit-tests the event against views added through addIgnoredView; contentView is only set once
    // attachToActivity has run.
    return excludedViews.isTouchOnWhiteView((ViewGroup) contentView, event);
  }

  @Override
  public void setOnClickListener(OnClickListener l) {
    // Click handling belongs on child views; this layout throws for any listener, including null.
    throw new RuntimeException("SwipeBackLayout do not support onClick!");
  }

  @Override
  protected void onDraw(Canvas canvas) {
    if (drawingSuspended) {
      return;
    }
    // With no drag active, currentDragType is NONE and DefaultEffect does the drawing.
    getDragStrategy(currentDragType).onDraw(canvas);
  }

  public void setDragCallback(SwipeBackTouchHelper.DragType dragType, DragCallback dragCallback) {
    this.dragCallbacks.put(dragType, dragCallback);
  }

  /**
   * 当侧滑事件完毕后完成Activity的关闭或者是一些其他的操作
   */
  public void onSwipeFinished(SwipeBackTouchHelper.DragType dragType) {
    // 一直保持禁用状态，直至进入下一个
    setSwipeBackEnabled(false);
    // The end action runs before the slide callback; by default it finishes the Activity, so the
    // callback sees an Activity that is already finishing.
    if (swipeEndAction != null) {
      swipeEndAction.onSwipeEnd();
    }
    if (slideCallback != null) {
      slideCallback.onSlide(dragType);
    }
    // Later draws and callbacks use DefaultEffect again, while swiping stays disabled until
    // setSwipeBackEnabled(true).
    setCurrentDragType(SwipeBackTouchHelper.DragType.NONE);
  }

  public interface DragCallback {
    boolean canDrag(SwipeBackTouchHelper.DragType dragType, int x, int y);
  }

  public static void logDebug(String logText) {
    Log.d("SwipeBackLayout", logText);
  }

  public interface SlideCallback {
    void onSlide(SwipeBackTouchHelper.DragType slideType);
  }

  public SwipeEffect getDragStrategy(SwipeBackTouchHelper.DragType dragType) {
    return dragStrategies.get(dragType);
  }

  private void setCurrentDragType(SwipeBackTouchHelper.DragType dragType) {
    this.currentDragType = dragType;
  }

  /**
   * 暴露给外界的用于复位
   */
  public void resetDragType() {
    setCurrentDragType(SwipeBackTouchHelper.DragType.NONE);
  }

  /**
   * 处理触摸工具类的各种回调
   */
  private SwipeBackTouchHelper.SwipeCallback touchListener = new SwipeBackTouchHelper.SwipeCallback() {

    @Override
    public boolean isEdgeTouch(MotionEvent event) {
      // A drag may start only after attachToActivity, when a previous Activity exists, outside
      // landscape, and when the touch misses every ignored view.
      return delegate != null && delegate.isSwipeEnabled()
          && getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE && !isTouchIgnored(event);
    }

    @Override
    public boolean canDrag(SwipeBackTouchHelper.DragType dragType, int startX, int startY) {
      boolean canDrag;
      switch (dragType) {
        case LEFT_TO_RIGHT: {
          // Both directions defer to dragCallbacks; any other type, NONE included, falls to the
          // default and is allowed.
          canDrag = dragCallbacks.get(SwipeBackTouchHelper.DragType.LEFT_TO_RIGHT).canDrag(dragType, startX, startY);
          break;
        }
        case TOP_TO_BOT: {
          canDrag = dragCallbacks.get(SwipeBackTouchHelper.DragType.TOP_TO_BOT).canDrag(dragType, startX, startY);
          break;
        }
        default:
          canDrag = true;
      }
      return canDrag;
    }

    @Override
    public void onSlide(int xPercent, int yPercent) {
      // Progress goes to whichever effect onDragStart selected.
      getDragStrategy(currentDragType).onDrag(xPercent, yPercent);
    }

    @Override
    public void onFinish() {
      getDragStrategy(currentDragType).finishSwipe();
    }

    @Override
    public void onReset() {
      getDragStrategy(currentDragType).resetSwipe();
    }

    @Override
    public void onDragStart(SwipeBackTouchHelper.DragType dragType) {
      // The chosen type drives onSlide, onFinish, onReset and onDraw until onSwipeFinished or
      // resetDragType sets it back to NONE.
      setCurrentDragType(dragType);
    }
  };

  // 滑动结束后的回调函数，默认关闭当前Activity
  private SwipeEndListener swipeEndAction = () -> {
    // The cast requires this layout to have been created with an Activity context.
    Activity context = (Activity) getContext();
    context.finish();
    // Called right after finish to replace the close animation: 0 gives the revealed Activity no
    // enter animation, and anim_none_swipeback is the exit.
    context.overridePendingTransition(0, R.anim.anim_none_swipeback);
  };

}
