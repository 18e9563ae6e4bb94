/*
 * Feeds a pager and its tab bar from prebuilt MagicCategoryView pages and a parallel list of
 * titles. A page is refreshed every time the pager instantiates it, and the view itself serves as
 * the page key.
 */
package com.ali.android.record.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.ali.android.record.ui.widget.MagicCategoryView;
import com.calbenor.base.widget.tab.Tab;

import java.util.List;

public class MagicCategoryAdapter extends PagerAdapter implements Tab.TabAdapter {
    private List<MagicCategoryView> views;
    private List<String>            titles;

    public MagicCategoryAdapter(List<String> titles, List<MagicCategoryView> pages) {
        this.titles = titles;
        this.views = pages;
    }

    @Override
    public int getTabTitleResId(int position) {
        return -1;
    }

    @Override
    public String getTabTitle(int position) {
        // Positions beyond the titles reuse the last title; for example, with 3 titles, position 5
        // gives titles.get(2).
        return position >= titles.size() ? titles.get(titles.size() - 1) : titles.get(position);
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        MagicCategoryView view = views.get(position);
        // Runs on every instantiate, including when a page comes back after destroyItem removed
        // it.
        view.refresh();
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removing the view lets the same instance be added again by instantiateItem.
        container.removeView((View)object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
