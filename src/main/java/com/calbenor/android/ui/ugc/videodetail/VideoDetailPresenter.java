/*
 * Coordinates the detail activity's pager of VideoDetailFragment pages: it reads the scene and
 * media info from saved state or the intent, picks a media provider, and builds a pager adapter
 * whose fragments are recreated when provider data changes. It also sets fullscreen flags, shows
 * one-off volume and mobile network toasts, configures swipe-back rules, and tracks the current
 * page through a weak reference updated by the adapter. Static fields carry state across activity
 * instances: the toast flags, the previous detail activity to finish, and a feed source handed
 * over before launch. initialize must run before the other methods.
 */
package com.calbenor.android.ui.ugc.videodetail;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.ali.android.record.utils.AudioFocusHelper;
import com.calbenor.android.R;
import com.calbenor.android.guide.LayoutTransitionHelper;
import com.calbenor.android.ui.ugc.UgcVideoHelper;
import com.calbenor.android.ui.ugc.videodetail.pager.MediaProvider;
import com.calbenor.android.ui.ugc.videodetail.pager.MediaProviderImpl;
import com.calbenor.android.ui.ugc.videodetail.pager.SingleMediaProvider;
import com.calbenor.android.ui.ugc.videodetail.widget.VideoDetailRecyclerView;
import com.calbenor.base.download.core.DownloadManager;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.app.AppSettings;
import com.calbenor.base.basefragment.page.DataObserver;
import com.calbenor.base.basefragment.page.FeedPage;
import com.calbenor.base.hardware.VolumeController;
import com.calbenor.base.model.play.MGMediaInfo;
import com.calbenor.base.util.KeyboardUtils;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.ToastUtils;
import com.calbenor.base.util.network.NetworkUtils;
import com.calbenor.base.widget.followview.FollowSourceHelper;
import com.calbenor.base.widget.swipeback.SwipeBackLayout;
import com.calbenor.base.widget.swipeback.core.SwipeBackTouchHelper;
import com.calbenor.base.widget.swipeback.effect.SnapshotEffect;

import java.lang.ref.WeakReference;

/**
 * description： 控制页面中可多个fragment在一起时如何更新页面
 */

public class VideoDetailPresenter {
    private WeakReference<VideoDetailFragment> currentFragmentRef;
    private DetailPagerAdapter pagerAdapter;

    /**
     * Static, so each toast is shown at most once per process, not once per page.
     */
    private static boolean volumeTipShown = false;
    private static boolean mobileNoticeShown = false;
    /**
     * Refers to the most recent detail activity, so opening a new one finishes the previous one.
     */
    private static WeakReference<Activity> activityRef;
    /**
     * A feed set by the caller before launch; setupViewPager consumes it once and clears it, and
     * release clears it too.
     */
    public static FeedPage sharedSource;

    private Scenes scenes = null;
    private MGMediaInfo mediaInfo;
    private MediaProvider dataSource;

