/*
 * Runs the profile page's tab pager, the floating record/upload button, its bouncing guide label,
 * the ask-for button and the loading indicator, all found by id on UserInfoActivity. setFragments
 * is the entry point: it wires each fragment's callbacks, picks the first page, installs the
 * adapter and page listener, and attaches the click handlers. Page changes switch the join mode
 * between record and music upload, point the ScrollableLayout helper at the visible fragment and
 * update the guide. UserInfoTabPresenter reads recordExpanded and recordVisible before calling
 * showRecord, hideRecord or setRecordVisibility, so these flags are shared with it.
 */
package com.calbenor.android.ui.ugc.userinfo.tab;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ali.android.record.bean.ToRecordExtra;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.utils.RecordNav;
import com.calbenor.android.R;
import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.android.ui.ugc.topic.animation.ViewTransitionAnimator;
import com.calbenor.android.ui.ugc.userinfo.UserInfoActivity;
import com.calbenor.android.ui.ugc.userinfo.helper.UserBadges;
import com.calbenor.android.ui.widgets.navigation.BottomNavigationLayout;
import com.calbenor.base.analytics.AnalyticsReporter;
import com.calbenor.base.analytics.event.ClickEvent;
import com.calbenor.base.app.AppSettings;
import com.calbenor.base.model.user.User;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.log.Logger;
import com.calbenor.base.widget.loading.MageLoadingView;
import com.calbenor.base.widget.scrollable.ScrollableLayout;
import com.calbenor.base.widget.smartrefreshlayout.SmartRefreshLayout;

import java.lang.reflect.Field;
import java.util.List;

public class UserInfoTabView implements LoadStateFragment.LoadingCallback {
    private ScrollableLayout scrollLayout;
    private BottomNavigationLayout bottomNav;
    private final SmartRefreshLayout refreshLayout;
    private ViewPager viewPager;

    private List<Fragment> fragments;
    private UserInfoActivity activity;
    private String userId;
    private MageLoadingView loadingView;
    private View recordButton;
    private boolean recordExpanded;
    private boolean recordVisible;
    private ViewTransitionAnimator topicHelper;

    private ObjectAnimator bounceAnimator;
    private TextView guideText;
    private static final int MODE_RECORD = 0;
    private static final int MODE_UPLOAD_MUSIC = 1;
    /**
     * Decides what a click on the record button does. Only setJoinMode changes it.
     */
    private int joinAction = MODE_RECORD;
    /**
     * Pager position, set by the initial selection in setFragments and by the page-change
     * listener. The presenter compares it with 0.
     */
    private int currentPage = 0;
    private String source;
    private ImageView joinIcon;
    private TextView joinText;
    private TextView askForVideos;


    /**
     * The activity's layout must already be inflated, because every view is looked up once here
     * and kept.
     */
    public UserInfoTabView(UserInfoActivity activity, String userId, String source) {
        this.activity = activity;
        this.userId = userId;
        topicHelper = new ViewTransitionAnimator();
        scrollLayout = (ScrollableLayout) activity.findViewById(R.id.sl_root);
        bottomNav = (BottomNavigationLayout) activity.findViewById(R.id.sl_tabs);
        refreshLayout = (SmartRefreshLayout) activity.findViewById(R.id.pf_Layout);
        viewPager = (ViewPager) activity.findViewById(R.id.sl_vp);
        loadingView = (MageLoadingView) activity.findViewById(R.id.loading_lottie);
        recordButton = activity.findViewById(R.id.user_info_record);
        guideText = (TextView) activity.findViewById(R.id.guide_text_view);
        askForVideos = (TextView) activity.findViewById(R.id.ask_for_videos);
        joinIcon = (ImageView) activity.findViewById(R.id.join_icon);
        joinText = (TextView) activity.findViewById(R.id.join_text);
        this.source = source;
    }

