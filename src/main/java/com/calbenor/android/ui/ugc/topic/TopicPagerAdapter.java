/*
 * Serves a fixed, already-built list of list fragments to a ViewPager as state-saving pages, and
 * reports each page's tab title by resource id. The list order becomes the page order.
 */
package com.calbenor.android.ui.ugc.topic;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.calbenor.base.basefragment.lazy.ListFragment;
import com.calbenor.base.widget.tab.Tab;

import java.util.List;

public class TopicPagerAdapter<T extends ListFragment> extends FragmentStatePagerAdapter implements Tab.TabAdapter {

    private List<T> fragments;

    public TopicPagerAdapter(FragmentManager fm, List<T> datas) {
        super(fm);
        this.fragments = datas;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the instance from the list rather than creating one, so the caller's list
        // decides which fragment backs each position.
        return fragments.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    // saved page state is deliberately not restored
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public int getTabTitleResId(int position) {

        // Tab titles come from each fragment's own resource id; the string variant below returns
        // null.
        return fragments.get(position).getTabTitleResId();

    }

    @Override
    public String getTabTitle(int position) {
        return null;
    }
}
