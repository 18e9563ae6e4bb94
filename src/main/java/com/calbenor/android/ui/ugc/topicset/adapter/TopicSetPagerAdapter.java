/*
 * Supplies a ViewPager with a caller-owned list of topic-set fragments and serves each page
 * straight from that list by index. Because restoreState is overridden without calling super,
 * pages are not rebuilt from state this FragmentStatePagerAdapter saved earlier, and the fragments
 * already in the list are used instead.
 */
package com.calbenor.android.ui.ugc.topicset.adapter;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.calbenor.android.ui.ugc.topicset.fragment.BaseTopicSetFragment;

import java.util.List;

public class TopicSetPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * The list is kept by reference, not copied, so later changes to it show up directly in
     * getCount and getItem.
     */
    private List<BaseTopicSetFragment> fragments;

    public TopicSetPagerAdapter(FragmentManager fm, List<BaseTopicSetFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // position must lie in 0..getCount()-1; any index outside that range makes List.get throw.
        return fragments.get(position);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        // Saved state is intentionally ignored.
    }
    @Override
    public Object instantiateItem(ViewGroup viewGroup, int position) {
        return super.instantiateItem(viewGroup, position);
    }
}