    public void setFragments(List<Fragment> fragments) {
        // A null or empty list is ignored, which keeps the earlier fragments and listeners. Each
        // accepted call adds one more page-change listener and replaces both click listeners.
        if (null != fragments && fragments.size() > 0) {
            this.fragments = fragments;

            for (Fragment fragment : fragments) {
                if (fragment instanceof UserInfoListFragment) {
                    ((UserInfoListFragment) fragment).setCallback(this);
                }
                if (fragment instanceof UserMusicFragment) {
                    ((UserMusicFragment) fragment).setLoadingCallback(this);
                    // The music tab becomes the first page when the source is "music_list" or the
                    // user has no videos. For example, coming from "music_list" with 5 videos and
                    // tabs [videos, music] gives currentPage 1. If no fragment qualifies,
                    // currentPage keeps its previous value, which is 0 on the first call.
                    if (!"music_list".equals(source) && getUser().getVideoNum() > 0) {
                        continue;
                    }
                    currentPage = fragments.indexOf(fragment);
                }
            }

            TabPagerAdapter adapter = new TabPagerAdapter(activity.getSupportFragmentManager(), fragments);
            // A limit equal to the tab count keeps every tab's fragment alive, so switching tabs
            // does not rebuild its list.
            viewPager.setOffscreenPageLimit(fragments.size());
            viewPager.setAdapter(adapter);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int currentPage) {
                    UserInfoTabView.this.currentPage = currentPage;
                    bottomNav.setCurrentItem(currentPage);

                    if (UserInfoTabView.this.fragments.get(UserInfoTabView.this.currentPage) instanceof UserInfoListFragment) {
                        scrollLayout.getHelper().setCurrentScrollable((UserInfoListFragment) UserInfoTabView.this.fragments.get(UserInfoTabView.this.currentPage));
                        setJoinMode(MODE_RECORD);
                        updateGuide(UserBadges.isCurrentUid(userId)
                                && UserBadges.getSelfVipExtend() > 0, MODE_RECORD);
                    } else if (UserInfoTabView.this.fragments.get(UserInfoTabView.this.currentPage) instanceof UserMusicFragment) {
                        scrollLayout.getHelper().setCurrentScrollable((UserMusicFragment) UserInfoTabView.this.fragments.get(UserInfoTabView.this.currentPage));
                        setJoinMode(MODE_UPLOAD_MUSIC);
                        updateGuide(UserBadges.isCurrentUid(userId) && UserBadges
                                .isMusician(getUser()), MODE_UPLOAD_MUSIC);
                    }
                    refreshLayout.setEnableRefresh(scrollLayout.isScrolledToTop());
                }

                @Override
                public void onPageScrolled(int a, float b, int c) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            viewPager.setCurrentItem(currentPage);
            // The scrollable for the first page is set directly here rather than through the
            // listener. The join mode keeps its current value until the first page change.
            if (this.fragments.get(currentPage) instanceof UserInfoListFragment) {
                scrollLayout.getHelper().setCurrentScrollable((UserInfoListFragment) fragments.get(currentPage));
            } else if (this.fragments.get(currentPage) instanceof UserMusicFragment) {
                scrollLayout.getHelper().setCurrentScrollable((UserMusicFragment) fragments.get(currentPage));
            }

            // joinAction is read at click time, so the click follows the latest selected page.
            // Recording clears the record-guide setting and uploading clears the upload-guide
            // setting, so each hint stops after its first use. The guide label is hidden either
            // way.
            recordButton.setOnClickListener(view1 -> {
                if (joinAction == MODE_RECORD) {
                    Video video = new Video();
                    video.setResType(1);
                    RecordNav.navigateToRecord(activity, ToRecordExtra.builder().video(video).build());
                    trackClick("ball", "record");
                    AppSettings.setUserInfoMusicianGuideRecord(false);
                } else {
                    NavigationUtils.openWalletWebPage(activity);
                    AppSettings.setUserInfoMusicianGuideUpload(false);
                }
                guideText.setVisibility(View.GONE);
            });

            askForVideos.setOnClickListener(v -> {
                UserBadges.requestAskForVideos(activity, userId);
                trackClick("head", "askfor");
            });
        }
    }

    /**
     * When visible, the button is slid in only if it is not already expanded. Hiding always goes
     * through setRecordVisibility(GONE), which also hides the label and cancels the bounce.
     */
    private void updateGuide(boolean visible, int mode) {
        if (visible) {
            if (!recordExpanded) {
                setRecordVisibility(View.VISIBLE);
                showRecord();
            }
            showGuide(mode);
        } else {
            guideText.setVisibility(View.GONE);
            setRecordVisibility(View.GONE);
            hideRecord();
        }
    }

    /**
     * Only musicians get the hint. For anyone else the label's visibility is left as it is. Each
     * mode checks its own stored setting.
     */
    private void showGuide(int mode) {
        if (UserBadges.isMusician(getUser())) {
            if (mode == MODE_RECORD) {
                if (AppSettings.isUserInfoMusicianGuideRecord()) {
                    guideText.setVisibility(View.VISIBLE);
                    startBounce();
                } else {
                    guideText.setVisibility(View.GONE);
                }
            } else {
                if (AppSettings.isUserInfoMusicianGuideUpload()) {
                    guideText.setVisibility(View.VISIBLE);
                    startBounce();
                } else {
                    guideText.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The animator is created lazily: it moves the label up 10dp and back, reversing forever every
     * 600 ms. The isStarted check avoids restarting an animation that is already running.
     */
    private void startBounce() {
        if (bounceAnimator == null) {
            bounceAnimator = ObjectAnimator.ofFloat(guideText, "translationY",
                    0, -ScreenUtils.dpToPx(10));
            bounceAnimator.setRepeatMode(ValueAnimator.REVERSE);
            bounceAnimator.setRepeatCount(ValueAnimator.INFINITE);
            bounceAnimator.setDuration(600);
        }
        if (!bounceAnimator.isStarted()) {
            bounceAnimator.start();
        }
    }

    private void setJoinMode(int mode) {
        // With either view missing, joinAction stays as it was, so clicks keep their previous
        // behaviour.
        if (joinIcon == null || joinText == null) {
            return;
        }
        switch (mode) {
            case MODE_UPLOAD_MUSIC:
                joinAction = MODE_UPLOAD_MUSIC;
                joinIcon.setImageResource(R.drawable.icon_upload);
                joinText.setText(R.string.g_upload);
                guideText.setText(R.string.user_info_musician_guide_upload_music_tips);
                break;
            case MODE_RECORD:
            default:
                joinAction = MODE_RECORD;
                joinIcon.setImageResource(R.drawable.icon_record);
                joinText.setText(R.string.topic_join);
                guideText.setText(R.string.user_info_musician_guide_tips);
                break;
        }
    }

    public void setRecordExpanded(boolean expanded) {
        recordExpanded = expanded;
    }

    public boolean isRecordExpanded() {
        return recordExpanded;
    }

    public boolean isRecordVisible() {
        return recordVisible;
    }

    /**
     * The flag is set before the slide animation, so the presenter's next onResult comparison sees
     * the new state at once.
     */
    public void showRecord() {
        recordExpanded = true;
        topicHelper.show(recordButton);
    }

    public void hideRecord() {
        recordExpanded = false;
        topicHelper.hide(recordButton);
    }

    /**
     * recordVisible only records whether the last call asked for VISIBLE. A button sitting at or
     * below the screen bottom is brought back through topicHelper. Showing it refreshes the guide
     * in record mode, whatever the current tab; hiding it hides the guide too.
     */
    public void setRecordVisibility(int visibility) {
        recordVisible = visibility == View.VISIBLE;
        recordButton.setVisibility(visibility);
        if (recordButton.getY() >= ScreenUtils.getScreenHeight()) {
            topicHelper.show(recordButton);
        }
        if (recordVisible) {
            showGuide(MODE_RECORD);
        } else {
            guideText.setVisibility(View.GONE);
            stopBounce();
        }
    }

    public void setAskForVisibility(int visibility){
        askForVideos.setVisibility(visibility);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    private void trackClick(String module, String action) {
        ClickEvent event = new ClickEvent();
        event.setModuleAndRecord(module);
        event.setActionAndRecord(action);
        event.addArg("avatar_id", userId);
        AnalyticsReporter.reportTask(event);
    }

    /**
     * Nulling the animator makes the next startBounce build a fresh one.
     */
    public void stopBounce() {
        if (bounceAnimator != null) {
            bounceAnimator.cancel();
            bounceAnimator = null;
        }
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        loadingView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns null when activity is null. setFragments and onPageSelected pass this value to
     * UserBadges.isMusician, and setFragments also calls getVideoNum on it.
     */
    public User getUser() {
        return activity != null ? activity.getCurrentUser() : null;
    }

    /**
     * Holds the list given to setFragments as it is, so getCount and getItem follow that list.
     */
    private static class TabPagerAdapter extends FragmentStatePagerAdapter {
        private List<Fragment> fragments;

        public TabPagerAdapter(FragmentManager fm, List<Fragment> list) {
            super(fm);
            fragments = list;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After super creates or restores the fragment, a private support-library field is
            // read by reflection. Any failure is logged and the fragment is returned unchanged.
            Object object = super.instantiateItem(container, position);

            // Give the fragment's saved-state bundle a class loader that can unparcel its contents
            try {
                Field field = Fragment.class.getDeclaredField("mSavedFragmentState");
                field.setAccessible(true);
                Bundle bundle = (Bundle) field.get(object);
                if (bundle != null) {
                    bundle.setClassLoader(Fragment.class.getClassLoader());
                }
            } catch (Exception e) {
                Logger.error("instantiateItem error" + e.toString());
            }

            return object;
        }

        // Saved pager state is deliberately not restored
        @Override
        public void restoreState(Parcelable parcelable, ClassLoader classLoader) {
        }
    }
}
