/*
 * Run when a swipe completes; SwipeBackLayout's default finishes the Activity.
 */
package com.calbenor.base.widget.swipeback;

/**
 * 在侧滑手势结束了，但是Activity还没有完全关闭的时候出发的一个回调函数
 */
public interface SwipeEndListener {

  void onSwipeEnd();

}
