/*
 * Hosts the music picker for a video, with three pager pages (online, local and recently used
 * music) plus a category page pushed into an overlay container. Tab clicks and swipes drive page
 * switches. Each switch pauses playback in the pages that are not shown and closes one analytics
 * session and opens the next. The pageState field records which session is open, and the lifecycle
 * callbacks end and restart that session on pause and resume. The tag name of the open category
 * page doubles as its fragment tag and as the flag that lets back navigation close it.
 */
package com.ali.android.record.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ali.android.R;
import com.ali.android.record.bean.BgMusicTag;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.ui.adapter.MusicPagerAdapter;
import com.ali.android.record.ui.fragment.LocalMusicFragment;
import com.ali.android.record.ui.fragment.MusicBaseFragment;
import com.ali.android.record.ui.fragment.MusicTagFragment;
import com.ali.android.record.ui.fragment.OnlineMusicFragment;
import com.ali.android.record.ui.fragment.UsedMusicFragment;
import com.ali.android.record.utils.RecordAnalytics;
import com.calbenor.base.common.BaseLifeCycleActivity;
import com.calbenor.base.hardware.VolumeController;
import com.calbenor.base.util.ReportTipsUtils;
import com.calbenor.base.widget.tab.Tab;

import java.util.ArrayList;
import java.util.List;

public class VideoMusicActivity extends BaseLifeCycleActivity {


