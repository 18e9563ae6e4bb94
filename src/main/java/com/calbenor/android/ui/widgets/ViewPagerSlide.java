/*
 * A ViewPager whose swipe paging is off by default. While forbidSlide is true, both touch
 * callbacks return false without calling ViewPager, so swipes are neither intercepted from
 * children nor used to change pages.
 */
package com.calbenor.android.ui.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewPagerSlide extends ViewPager {

    private boolean forbidSlide = true;

    public ViewPagerSlide(Context context) {
        super(context);
    }

    public ViewPagerSlide(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 是否禁止ViewPager滑动
     */
    public void setForbidSlide(boolean forbidSlide) {
        this.forbidSlide = forbidSlide;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !forbidSlide && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !forbidSlide && super.onTouchEvent(ev);
    }

}
