package com.calbenor.android.ui.ugc.topicset.adapter;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.k;
import android.support.v4.app.o;
import android.view.ViewGroup;

import com.calbenor.android.ui.ugc.topicset.fragment.BaseTopicSetFragment;

import java.util.List;

/**
 * Pages come straight from the list given at construction. The list is kept by reference, so later
 * changes to it show up in both the page count and the page lookup.
 */
public class TopicSetPagerAdapter extends o {
    private List<BaseTopicSetFragment> fragments;

    public TopicSetPagerAdapter(k fm, List<BaseTopicSetFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int b() {
        return fragments.size();
    }

    @Override
    public Fragment a(int position) {
        // The position must lie between 0 and size minus 1. Any other value makes List.get throw
        // IndexOutOfBoundsException.
        return fragments.get(position);
    }

    @Override
    public void a(Parcelable state, ClassLoader loader) {
        // Saved state is intentionally ignored.
    }
    @Override
    public Object a(ViewGroup viewGroup, int position) {
        return super.a(viewGroup, position);
    }
}
