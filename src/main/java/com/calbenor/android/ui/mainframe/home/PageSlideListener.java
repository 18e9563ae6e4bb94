/*
 * Adapts FollowFragment's tab-switch callback to a ViewPagerSlide, moving the pager to the
 * selected position; initPager attaches one, built through create, to the follow page.
 */
package com.calbenor.android.ui.mainframe.home;

import com.calbenor.android.ui.mainframe.follow.FollowFragment;
import com.calbenor.android.ui.widgets.ViewPagerSlide;

final class PageSlideListener implements FollowFragment.TabSwitchListener {
    private final ViewPagerSlide slide;

    private PageSlideListener(ViewPagerSlide slide) {
        this.slide = slide;
    }

    static FollowFragment.TabSwitchListener create(ViewPagerSlide slide) {
        return new PageSlideListener(slide);
    }

    @Override
    public void onTabSelected(int position) {
        slide.setCurrentItem(position);
    }
}