    private VideoDetailActivity activity;
    private ViewPager viewPager;

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Connectivity broadcasts after the mobile notice has been shown do nothing; the flag
            // is shared with showNetworkNoticeIfNeeded.
            if (mobileNoticeShown) {
                return;
            }
            if (NetworkUtils.isNetworkAvailable() && !NetworkUtils.isWifiConnected()) {
                ToastUtils.showToastRes(R.string.video_detail_mobile_network_notice);
                mobileNoticeShown = true;
            }
        }
    };

    VideoDetailPresenter(VideoDetailActivity activity) {
        this.activity = activity;
    }

    public void initialize(Bundle savedInstanceState) {
        // restoreScenes must precede setupViewPager, which passes mediaInfo to the single
        // provider, and setupSwipeBack needs the pager and provider built by setupViewPager.
        setupWindowFlags();
        finishPreviousActivity();
        restoreScenes(savedInstanceState);
        registerNetworkReceiver();
        showNetworkNoticeIfNeeded();
        setupViewPager();
        setupSwipeBack();
    }

    protected void resumeFragment() {
        // Audio focus is requested on resume and abandoned on pause, paired with the current
        // page's show and hide.
        AudioFocusHelper.requestFocus(activity);
        VideoDetailFragment fragment = currentFragment();
        if (fragment != null) {
            fragment.onPageShow();
        }
    }

    protected void pauseFragment() {
        AudioFocusHelper.abandonFocus(activity);
        VideoDetailFragment fragment = currentFragment();
        if (fragment != null) {
            fragment.onPageHide();
        }
    }

    public void saveState(Bundle outState) {
        // The keys must match those read back in restoreScenes.
        outState.putSerializable("saved_scene", scenes);
        outState.putSerializable("saved_video", mediaInfo);
    }

    public void dispatchTouch(MotionEvent ev) {
        VideoDetailFragment fragment = currentFragment();
        if (fragment != null) {
            fragment.dispatchTouch(ev);
        }
    }

    protected void release() {
        sharedSource = null;
        DownloadManager.getInstance().clearRecords();
        // Picks the follow-source key the same way restoreScenes did when adding it, so the same
        // entry is removed; this must run before scenes and mediaInfo are cleared below.
        if (scenes == null || TextUtils.isEmpty(scenes.getRefer())) {
            FollowSourceHelper.removeSource(UgcVideoHelper.getReferSource(mediaInfo));
        } else {
            FollowSourceHelper.removeSource(scenes.getRefer());
        }
        KeyboardUtils.hideKeyboardFromActivity(activity);
        scenes = null;
        mediaInfo = null;
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the exception is caught so release continues.
        try {
            activity.unregisterReceiver(networkReceiver);
        } catch (Exception e) {
        }
    }

    private void restoreScenes(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            scenes = (Scenes) savedInstanceState.getSerializable("saved_scene");
            mediaInfo = (MGMediaInfo) savedInstanceState.getSerializable("saved_video");
        } else {
            Intent intent = activity.getIntent();
            if (intent == null) {
                // Without an intent or extras, scenes and mediaInfo stay null and no follow source
                // is added.
                return;
            }
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                return;
            }
            scenes = new Scenes(bundle);
            mediaInfo = (MGMediaInfo) bundle.getSerializable("video");
        }
        // The scene's refer is used as the follow source when non-empty; otherwise it is derived
        // from the media info.
        if (scenes == null || TextUtils.isEmpty(scenes.getRefer())) {
            FollowSourceHelper.addSource(UgcVideoHelper.getReferSource(mediaInfo));
        } else {
            FollowSourceHelper.addSource(scenes.getRefer());
        }
    }

    private void showNetworkNoticeIfNeeded() {
        VolumeController volumeController = activity.getVolumeController();
        // Volume is a fraction of the maximum; for example, 2 of 15 gives about 0.133, which is at
        // or below the threshold, so the low-volume tip is shown instead of the network notice.
        float volume = (float) volumeController.getVolume() / volumeController.getMaxVolume();
        if (volume <= 0.14285715F && !volumeTipShown) {
            ToastUtils.showToastRes(R.string.record_music_volume_tips);
            volumeTipShown = true;
        } else if (NetworkUtils.isNetworkAvailable() && !NetworkUtils.isWifiConnected() && !mobileNoticeShown) {
            ToastUtils.showToastRes(R.string.video_detail_mobile_network_notice);
            mobileNoticeShown = true;
        }
    }

    private void setupWindowFlags() {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }

    private void finishPreviousActivity() {
        // The previous detail activity is finished before this one replaces it in the reference.
        if (activityRef != null) {
            Activity activity = activityRef.get();
            if (activity != null) {
                activity.finish();
            }
        }
        activityRef = new WeakReference<>(activity);
    }

    private void registerNetworkReceiver() {
        IntentFilter networkFilter = new IntentFilter();
        // Connectivity-change broadcasts let the mobile-network notice appear when the connection
        // changes after launch.
        networkFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        activity.registerReceiver(networkReceiver, networkFilter);
    }

    private void setupSwipeBack() {
        // Without media info, no swipe-back rules are set.
        if (mediaInfo == null) {
            return;
        }
        SwipeBackLayout swipeLayout = activity.getSwipeBackLayout();
        SnapshotEffect snapshotEffect = (SnapshotEffect) swipeLayout.getDragStrategy(SwipeBackTouchHelper.DragType.TOP_TO_BOT);
        // The snapshot clip rect is set only for a single-item provider whose config has a card
        // rect, copying its four edges.
        if (mediaInfo.getConfig().getCardRect() != null && dataSource instanceof SingleMediaProvider) {
            snapshotEffect.setClipRect(new Rect(mediaInfo.getConfig().getCardRect().getLeft(), mediaInfo.getConfig().getCardRect().getTop(), mediaInfo.getConfig().getCardRect().getRight(), mediaInfo.getConfig().getCardRect().getBottom()));
        }
        // Left-to-right swipe-back is allowed only on the first pager page, so horizontal drags
        // elsewhere page the pager instead.
        swipeLayout.setDragCallback(SwipeBackTouchHelper.DragType.LEFT_TO_RIGHT, (dragType, dx, dy) -> viewPager.getCurrentItem() == 0);

        swipeLayout.setDragCallback(SwipeBackTouchHelper.DragType.TOP_TO_BOT, (dragType, dx, dy) -> {
            VideoDetailFragment fragment = currentFragment();
            if (fragment != null) {
                VideoDetailRecyclerView recyclerView = (VideoDetailRecyclerView) fragment.findViewByIdSafe(R.id.video_detail_recyclerview_id);
                if (recyclerView != null) {
                    // Top-to-bottom swipe-back needs a downward drag of more than 24dp while the
                    // comment list is scrolled to its top (canScrollVertically(-1) is false).
                    return dy > ScreenUtils.dpToPx(24.0F) && !recyclerView.canScrollVertically(-1);
                }
            }
            return false;
        });
    }

    private void setupViewPager() {
        // A feed handed over through sharedSource gives a paged provider; otherwise a single-item
        // provider wraps mediaInfo.
        if (sharedSource != null) {
            dataSource = new MediaProviderImpl(sharedSource);
            sharedSource = null;
        } else {
            dataSource = new SingleMediaProvider(mediaInfo);
        }
        dataSource.addObserver(dataListener);
        dataSource.addListener(pageListener);
        viewPager = (ViewPager) activity.findViewById(R.id.vp);
        // The starting page comes from the intent, defaulting to 0, and is used both to flag the
        // first fragment and for setCurrentItem.
        int startPosition = activity.getIntent().getIntExtra("pager_position", 0);
        pagerAdapter = new DetailPagerAdapter(activity.getSupportFragmentManager(), startPosition);
        showGuideIfNeeded(startPosition);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            boolean requestLoadMore = false;
            private Runnable lastVideo = () -> ToastUtils.showToastRes(R.string.video_detail_last_video);

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // On the last page of a feed provider, a drag that leaves no pixel offset
                // schedules the "last video" toast. Removing then reposting with a 100 ms delay
                // lets repeated scroll callbacks produce a single toast.
                if (isLastPage() && this.requestLoadMore && positionOffsetPixels == 0 && dataSource instanceof MediaProviderImpl) {
                    AppContext.removeFromMain(lastVideo);
                    AppContext.postToMainDelayed(lastVideo, 100L);
                }
            }

            private boolean isLastPage() {
                return viewPager.getCurrentItem() == dataSource.getCount() - 1;
            }

            @Override
            public void onPageSelected(int position) {
                Log.d("PlayLoadNote", "onPageSelected:" + SystemClock.elapsedRealtime());
                // Loads more when three or fewer items remain from the selected position: with 10
                // items, selecting position 7 gives 3 and triggers a load if the provider has
                // more.
                if (dataSource.getCount() - position <= 3 && dataSource.hasMore()) {
                    dataSource.loadMore();
                }
                // Only a fragment the adapter still holds is resumed; a position whose fragment
                // was destroyed is skipped.
                VideoDetailFragment fragment = pagerAdapter.getFragmentAt(position);
                if (fragment != null) {
                    fragment.resumePlayer();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The flag is true only while the user is dragging, which limits the last-video
                // toast to user-driven scrolls.
                requestLoadMore = state == ViewPager.SCROLL_STATE_DRAGGING;
            }
        });
        viewPager.setCurrentItem(startPosition);
    }

    private void showGuideIfNeeded(int start) {
        // The guide setting is consumed only for a feed provider with media info when the start
        // page is not the last item; it is switched off the first time so it runs once.
        if (mediaInfo != null && dataSource instanceof MediaProviderImpl && start < dataSource.getCount() - 1) {
            if (AppSettings.isGuideNextPlay()) {
                AppSettings.setGuideNextPlay(false);
                LayoutTransitionHelper.setLayoutTransition((ViewGroup) activity.getWindow().getDecorView(), null);
            }
        }
    }

    private VideoDetailFragment currentFragment() {
        if (currentFragmentRef == null) {
            return null;
        }
        return currentFragmentRef.get();
    }

    private class DetailPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Holds the start position until the first getItem call, which compares against it and
         * then sets it to -1, so at most one created item is flagged as first page.
         */
        private int firstPosition;
        /**
         * Live fragments keyed by position, filled in getItem and removed in destroyItem, so
         * onPageSelected can reach the fragment for a position.
         */
        private SparseArray<VideoDetailFragment> fragments = new SparseArray<>();

        DetailPagerAdapter(FragmentManager fm, int firstPosition) {
            super(fm);
            this.firstPosition = firstPosition;
        }

        @Override
        public Fragment getItem(int position) {
            MGMediaInfo mediaInfo = dataSource.getMediaInfo(position);
            if (mediaInfo != null) {
                mediaInfo.getConfig().setFirstPage(firstPosition == position);
                firstPosition = -1;
                // The index is one-based: position 0 gets index 1.
                mediaInfo.getConfig().setIndex(position + 1);
            }
            VideoDetailFragment fragment = VideoDetailFragment.newInstance(scenes, mediaInfo);
            fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return dataSource.getCount();
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // The pager calls this for the page in front, so currentFragmentRef follows the
            // visible page for the resume, pause and touch forwarding.
            currentFragmentRef = new WeakReference<>((VideoDetailFragment) object);
            Log.d("PlayLoadNote", "setPrimaryItem:" + SystemClock.elapsedRealtime());
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            fragments.remove(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager drop and recreate every page on
            // notifyDataSetChanged, so loaded or removed items are reflected at their new
            // positions.
            return POSITION_NONE;
        }

        public VideoDetailFragment getFragmentAt(int position) {
            return fragments.get(position);
        }
    }

    private MediaProvider.PageObserver dataListener = new MediaProvider.PageObserver() {
        @Override
        public void onRequestStart() {
        }

        @Override
        public void onDataChanged(DataObserver.PageRequest pageRequest) {
            // New pages from the provider refresh the pager; the request start and error callbacks
            // do nothing.
            pagerAdapter.notifyDataSetChanged();
        }

        @Override
        public void onError() {
        }
    };

    private MediaProvider.Listener pageListener = new MediaProvider.Listener() {
        @Override
        public void onItemRemoved() {
            // A removed item also refreshes the pager, which recreates pages for the shifted
            // positions.
            pagerAdapter.notifyDataSetChanged();
        }
    };

}
