/*
 * Wallet screen with two swipeable tabs in a ViewPager: CoinWalletFragment at position 0 and
 * WalletFragment at position 1. TabPagerAdapter supplies both the pages and the tab titles, since
 * it also implements Tab.TabAdapter. ViewPagerBinder ties the pager to the activity's swipe-back
 * layout, and tab selections are recorded in currentTab.
 */
package com.calbenor.android.wallet.activity;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.calbenor.android.R;
import com.calbenor.android.base.common.BaseFragmentActivity;
import com.calbenor.android.ui.widgets.header.HeaderView;
import com.calbenor.android.wallet.fragment.WalletFragment;
import com.calbenor.android.wallet.fragment.CoinWalletFragment;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.widget.swipeback.SwipeBackManager;
import com.calbenor.base.widget.swipeback.ViewPagerBinder;
import com.calbenor.base.widget.tab.Tab;

import java.util.Arrays;
import java.util.List;

public class WalletActivity extends BaseFragmentActivity{

    private ViewPager viewPager;
    private HeaderView header;
    private Tab tabs;
    private int currentTab = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_layout);
        initViews();
    }

    private void initViews() {
        header  =((HeaderView) findViewById(R.id.header_view));
        header.setBackClickListener(v -> finish());
        viewPager = findViewById(R.id.viewPager);
        // Both fragments are created once here and kept in a fixed list. getItem hands back these
        // same instances rather than building new ones, and list order sets the tab order.
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), Arrays.asList(new Fragment[]{new CoinWalletFragment(), WalletFragment.newInstance()}));
        viewPager.setAdapter(adapter);
        new ViewPagerBinder(SwipeBackManager.getInstance().getSwipeBackLayout(this), viewPager).bind();
        tabs = findViewById(R.id.tab);
        // Called after setAdapter, so the pager the tab view finds already holds TabPagerAdapter
        // for its titles.
        tabs.findViewPagerInActivity();
        // currentTab is read only by setCurrentItem just below, which runs before any selection,
        // so the pager always opens on the first tab.
        tabs.setTabSelectListener(position -> currentTab = position);
        viewPager.setCurrentItem(currentTab);
    }


    /**
     * Serves the fixed fragment list; the page count comes from CollectionUtils.size on that list.
     */
    class TabPagerAdapter extends FragmentStatePagerAdapter implements Tab.TabAdapter {

        private List<Fragment> fragments;

        public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return CollectionUtils.size(fragments);
        }

        // Saved pager state is deliberately not restored
        @Override
        public void restoreState(Parcelable parcelable, ClassLoader classLoader) {

        }


        /**
         * Gives title resource ids for positions 0 and 1, and any other position falls back to
         * me_page_wallet. getTabTitle returns null for every position, so this method is the only
         * title source here.
         */
        @Override
        public int getTabTitleResId(int position) {
            int tabTitle;
            switch(position) {
                case 0:
                    tabTitle = R.string.wallet_balance_unit;
                    break;
                case 1:
                    tabTitle = R.string.reward_diamond;
                    break;
                default:
                    tabTitle = R.string.me_page_wallet;

            }
            return tabTitle;
        }
        @Override
        public String getTabTitle(int position) {
            return null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
