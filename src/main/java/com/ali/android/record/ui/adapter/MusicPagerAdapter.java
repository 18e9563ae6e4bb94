/*
 * Feeds a fixed list of music fragments to a ViewPager and gives tab titles as string resource
 * ids: position 0 online, 1 local, 2 used, and any other position falls back to online. getItem
 * and getFragment both index straight into the list. Before returning each page object,
 * instantiateItem reads the private argument bundle through reflection and sets its class loader.
 */
package com.ali.android.record.ui.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import com.ali.android.R;
import com.ali.android.record.ui.fragment.MusicBaseFragment;
import com.calbenor.base.widget.tab.Tab;

import java.lang.reflect.Field;
import java.util.List;

public class MusicPagerAdapter extends android.support.v4.app.FragmentPagerAdapter implements Tab.TabAdapter {

    /**
     * Held as passed in; getCount and getItem index it directly, so positions must lie within its
     * size.
     */
    private List<MusicBaseFragment> fragments;

    @Override
    public Fragment getItem(int position) {
        return getFragment(position);
    }

    public MusicPagerAdapter(FragmentManager fm, List<MusicBaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public MusicBaseFragment getFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getTabTitleResId(int position) {
        return position == 0 ? R.string.record_music_title_online : position == 1 ? R.string.record_music_title_local :
                position == 2 ? R.string.record_music_title_Used : R.string.record_music_title_online;
    }

    @Override
    public String getTabTitle(int position) {
        // Returns null; titles come only through getTabTitleResId.
        return null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass either creates the fragment through getItem or returns the one the
        // FragmentManager already holds.
        Object object = super.instantiateItem(container, position);
        // Give the fragment's stored bundle the framework class loader, read via reflection
        try {
            Field field = Fragment.class.getDeclaredField("mArguments");
            field.setAccessible(true);
            Bundle bundle = (Bundle) field.get(object);
            // Fragments created without arguments have a null bundle and are left alone.
            if (bundle != null) {
                bundle.setClassLoader(Fragment.class.getClassLoader());
            }
        } catch (Exception e) {

        }
        // Any reflection failure is swallowed, so the page object is returned whether or not the
        // class loader was set.
        return object;
    }
}
