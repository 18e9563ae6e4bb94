package com.calbenor.base.widget.swipeback;

import android.support.v4.view.ViewPager;

/**
 * 注册ViewPager的滑动相关事件，用于Banner的滑动和侧滑返回手势的冲突的时候，此时明显应该优
 * 先执行Banner的滑动。
 */
public class ViewPagerBinder {

  private SwipeBackLayout swipeBackLayout;

  private ViewPager viewPager;

  public ViewPagerBinder(SwipeBackLayout swipeBackLayout, ViewPager viewPager) {
    this.swipeBackLayout = swipeBackLayout;
    this.viewPager = viewPager;
  }

  /**
   * A null pager makes this a no-op. Otherwise the pager starts out not ignored.
   */
  public void bind() {
    if (viewPager != null) {
      swipeBackLayout.removeIgnoredView(viewPager);
      viewPager.addOnPageChangeListener(pageListener);
    }
  }

  private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
      // Swipe back works over the pager only while position 0 is selected. Any other position adds
      // the pager to the ignored views.
      if (position == 0) {
        swipeBackLayout.removeIgnoredView(viewPager);
      } else {
        swipeBackLayout.addIgnoredView(viewPager);
      }
    }
  };

}
