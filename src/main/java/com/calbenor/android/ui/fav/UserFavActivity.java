/*
 * Hosts the favorites screen: a header with back navigation, a ViewPager holding a video page and
 * a hashtag page, and a bottom tab bar kept in step with the pager. onCreate() must call
 * initHeader() before initTabs(), because initHeader() assigns viewPager and initTabs() registers
 * listeners on it. Tapping a tab moves the pager with smooth scrolling, and any page change,
 * including a swipe, moves the selected tab.
 */
package com.calbenor.android.ui.fav;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.calbenor.android.R;
import com.calbenor.android.base.common.BaseFragmentActivity;
import com.calbenor.android.ui.ugc.topic.TopicPagerAdapter;
import com.calbenor.android.ui.widgets.header.HeaderView;
import com.calbenor.android.ui.widgets.navigation.BottomNavigationLayout;
import com.calbenor.android.ui.widgets.navigation.OnTabSelectListener;
import com.calbenor.android.ui.widgets.navigation.TabItem;
import com.calbenor.base.basefragment.lazy.ListFragment;
import com.calbenor.base.widget.swipeback.SwipeBackManager;
import com.calbenor.base.widget.swipeback.ViewPagerBinder;

import java.util.ArrayList;
import java.util.List;

public class UserFavActivity extends BaseFragmentActivity {
    private ViewPager viewPager;

    /**
     * The list order is the page order: index 0 is videos and index 1 is hashtags, matching the
     * tab order built in initTabs().
     */
    private List<ListFragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fav_videos);
        initHeader();
        initTabs();
    }

    private void initHeader() {
        HeaderView headerView = findViewById(R.id.title_bar);
        headerView.setTitleRes(R.string.title_fav);
        // The header's back button behaves like the system back button.
        headerView.setBackClickListener(v -> onBackPressed());
        viewPager = findViewById(R.id.view_pager);
        fragments.add(FavVideoFragment.newInstance());
        fragments.add(HashtagFavFragment.newInstance());
        viewPager.setAdapter(new TopicPagerAdapter<ListFragment>(getSupportFragmentManager(), fragments));
        // Couples this activity's swipe-back layout to the pager; the binder is created and bound
        // once per onCreate().
        new ViewPagerBinder(SwipeBackManager.getInstance().getSwipeBackLayout(this), viewPager).bind();
    }

    private void initTabs() {
        BottomNavigationLayout tabLayout = findViewById(R.id.sl_tabs);
        // Returns early if the tab bar already has children, so the two tabs are never added twice
        // to the same layout.
        if (tabLayout.getChildCount() != 0) {
            return;
        }

        TabItem videoTab = new TabItem.TabItemBuilder(this).setTitleResId(R.string.fav_tab_video)
                .setImageResId(R.drawable.topic_set_tab_new_selector)
                .setTextColorResId(R.color.tab_ugc_author_text_color_selector)
                .setDividerVisible(false).build();

        // Only this second tab shows a divider.
        TabItem hashtagTab = new TabItem.TabItemBuilder(this).setTitleResId(R.string.fav_tab_hashtag)
                .setImageResId(R.drawable.topic_set_tab_hashtag_selector)
                .setTextColorResId(R.color.tab_ugc_author_text_color_selector)
                .setDividerVisible(true).build();

        // Tab positions are passed straight to the pager, so videoTab (videos) must stay first and
        // hashtagTab (hashtags) second.
        tabLayout.builder()
                .addTab(videoTab)
                .addTab(hashtagTab)
                .setOnTabSelectListener(new OnTabSelectListener() {
                    @Override
                    public void onTabSelect(int position, Object tabItem) {
                        viewPager.setCurrentItem(position, true);
                    }
                })
                .setCurrentIndex(0)
                .build();

        // Keeps the selected tab following the pager; together with the tab listener above,
        // selection flows both ways. Only onPageSelected does any work.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                tabLayout.setCurrentItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }
        });
    }
}
