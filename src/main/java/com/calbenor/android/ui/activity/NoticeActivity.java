/*
 * Shows two pages in a ViewPager, with notices at position 0 and conversations at position 1,
 * under a Tab strip that carries red-dot unread markers. Red-dot state comes from the
 * KeyValueStore keys "notice_misc" and "notice_private". One listener is added to both keys in
 * initViews and removed in onDestroy, and each update repaints the dots according to the current
 * page. Selecting a tab reloads that page when its key is marked as showing, and tapping the tab
 * that is already selected refreshes that page. Leaving by header button, system back or swipe is
 * each reported as an "exit" click event with its source.
 */
package com.calbenor.android.ui.activity;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.calbenor.android.R;
import com.calbenor.android.base.common.BaseActivity;
import com.calbenor.android.ui.messenger.conversation.ConversationListFragment;
import com.calbenor.android.ui.widgets.header.HeaderView;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.analytics.AnalyticsReporter;
import com.calbenor.base.analytics.event.ClickEvent;
import com.calbenor.base.hardware.VolumeController;
import com.calbenor.base.manager.KeyValueStore;
import com.calbenor.base.model.redpoint.RedPointStatus;
import com.calbenor.base.widget.followview.FollowSourceHelper;
import com.calbenor.base.widget.swipeback.SwipeBackManager;
import com.calbenor.base.widget.swipeback.ViewPagerBinder;
import com.calbenor.base.widget.tab.Tab;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NoticeActivity extends BaseActivity {

    /**
     * Boolean intent extra. When it is true, the pager opens on the message page at position 1.
     */
    public static String EXTRA_SHOW_MESSAGE_TAB = "SHOW_MESSAGE_TAB";
    private Tab tabLayout;
    private ViewPager viewPager;
    private NoticePagerAdapter pagerAdapter;
    private VolumeController volumeController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        // Created before the views so that onKeyDown can hand volume keys to it.
        volumeController = new VolumeController(this);

        initViews();

        // A swipe-back exit is reported as "slide". System back reports "system" and the header
        // back button reports "button".
        SwipeBackManager.getInstance().getSwipeBackLayout(this)
          .setSlideCallback(type -> trackExit("slide"));
        // Adds the "NOTICE" follow source for as long as this screen lives. onDestroy removes it
        // again.
        FollowSourceHelper.addSource("NOTICE");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FollowSourceHelper.removeSource("NOTICE");
        // Removes the one listener from both keys it was added to in registerUnreadListener.
        unregisterUnreadListener(unreadListener);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        trackExit("system");
    }

    private void initViews() {
        HeaderView headerView = findViewById(R.id.header_view);

        viewPager = findViewById(R.id.fragment_container);
        new ViewPagerBinder(SwipeBackManager.getInstance().getSwipeBackLayout(this), viewPager)
          .bind();
        // This order fixes the tab positions: 0 is notices and 1 is conversations. onTabSelected,
        // the red-dot listener and getTabTitleResId all depend on it.
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(NoticeFragment.newInstance());
        fragmentList.add(ConversationListFragment.newInstance());
        pagerAdapter = new NoticePagerAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(pagerAdapter);

        headerView.setBackClickListener(v -> {
            finish();
            trackExit("button");
        });

        tabLayout = findViewById(R.id.tab);

        tabLayout.findViewPagerInActivity();
        tabLayout.setTabSelectListener(this::onTabSelected);
        tabLayout.setTabClickListener(position -> {
            // Only a tap on the tab that is already selected triggers a refresh. A tap on another
            // tab just switches pages through the select listener.
            if (viewPager.getCurrentItem() == position) {
                if (pagerAdapter.getItem(position) instanceof NoticeFragment) {
                    ((NoticeFragment) pagerAdapter.getItem(position)).onEmptyReload();
                } else if (pagerAdapter.getItem(position) instanceof ConversationListFragment) {
                    ((ConversationListFragment) pagerAdapter.getItem(position)).refreshIfAtTop();
                }
            }
        });

        // Called after tabLayout is assigned, because registerUnreadListener writes to tabLayout
        // directly.
        registerUnreadListener(unreadListener);
        // Runs after the adapter is set, so position 1 already exists when the pager is moved
        // there.
        if (getIntent() != null && getIntent().getBooleanExtra(EXTRA_SHOW_MESSAGE_TAB, false)) {
            viewPager.setCurrentItem(1);
        }
    }

    /**
     * Position 0 maps to "notice_misc" and position 1 to "notice_private". A page is reloaded only
     * when its key is marked as showing, so switching to a page with nothing new does not refetch.
     */
    private void onTabSelected(int pos) {
        switch (pos) {
            case 0:
                if (ServiceRegistry.getKeyValueStore().isShowing("notice_misc")) {
                    ((NoticeFragment) pagerAdapter.getItem(pos)).refreshNotices();
                }
                break;
            case 1:
                if (ServiceRegistry.getKeyValueStore().isShowing("notice_private")) {
                    ((ConversationListFragment) pagerAdapter.getItem(pos)).reload();
                }
                break;
        }
    }

    private void trackExit(String actionSource) {
        ClickEvent exitEvent = new ClickEvent();
        exitEvent.setActionAndRecord("exit");
        exitEvent.setModuleAndRecord("top");
        exitEvent.addArg("action_detail", actionSource);
        AnalyticsReporter.reportTask(exitEvent);
    }

    private KeyValueStore.MapCallback unreadListener = new KeyValueStore.MapCallback() {
        @Override
        public void onMapLoaded(Map<String, RedPointStatus> map) {
            // Returns early when an update arrives before the tab strip or pager has been found.
            if (tabLayout == null || viewPager == null) {
                return;
            }
            RedPointStatus miscStatus = map.get("notice_misc");
            RedPointStatus privateMessageStatus = map.get("notice_private");
            // On page 0, both dots are repainted from the store. On page 1, only the notice dot is
            // repainted. The message dot is only hidden there, when it is visible and the store
            // says it is not showing, so a showing status does not re-show the dot while the user
            // is on that page.
            int selectPosition = viewPager.getCurrentItem();
            if (selectPosition == 0) {
                tabLayout.setRedDotCount(0, miscStatus.isShow(), miscStatus.getNum());
                tabLayout.setRedDotCount(1, privateMessageStatus.isShow(), privateMessageStatus.getNum());
            } else if (selectPosition == 1) {
                tabLayout.setRedDotCount(0, miscStatus.isShow(), miscStatus.getNum());
                // 当前在私信页面 到页面拉取后重置
                boolean showPrivateMessageRedDot = tabLayout.getRedDotVisibility(selectPosition) == View.VISIBLE;
                if (showPrivateMessageRedDot && !privateMessageStatus.isShow()) {
                    tabLayout.setRedDotVisible(1, false);
                }
            }
        }
    };

    /**
     * Adds the same callback for both keys, then syncs the message dot once. The sync runs only
     * when both keys agree: if both are showing, the message dot becomes visible; if neither is
     * showing, it is hidden; if they differ, the dot is left unchanged.
     */
    private void registerUnreadListener(KeyValueStore.MapCallback unreadListener) {
        ServiceRegistry.getKeyValueStore().addListener("notice_misc", unreadListener);
        ServiceRegistry.getKeyValueStore().addListener("notice_private", unreadListener);
        boolean miscShow = ServiceRegistry.getKeyValueStore().isShowing("notice_misc");
        boolean privateMsgShow = ServiceRegistry.getKeyValueStore().isShowing("notice_private");
        // 进入页面重置一次
        if ((miscShow && privateMsgShow) || (!miscShow && !privateMsgShow)) {
            tabLayout.setRedDotVisible(1, privateMsgShow);
        }
    }

    private void unregisterUnreadListener(KeyValueStore.MapCallback unreadListener) {
        ServiceRegistry.getKeyValueStore().removeListener("notice_misc", unreadListener);
        ServiceRegistry.getKeyValueStore().removeListener("notice_private", unreadListener);
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Holds the fixed fragment list, and getItem returns those same instances. That is why the
     * activity can cast getItem results and call the fragments directly.
     */
    class NoticePagerAdapter extends FragmentStatePagerAdapter implements Tab.TabAdapter {

        private List<Fragment> fragments;

        public NoticePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;

        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        /**
         * The empty body means saved pager state passed in here is never applied to the pager.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public int getTabTitleResId(int position) {
            // Position 1 gets the message title. Every other position, including 0, gets the
            // notice title.
            int title = R.string.me_page_notice;
            switch (position) {
                case 1:
                    title = R.string.me_page_message;
                    break;
            }
            return title;
        }

        @Override
        public String getTabTitle(int position) {
            return null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys go to VolumeController first. Only keys it does not handle reach the default
        // handling.
        return volumeController.handleKeyEvent(keyCode, event) ? true : super.onKeyDown(keyCode, event);
    }
}