    private MusicPagerAdapter pagerAdapter;
    private OnlineMusicFragment musicFragment;
    private LocalMusicFragment localFragment;
    private UsedMusicFragment usedFragment;
    private ImageView backImage;
    private ImageView moreImage;
    private Tab slidingTab;
    private ViewPager viewPager;
    private FrameLayout fragmentContainer;
    /**
     * The order of this list fixes the pager positions: 0 online, 1 local, 2 used. Those positions
     * are the same numbers stored in pageState.
     */
    private List<MusicBaseFragment> fragments = new ArrayList<>();
    private Video video;
    private int duration;
    private int resType;
    private String currentTagName;
    private int switchSource; // 0:scroll to switch, 1:tab click to switch
    private int pageState; // 0:online, 1:recommend, 2:recent used, 3:music category
    private VolumeController keyHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_music);
        keyHandler = new VolumeController(this);
        initViews();
        bindListeners();
        initData();
    }

    private void initViews() {
        backImage = (ImageView) findViewById(R.id.record_music_back_img);
        moreImage = (ImageView) findViewById(R.id.record_music_more_img);
        slidingTab = (Tab) findViewById(R.id.record_music_sliding_tab);
        viewPager = (ViewPager) findViewById(R.id.record_music_viewpager);
        fragmentContainer = (FrameLayout) findViewById(R.id.fragment_container);
        // An empty listener still makes the container clickable, so taps on it are consumed rather
        // than passed to the views behind it.
        fragmentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    private void bindListeners() {
        backImage.setOnClickListener(clickListener);
        moreImage.setOnClickListener(clickListener);
        slidingTab.setTabSelectListener(tabSelectListener);
        slidingTab.setTabClickListener(tabClickListener);
    }

    private void initData() {
        // The intent must carry key_video, because resType is read from it right away.
        video = getIntent().getParcelableExtra("key_video");
        // Defaults to 10,000 ms when the extra is missing; the long is narrowed to int.
        duration = (int) getIntent().getLongExtra("key_duration", 10 * 1000L);
        resType = video.getResType();
        musicFragment = OnlineMusicFragment.newInstance(duration, video);
        localFragment = LocalMusicFragment.newInstance(duration, video);
        usedFragment = UsedMusicFragment.newInstance(duration, video);
        fragments.add(musicFragment);
        fragments.add(localFragment);
        fragments.add(usedFragment);
        pagerAdapter = new MusicPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 2 keeps all three pages alive, so the pausePlayback calls in onTabSelected
        // always reach fragments that exist.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(0);
        // Runs after the adapter is set, so the tab can bind to a pager that already has its
        // pages.
        slidingTab.findViewPagerInActivity();
    }

    /**
     * Ends the online-music session even if another pager page was showing. It then adds a
     * MusicTagFragment under the tag's name, both as its fragment tag and as its back stack entry,
     * and opens a category session. A null tag does nothing.
     */
    public void showTagFragment(BgMusicTag tag) {
        if (tag != null) {
            pageState = 3; // category
            RecordAnalytics.reportMusicEnd(resType);
            fragmentContainer.removeAllViews();
            fragmentContainer.setVisibility(View.VISIBLE);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            MusicTagFragment tagFragment = MusicTagFragment.newInstance(duration, tag.id, tag.newName, video);
            currentTagName = tag.newName;
            transaction.add(R.id.fragment_container, tagFragment, currentTagName);
            transaction.addToBackStack(currentTagName);
            transaction.show(tagFragment);
            transaction.commit();
            RecordAnalytics.reportMusicTypeStart(currentTagName, resType);
        }
    }

    /**
     * Reverses showTagFragment. It looks the fragment up by currentTagName, so it needs a category
     * page to be open. It hides the container, ends the category session and starts the online
     * one, because pageState goes back to 0.
     */
    public void hideTagFragment() {
        pageState = 0;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.remove(getSupportFragmentManager().findFragmentByTag(currentTagName));
        transaction.commit();
        fragmentContainer.removeAllViews();
        fragmentContainer.setVisibility(View.GONE);
        RecordAnalytics.reportMusicTypeEnd(currentTagName, resType);
        RecordAnalytics.reportMusicStart(resType);
        // Calls the online fragment's onResume directly, since removing the overlay does not
        // trigger that lifecycle call.
        musicFragment.onResume();
        // Clearing the name stops onBackPressed from trying to hide the page a second time.
        currentTagName = null;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            if (viewId == R.id.record_music_back_img) {
                finish();
            } else if (viewId == R.id.record_music_more_img) {
                ReportTipsUtils.showReportDialog(VideoMusicActivity.this, null);
            }
        }
    };

    /**
     * Sets switchSource to 1 so that the onTabSelected which follows reports the switch as a
     * button press instead of a slide. Tapping the tab that is already showing asks that page to
     * refresh or scroll to top.
     */
    private Tab.OnTabClickListener tabClickListener = new Tab.OnTabClickListener() {
        @Override
        public void onTabClick(int position) {
            switchSource = 1;
            RecordAnalytics.reportTabSelect(resType, "button");
            if (viewPager.getCurrentItem() == position) {
                pagerAdapter.getFragment(position).refreshOrScrollToTop();
            }
        }
    };

    /**
     * Ends the session for the old pageState, then starts the one for the new position and pauses
     * the other two pages. Example: moving from online (0) to local (1) calls reportMusicEnd,
     * pauses the online and used pages, calls reportLocalMusicStart and stores 1. A pageState of 3
     * ends no session here.
     */
    private Tab.OnTabSelectedListener tabSelectListener = new Tab.OnTabSelectedListener() {
        @Override
        public void onTabSelected(int position) {
            if (switchSource != 1) {

                RecordAnalytics.reportTabSelect(resType, "slide");
            }
            // Reset after every selection, so a later swipe is again reported as a slide.
            switchSource = 0;
            if (pageState == 0) {
                RecordAnalytics.reportMusicEnd(resType);
            } else if (pageState == 1) {
                RecordAnalytics.reportLocalMusicEnd(resType);
            } else if (pageState == 2) {
                RecordAnalytics.reportUsedMusicEnd(resType);
            }

            pageState = position;
            if (position == 0) {
                localFragment.pausePlayback();
                usedFragment.pausePlayback();
                RecordAnalytics.reportMusicStart(resType);
            } else if (position == 1) {
                musicFragment.pausePlayback();
                usedFragment.pausePlayback();
                RecordAnalytics.reportLocalMusicStart(resType);
            } else if (position == 2) {
                musicFragment.pausePlayback();
                localFragment.pausePlayback();
                RecordAnalytics.reportUsedMusicStart(resType);
            }
        }
    };

    /**
     * Paired with onPause: each reopens or closes the session for the same pageState, so session
     * starts and ends stay balanced across backgrounding.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (pageState == 0) {
            RecordAnalytics.reportMusicStart(resType);
        } else if (pageState == 1) {
            RecordAnalytics.reportLocalMusicStart(resType);
        } else if (pageState == 2) {
            RecordAnalytics.reportUsedMusicStart(resType);
        } else if (pageState == 3) {
            RecordAnalytics.reportMusicTypeStart(currentTagName, resType); // 音乐分类
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (pageState == 0) {
            RecordAnalytics.reportMusicEnd(resType);
        } else if (pageState == 1) {
            RecordAnalytics.reportLocalMusicEnd(resType);
        } else if (pageState == 2) {
            RecordAnalytics.reportUsedMusicEnd(resType);
        } else if (pageState == 3) {
            RecordAnalytics.reportMusicTypeEnd(currentTagName, resType); // 音乐分类
        }
    }

    /**
     * Closes an open category page first, including its analytics, then still lets the default
     * back handling run.
     */
    @Override
    public void onBackPressed() {
        if (currentTagName != null) {
            hideTagFragment();
        }
        super.onBackPressed();
    }

    public void resetToFirstPage() {
        if (viewPager != null) {
            viewPager.setCurrentItem(0);
        }
    }

    /**
     * The volume controller gets the key first; the default handling runs only if the controller
     * does not consume it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return keyHandler.handleKeyEvent(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
