/*
 * Serves a fixed array of ListFragment pages to a ViewPager and takes each tab's title resource
 * from its fragment. getItem and getFragment both index the array directly, so every position must
 * lie within it.
 */
package com.calbenor.android.ui.mainframe.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.calbenor.base.basefragment.lazy.ListFragment;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.widget.tab.Tab;

public class MainFramePagerAdapter extends FragmentPagerAdapter implements Tab.TabAdapter {
    private ListFragment[] fragments;

    @Override
    public Fragment getItem(int position) {
        return getFragment(position);
    }

    public MainFramePagerAdapter(FragmentManager fm, ListFragment[] fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public long getItemId(int position) {
        // Item ids come from each fragment's hashCode, so FragmentPagerAdapter keys its cached
        // fragments by object identity rather than by position.
        return fragments[position].hashCode();
    }

    public ListFragment getFragment(int pos) {
        return fragments[pos];
    }

    @Override
    public int getCount() {
        return CollectionUtils.length(fragments);
    }

    // POSITION_NONE: pages are always re-created
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getTabTitleResId(int position) {
        // An out-of-range position gives -1.
        return (position >= 0 && position < CollectionUtils.length(fragments)) ?
                fragments[position].getTabTitleResId() : -1;
    }

    @Override
    public String getTabTitle(int position) {
        // Titles are supplied only as resource ids through getTabTitleResId; this string form
        // always returns null.
        return null;
    }
}
