/*
 * Backs a pager and its tab bar with a list of views that are already built. The same view object
 * is returned as the page key, so isViewFromObject is an identity check. Tab titles come from
 * string resources, and the text title is left null.
 */
package com.ali.android.record.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.ali.android.R;
import com.calbenor.base.widget.tab.Tab;

import java.util.List;

public class BeautyTabAdapter extends PagerAdapter implements Tab.TabAdapter {
    private List<View> pages;

    public BeautyTabAdapter(List<View> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public int getTabTitleResId(int position) {
        // Only position 1 uses the level title; position 0 and every position above 1 use the
        // makeup title.
        return position == 0 ? R.string.beauty_tab_makeup : position == 1 ? R.string.beauty_tab_level : R.string.beauty_tab_makeup;
    }

    @Override
    public String getTabTitle(int position) {
        return null;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Pages are never inflated here. The same instance is added each time, which works because
        // destroyItem removes it from the container first.
        View view = pages.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removing the view lets instantiateItem add the same instance again later.
        container.removeView((View)object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
