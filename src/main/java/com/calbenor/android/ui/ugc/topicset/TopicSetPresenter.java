/*
 * Presents a topic-set screen: a collapsing header with cover, title and singer, a two-tab pager
 * of video lists, a record button, and playback of the topic's audio. The owning TopicSetActivity
 * builds this presenter, feeds it data through updateTopicSet, refreshTopicSet and setMediaInfo,
 * and forwards onPause and onDestroy. A new topic id rebinds the header, rebuilds both fragments
 * and, after a short delay, starts a media download. Playback state lives in mIsPlaying,
 * mIsPrepared and mDownloadState, which the download callbacks, the MediaPlayer listeners and the
 * play button all read and write.
 */
package com.calbenor.android.ui.ugc.topicset;

import android.media.MediaPlayer;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ali.android.record.bean.ToRecordExtra;
import com.ali.android.record.utils.RecordNav;
import com.calbenor.android.R;
import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.android.manager.share.ShareLauncher;
import com.calbenor.android.ui.ugc.UgcVideoHelper;
import com.calbenor.android.ui.ugc.topic.animation.ViewTransitionAnimator;
import com.calbenor.android.ui.ugc.topicset.adapter.TopicSetPagerAdapter;
import com.calbenor.android.ui.ugc.topicset.bean.TopicSetInfo;
import com.calbenor.android.ui.ugc.topicset.fragment.BaseTopicSetFragment;
import com.calbenor.android.ui.ugc.topicset.fragment.HotTopicSetFragment;
import com.calbenor.android.ui.ugc.topicset.fragment.NewTopicSetFragment;
import com.calbenor.android.ui.ugc.topicset.helper.TopicMusicDownloader;
import com.calbenor.android.ui.ugc.topicset.helper.TopicSetHolder;
import com.calbenor.android.ui.ugc.topicset.helper.TopicSetTracker;
import com.calbenor.android.ui.ugc.topicset.util.TopicMediaHelper;
import com.calbenor.android.ui.ugc.userinfo.tab.LoadStateFragment;
import com.calbenor.android.ui.widgets.navigation.BottomNavigationLayout;
import com.calbenor.android.ui.widgets.navigation.OnTabSelectListener;
import com.calbenor.android.ui.widgets.navigation.TabItem;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.model.play.MGMediaInfo;
import com.calbenor.base.util.FileUtils;
import com.calbenor.base.util.MusicDownloadUtil;
import com.calbenor.base.util.ReportTipsUtils;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.ToastUtils;
import com.calbenor.base.util.image.ImageBinder;
import com.calbenor.base.util.image.ImageUrlBuilder;
import com.calbenor.base.util.log.Logger;
import com.calbenor.base.util.network.AesCipher;
import com.calbenor.base.util.network.NetworkUtils;
import com.calbenor.base.widget.loading.MageLoadingView;
import com.calbenor.base.widget.scrollable.ScrollableLayout;
import com.calbenor.base.widget.smartrefreshlayout.SmartRefreshLayout;
import com.calbenor.base.widget.swipeback.SwipeBackManager;
import com.calbenor.base.widget.swipeback.ViewPagerBinder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as click listener for the header and toolbar buttons, as the fragments' scroll-direction
 * listener (to slide the record button in and out), and as their loading callback (to toggle the
 * loading view).
 */
public class TopicSetPresenter implements View.OnClickListener, BaseTopicSetFragment.ScrollDirectionListener,
        LoadStateFragment.LoadingCallback {

    private static final String TAG = "TopicSetPresenter";

    // Top header views
    private View mTopHeaderBg;
    /**
     * Made clickable only once the page has scrolled past half the fade threshold; see the scroll
     * listener in initAction.
     */
    private View mTopHeader;
    private ImageView mBackView;
    private TextView mTopTitleView;

    // Scrollable header views
    private ScrollableLayout mScrollableLayout;
    private RelativeLayout mHeaderLayout;
    private ImageView mHeaderBg;
    private ImageView mCoverBg;
    private ImageView mCoverImage;
    private ImageView mPlayBtn;
    private ImageView mMusicTag;
    private MageLoadingView mPlayProgress;
    private TextView mTitleView;
    private View mSingerLayout;
    private TextView mSingerView;
    private ImageView mNomusicianIcon;
    private ImageView mMusicianMore;
    private TextView mCountView;
    private FrameLayout mAlbumLayout;

    // Fixed views below scrollable header
    private SmartRefreshLayout mRefreshLayout;
    private BottomNavigationLayout tabLayout;
    private ViewPager mViewPager;
    private TextView mJoinView;
    private ImageView mMoreView;
    private ImageView mShareView;
    private MageLoadingView mLoadingView;
    private View mRecordBtn;

    // Information
    private TopicSetInfo mTopicSetInfo;
    private String mSource;
    private MGMediaInfo mediaInfo;

    // fragment controller
    private List<BaseTopicSetFragment> mFragments = new ArrayList<>();
    /**
     * Index of the selected pager page, kept in onPageSelected so loadFragments can reopen the
     * same tab after rebuilding the fragments.
     */
    private int mCurrentPageType = 0;
    /**
     * Tracks whether the record button is currently shown; it starts from the button's visibility
     * and lets onScrollDirection skip repeated show or hide requests.
     */
    private boolean mIsRecordBtnShow;

    private TopicMusicDownloader downloader;

    private TopicSetActivity mActivity;
    private ReloadListener mCallback;
    private MediaPlayer mPlayer = new MediaPlayer();
    /**
     * Set by the prepared listener and cleared on destroy; startPlayback starts the player only
     * when this is true, and otherwise shows the progress spinner and waits.
     */
    private boolean mIsPrepared;

    /**
     * Animates the record button in and out in onScrollDirection.
     */
    private ViewTransitionAnimator topicAdapter;

    // Play or not
    private boolean mIsPlaying;

    // 0: not started, 1: downloaded, 2: failed, 3: downloading
    private int mDownloadState;

    /**
     * Checked after each download finishes to start recording once; nothing in this class sets it
     * to true.
     */
    private boolean mPendingPlay = false;

    /**
     * The callback must be the TopicSetActivity itself, because it is cast and used for view
     * lookup and fragment management. initView has to run before initAction and initTab, because
     * both attach listeners to the views it finds.
     */
    TopicSetPresenter(ReloadListener callback) {
        mCallback = callback;
        mActivity = (TopicSetActivity) callback;
        downloader = new TopicMusicDownloader();

        initView();
        initAction();
        initTab();
    }

    private void initView() {
        mTopHeaderBg = mActivity.findViewById(R.id.topic_set_top_title_bg);
        mTopHeader = mActivity.findViewById(R.id.topic_set_top_title_header);
        mBackView = (ImageView) mActivity.findViewById(R.id.topic_set_back);
        mMoreView = (ImageView) mActivity.findViewById(R.id.topic_set_more);
        mShareView = (ImageView) mActivity.findViewById(R.id.topic_set_share);
        mTopTitleView = (TextView) mActivity.findViewById(R.id.topic_set_title);
        mScrollableLayout = (ScrollableLayout) mActivity.findViewById(R.id.sl_root);
        mScrollableLayout.setMinusHeight(mActivity.getResources().getDimensionPixelSize(R.dimen.header_height));
        mHeaderLayout = (RelativeLayout) mActivity.findViewById(R.id.topic_set_header);
        mAlbumLayout = (FrameLayout) mActivity.findViewById(R.id.topic_set_header_album_layout);
        mHeaderBg = (ImageView) mActivity.findViewById(R.id.topic_set_header_bg);
        mCoverImage = (ImageView) mActivity.findViewById(R.id.topic_set_header_album);
        mCoverBg = (ImageView) mActivity.findViewById(R.id.ugc_music_item_img_cover);
        mPlayBtn = (ImageView) mActivity.findViewById(R.id.topic_set_header_play);
        mMusicTag = (ImageView) mActivity.findViewById(R.id.topic_set_header_music_tag);
        mPlayProgress = (MageLoadingView) mActivity.findViewById(R.id.topic_set_header_progress);
        mTitleView = (TextView) mActivity.findViewById(R.id.topic_set_header_name);
        mTitleView.setMovementMethod(LinkMovementMethod.getInstance());
        mSingerLayout = mActivity.findViewById(R.id.topic_set_header_singer_container);
        mSingerView = (TextView) mActivity.findViewById(R.id.topic_set_header_singer);
        mNomusicianIcon = (ImageView) mActivity.findViewById(R.id.topic_set_header_musician_icon);
        mMusicianMore = (ImageView) mActivity.findViewById(R.id.topic_set_header_musician_more);
        mCountView = (TextView) mActivity.findViewById(R.id.topic_set_header_count);
        mRefreshLayout = (SmartRefreshLayout) mActivity.findViewById(R.id.topic_set_refresh_layout);
        tabLayout = (BottomNavigationLayout) mActivity.findViewById(R.id.sl_tabs);
        mViewPager = (ViewPager) mActivity.findViewById(R.id.sl_vp);
        mJoinView = (TextView) mActivity.findViewById(R.id.join_text);
        mLoadingView = (MageLoadingView) mActivity.findViewById(R.id.loading_lottie);
        mRecordBtn = mActivity.findViewById(R.id.topic_set_record);
        // The record button is shown only when UgcVideoHelper.isCacheSupported() is true, and
        // onScrollDirection checks the same condition so the button never animates in when
        // unsupported.
        mRecordBtn.setVisibility(UgcVideoHelper.isCacheSupported() ? View.VISIBLE : View.GONE);
        mIsRecordBtnShow = mRecordBtn.getVisibility() == View.VISIBLE;
        topicAdapter = new ViewTransitionAnimator();
    }

    private void initAction() {
        mBackView.setOnClickListener(this);
        mMoreView.setOnClickListener(this);
        mShareView.setOnClickListener(this);
        mPlayBtn.setOnClickListener(this);
        mRecordBtn.setOnClickListener(this);
        mSingerLayout.setOnClickListener(this);

        // Pager and tab bar stay in sync in both directions: a page change selects the tab here,
        // and initTab makes a tab tap move the pager.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                tabLayout.setCurrentItem(position);
                // Points the scrollable layout at the newly visible fragment, and pull-to-refresh
                // is enabled only while the header is fully expanded.
                mScrollableLayout.getHelper().setCurrentScrollable(mFragments.get(position));
                mRefreshLayout.setEnableRefresh(mScrollableLayout.isScrolledToTop());
                mCurrentPageType = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });

        // Fades in the top bar over the first 100dp of scrolling. For example, at density 3 the
        // threshold is 300px; at current = 150 the alpha is 0.5, so the black icons are used
        // (alpha above 0.3). The header is still not clickable, because 150 is not greater than
        // 300 / 2.
        mScrollableLayout.setOnScrollListener((current, max) -> {
            int threshold = ScreenUtils.dpToPx(100);
            mTopHeaderBg.setAlpha(current * 1.0f / threshold);
            mTopTitleView.setAlpha(current * 1.0f / threshold);
            mBackView.setImageResource(mTopHeaderBg.getAlpha() > 0.3f ? R.drawable.detail_ic_back_black : R.drawable.detail_ic_back);
            mMoreView.setImageResource(mTopHeaderBg.getAlpha() > 0.3f ? R.drawable.detail_ic_more_vertical_black : R.drawable.detail_ic_more_vertical);
            mShareView.setImageResource(mTopHeaderBg.getAlpha() > 0.3f ? R.drawable.detail_ic_share_black : R.drawable.detail_ic_share_white);

            mRefreshLayout.setEnableRefresh(mScrollableLayout.isScrolledToTop());
            mTopHeader.setClickable(current > threshold / 2);
        });

        // Pull-to-refresh pauses audio, asks the activity to reload the topic, and makes each
        // fragment request its first page again. Without a network, it ends the refresh right away
        // and shows an error toast. The activity's answer arrives through refreshTopicSet or
        // finishRefresh, which end the spinner.
        mRefreshLayout.setOnRetryListener(retryCount -> {
            if (NetworkUtils.isNetworkAvailable()) {
                if (mTopicSetInfo != null) {
                    pausePlayback();
                    mCallback.reload();
                    for (BaseTopicSetFragment fragment : mFragments) {
                        fragment.requestPage(true, "topic_refresh");
                    }
                }
            } else {
                mRefreshLayout.finishRefresh();
                ToastUtils.showToastRes(R.string.g_network_error);
            }
        });

        // A swipe-back exit is reported as "slide", while the back button reports "button" in
        // onClick.
        SwipeBackManager.getInstance().getSwipeBackLayout(mActivity).setSlideCallback(exitType -> {
            TopicSetTracker.reportExit(mTopicSetInfo, "slide");
        });
        // Binds swipe-back to the pager, presumably so that horizontal page swipes and the
        // swipe-back gesture do not both respond.
        new ViewPagerBinder(SwipeBackManager.getInstance().getSwipeBackLayout(mActivity), mViewPager).bind();

        // After the first layout pass, sizes the blurred header background to the measured header
        // height. The listener removes itself, so this runs once instead of on every layout.
        mHeaderLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                FrameLayout.LayoutParams layoutparams = (FrameLayout.LayoutParams) mHeaderBg.getLayoutParams();

                if (layoutparams != null) {
                    layoutparams.height = mHeaderLayout.getHeight();
                    mHeaderBg.setLayoutParams(layoutparams);
                }

                mHeaderLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

    }

    private void initTab() {
        TabItem hotTabItem = new TabItem.TabItemBuilder(mActivity)
                .setTitleResId(R.string.topic_hot)
                .setImageResId(R.drawable.topic_set_tab_hot_selector)
                .setTextColorResId(R.color.tab_ugc_author_text_color_selector)
                .setDividerVisible(false)
                .build();
        TabItem latestTabItem = new TabItem.TabItemBuilder(mActivity)
                .setTitleResId(R.string.topic_new)
                .setImageResId(R.drawable.topic_set_tab_new_selector)
                .setTextColorResId(R.color.tab_ugc_author_text_color_selector)
                .setDividerVisible(true)
                .build();

        // Builds the tab bar with the hot tab at index 0 and the latest tab at index 1, matching
        // the fragment order in loadFragments. A tab tap scrolls the pager with animation.
        tabLayout.builder()
                .addTab(hotTabItem)
                .addTab(latestTabItem)
                .setOnTabSelectListener((OnTabSelectListener) (position, data) -> mViewPager.setCurrentItem(position, true))
                .setCurrentIndex(0).build();
    }

    /**
     * The header is rebound on every call, but scroll reset, fragment rebuild and media download
     * happen only when the topic id changes or either info is null. A null topic loads fragments
     * with id "" and type 1. The download is posted 500 ms later on the main thread and resets
     * mDownloadState to 0 first.
     */
    public void updateTopicSet(final TopicSetInfo topicSetInfo, String source) {
        mSource = source;
        bindHeader(topicSetInfo);
        if (mTopicSetInfo == null || topicSetInfo == null || !topicSetInfo.id.equals(mTopicSetInfo.id)) {
            mScrollableLayout.scrollTo(0, 0);
            mTopicSetInfo = topicSetInfo;
            reportTopicShow();
            // Forces the record button back into view for a new topic, since the previous topic's
            // scrolling may have hidden it.
            onScrollDirection(true);
            loadFragments(mTopicSetInfo == null ? "" : mTopicSetInfo.id,
                    mTopicSetInfo == null ? 1 : mTopicSetInfo.topicType);

            mDownloadState = 0;
            if (TopicMediaHelper.isStandardTopic(mTopicSetInfo)) {
                AppContext.postToMainDelayed(() -> {
                    downloadMedia();
                }, 500);
            }
        }
    }

    private void bindHeader(TopicSetInfo topicSetInfo) {
        if (topicSetInfo != null) {

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ScreenUtils.dpToPx(73), ScreenUtils.dpToPx(72));
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

            bindCreationState(topicSetInfo);

            if (topicSetInfo.topicType == 4) {
                mMoreView.setVisibility(View.VISIBLE);
                mTopTitleView.setText(topicSetInfo.title);
                mTitleView.setText(topicSetInfo.title);
                mSingerView.setText(topicSetInfo.singer);
                mSingerView.setVisibility(View.VISIBLE);
                mCoverBg.setVisibility(View.VISIBLE);
                mPlayBtn.setVisibility(View.VISIBLE);
                mCoverImage.setBackground(null);
                mCoverImage.setPadding(0, 0, 0, 0);
                mAlbumLayout.setLayoutParams(layoutParams);
                mJoinView.setText(R.string.topic_join);
            } else if (topicSetInfo.topicType == 6) {
                mMoreView.setVisibility(View.GONE);
                mTopTitleView.setText(topicSetInfo.title);
                mTitleView.setText(topicSetInfo.title);
                mSingerView.setVisibility(View.GONE);
                mCoverBg.setVisibility(View.GONE);
                mPlayBtn.setVisibility(View.GONE);
                mCoverImage.setBackgroundResource(R.drawable.bg_60_black_radius_4_shape);
                int padding = ScreenUtils.dpToPx(6);
                mCoverImage.setPadding(padding, padding, padding, padding);
                mAlbumLayout.setLayoutParams(layoutParams);
                mJoinView.setText(R.string.topic_join);
            } else if (topicSetInfo.topicType == 5) {
                mMoreView.setVisibility(View.GONE);
                // The top bar gets the plain-string copy, while the header title keeps the spans
                // so the singer name stays clickable through the LinkMovementMethod set in
                // initView.
                mTopTitleView.setText(buildSingerLink(topicSetInfo, R.string.duet_with).toString());
                mTitleView.setText(buildSingerLink(topicSetInfo, R.string.duet_with));
                mSingerView.setVisibility(View.GONE);
                mCoverBg.setVisibility(View.GONE);
                mPlayBtn.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams coverLayout = new RelativeLayout.LayoutParams(
                        ScreenUtils.dpToPx(73), ScreenUtils.dpToPx(96));
                coverLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
                mAlbumLayout.setLayoutParams(coverLayout);
                int padding = ScreenUtils.dpToPx(2);
                mCoverImage.setBackgroundResource(R.drawable.bg_transparent_stroke_2_shape);
                mCoverImage.setPadding(padding, padding, padding, padding);
                mJoinView.setText(R.string.video_detail_more_duet);
            } else {
                mMoreView.setVisibility(View.VISIBLE);
                mTopTitleView.setText(buildSingerLink(topicSetInfo, R.string.origin_sound_topic).toString());
                mTitleView.setText(buildSingerLink(topicSetInfo, R.string.origin_sound_topic));
                mSingerView.setVisibility(View.GONE);
                mCoverBg.setVisibility(View.VISIBLE);
                mPlayBtn.setVisibility(View.VISIBLE);
                mCoverImage.setBackground(null);
                mCoverImage.setPadding(0, 0, 0, 0);
                mAlbumLayout.setLayoutParams(layoutParams);
                mJoinView.setText(R.string.topic_join);
            }

            // The plural string is chosen by videoNum, which is also passed as the format
            // argument.
            mCountView.setText(mActivity.getResources().getQuantityString(R.plurals.videos,
                    topicSetInfo.videoNum, topicSetInfo.videoNum));

            // The cover is requested at one third of the screen width with a 1:1 ratio, so a
            // 1080px-wide screen asks for a 360px square. The same URL fills the header
            // background, except for type 6, which uses a fixed drawable.
            int size = ScreenUtils.getScreenWidth() / 3;
            String coverUrl = ImageUrlBuilder.buildRatioUrl(topicSetInfo.poster, size, 1f);
            ImageBinder.bindUrl(mCoverImage, coverUrl);
            if (topicSetInfo.topicType == 6) {
                mHeaderBg.setBackgroundResource(R.drawable.topic_set_magic_bg);
            } else {
                ImageBinder.bindUrl(mHeaderBg, coverUrl);
            }

        }
    }

    /**
     * Any positive creationType shows the music tag and musician icons and uses color C7 for the
     * singer text. Only values 1 and 2 pick a tag image; any other positive value keeps whatever
     * image the tag already had.
     */
    private void bindCreationState(TopicSetInfo topicSetInfo) {
        mMusicTag.setVisibility(topicSetInfo.creationType > 0 ? View.VISIBLE : View.GONE);
        mNomusicianIcon.setVisibility(topicSetInfo.creationType > 0 ? View.VISIBLE : View.GONE);
        mMusicianMore.setVisibility(topicSetInfo.creationType > 0 ? View.VISIBLE : View.GONE);
        mSingerView.setTextColor(mActivity.getResources().getColor(
                topicSetInfo.creationType > 0 ? R.color.C7 : R.color.C52));

        // Music 标签.
        if (topicSetInfo.creationType == 1) {
            mMusicTag.setImageResource(R.drawable.topicset_original_tag);
        } else if (topicSetInfo.creationType == 2) {
            mMusicTag.setImageResource(R.drawable.topicset_cover_tag);
        }
    }

    /**
     * Formats the template with the singer name and makes "@" plus the name clickable. The span
     * starts at the first "@" in the formatted text and runs for name length + 1 characters, so
     * the template must place "@" directly before the name. An empty singer gives an empty string
     * with no span.
     */
    private SpannableString buildSingerLink(TopicSetInfo topicSetInfo, int resId) {
        if (TextUtils.isEmpty(topicSetInfo.singer)) {
            return new SpannableString("");
        }
        String template = this.mActivity.getResources().getString(resId);
        String fullSinger = String.format(template, topicSetInfo.singer);
        SpannableString singerSpan = new SpannableString(fullSinger);
        ClickableSpan clickSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // A userId of "0" opens no profile; the same check guards the singer container in
                // onClick.
                if (!"0".equals(topicSetInfo.userId)) {
                    NavigationUtils.openUserInfoById(mActivity,
                            topicSetInfo.userId, "MUSIC_TOPIC");
                    TopicSetTracker.reportNameClick(topicSetInfo);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Overrides the default link styling so only the color changes; the text is not
                // underlined.
                ds.setColor(mActivity.getResources().getColor(R.color.C7));
            }
        };
        int start = fullSinger.indexOf("@");
        singerSpan.setSpan(clickSpan, start, start + topicSetInfo.singer.length() + 1,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return singerSpan;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topic_set_back:
                mActivity.finish();
                TopicSetTracker.reportExit(mTopicSetInfo, "button");
                break;
            case R.id.topic_set_header_play:
                togglePlay();
                break;
            case R.id.topic_set_header_singer_container:
                if (mTopicSetInfo != null && !"0".equals(mTopicSetInfo.userId)) {
                    NavigationUtils.openUserInfoById(mActivity, mTopicSetInfo.userId,
                            "MUSIC_TOPIC");
                }
                break;
            // Opens the report dialog with the topic's id, title and type name; nothing happens
            // before the topic is loaded.
            case R.id.topic_set_more:
                if (mTopicSetInfo == null) {
                    break;
                }
                ReportTipsUtils.ReportTipsLogInfo reportTipsLogInfo = ReportTipsUtils.ReportTipsLogInfo.builder()
                        .musicId(mTopicSetInfo.id)
                        .musicTitle(mTopicSetInfo.title)
                        .musicType(TopicSetTracker.getMusicTypeName(mTopicSetInfo.topicType))
                        .build();
                ReportTipsUtils.showReportDialog(mActivity, reportTipsLogInfo);
                break;
            case R.id.topic_set_record:
                TopicSetTracker.reportRecordClick(mTopicSetInfo);
                startRecord();
                break;
            case R.id.topic_set_share:
                if (null != mTopicSetInfo) {
                    ShareLauncher.shareTopicSet(mActivity, mTopicSetInfo);
                    TopicSetTracker.reportActiveShare(mTopicSetInfo);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Always creates fresh hot and new fragments, registers this presenter as their loading
     * callback, and replaces the pager adapter. An offscreen limit of 2 keeps both pages alive.
     * Selecting mCurrentPageType restores the last tab. Any exception from adapter setup is only
     * printed, leaving the pager as it was.
     */
    private void loadFragments(String topicId, int topicType) {
        FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
        mFragments.clear();
        mFragments.add(HotTopicSetFragment.newInstance(topicId, "vd_music_tag",
                topicType, mSource, this));
        mFragments.add(NewTopicSetFragment.newInstance(topicId, "vd_music_tag",
                topicType, mSource, this));
        for (BaseTopicSetFragment fragment : mFragments) {
            fragment.setCallback((LoadStateFragment.LoadingCallback) this);
        }
        mViewPager.setOffscreenPageLimit(2);
        TopicSetPagerAdapter adapter = new TopicSetPagerAdapter(fragmentManager, mFragments);
        try {
            mViewPager.setAdapter(adapter);
            mViewPager.setCurrentItem(mCurrentPageType);
            mScrollableLayout.getHelper().setCurrentScrollable(mFragments.get(mCurrentPageType));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the shared player, loads the file synchronously, then attaches the listeners. When
     * playback completes, the UI returns to the play state through pausePlayback. The error
     * listener returns false, so Android's MediaPlayer also calls the completion listener after an
     * error. Any failure, such as a missing file, is only logged.
     */
    private void preparePlayer(String musicPath) {
        try {
            if (mPlayer != null) {
                mPlayer.reset();
                mPlayer.setDataSource(musicPath);
                mPlayer.prepare();
                mPlayer.setOnPreparedListener(mediaPlayer -> {
                    mIsPrepared = true;
                    Logger.debug(TAG, "onPrepared");
                    // Starts audio when the user pressed play before the file was ready; in that
                    // case startPlayback had only shown the spinner.
                    if (mIsPlaying) {
                        startPlayback();
                    }
                });
                mPlayer.setOnCompletionListener(mediaPlayer -> {
                    pausePlayback();
                });
                mPlayer.setOnErrorListener((mediaPlayer, what, extra) -> {
                    Logger.debug(TAG, "onError:" + what + "," + extra);
                    return false;
                });
            }
        } catch (Exception e) {
            Logger.debug(TAG, "IOException:" + e.toString());
        }
    }

    /**
     * Decides whether recording may start. For a deleted topic, types 6 and 4 do nothing silently
     * and other types show a toast. Type 5 shows a toast when recording is not allowed. Otherwise
     * navigation needs a non-empty id and builds the record target from the topic plus mediaInfo,
     * which stays null until setMediaInfo is called.
     */
    private void startRecord() {
        if (mTopicSetInfo == null) {
            return;
        }
        if (mTopicSetInfo.isDeleted) {
            if (mTopicSetInfo.topicType == 6 || mTopicSetInfo.topicType == 4) {
                // do nothing.
            } else {
                ToastUtils.showToastRes(R.string.topic_set_video_deleted);
            }
        } else if (!mTopicSetInfo.allowRecord && mTopicSetInfo.topicType == 5) {
            ToastUtils.showToastRes(R.string.duet_not_allowed);
        } else if (!TextUtils.isEmpty(mTopicSetInfo.id)) {
            ToRecordExtra extra = ToRecordExtra.builder().video(TopicMediaHelper.buildVideo(mTopicSetInfo, mediaInfo)).build();
            RecordNav.navigateToRecord(mActivity, extra);
        }
    }

    /**
     * Type 5 never plays audio here; it opens the video detail page for mediaInfo instead. For
     * other types the button toggles playback. A download that failed before (state 2) is retried
     * after startPlayback has shown the spinner, so the retry's progress has a visible target.
     * mTopicSetInfo must already be set.
     */
    private void togglePlay() {
        Log.d(TAG, "mDownloadState:" + mDownloadState);
        if (mTopicSetInfo.topicType == 5) {
            if (mTopicSetInfo.isDeleted) {
                ToastUtils.showToastRes(R.string.topic_set_video_deleted);
            } else if (mediaInfo != null) {
                NavigationUtils.openVideoDetailByMedia(mActivity, mediaInfo, null);
            }
        } else {
            if (!mIsPlaying) {
                startPlayback();
                if (mDownloadState == 2) {
                    downloadMedia();
                }
                TopicSetTracker.reportPlayClick(mTopicSetInfo);
            } else {
                pausePlayback();
            }
        }
    }

    /**
     * Always marks playback as wanted and shows the pause icon. A prepared player restarts from
     * position 0 if it is not already running, so pausing at 20s and pressing play starts the
     * audio over. An unprepared player shows the spinner while the network is up; offline it
     * reverts to paused and shows a toast.
     */
    private void startPlayback() {
        mIsPlaying = true;
        mPlayBtn.setImageResource(R.drawable.topic_set_pause);
        if (mIsPrepared) {
            mPlayProgress.setVisibility(View.GONE);
            mPlayBtn.setVisibility(View.VISIBLE);
            if (!mPlayer.isPlaying()) {
                mPlayer.seekTo(0);
                mPlayer.start();
            }
        } else if (NetworkUtils.isNetworkAvailable()) {
            mPlayProgress.setVisibility(View.VISIBLE);
            mPlayBtn.setVisibility(View.GONE);
        } else {
            pausePlayback();
            ToastUtils.showToastRes(R.string.g_network_error);
        }
    }

    /**
     * Does nothing unless playback was wanted, so repeated calls from onPause, refresh, completion
     * and download errors are harmless. It restores the play icon and hides the spinner.
     */
    private void pausePlayback() {
        if (mIsPlaying) {
            mIsPlaying = false;
            mPlayBtn.setImageResource(R.drawable.topic_set_play);
            mPlayBtn.setVisibility(View.VISIBLE);
            mPlayProgress.setVisibility(View.GONE);
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
            }
        }
    }

    /**
     * Needs a topic with a non-empty url, and type 4 also needs an md5. URLs starting with "http"
     * are used as is; any other value goes through AesCipher.decrypt first. Audio topics use
     * MusicDownloadUtil and then prepare the player. Other topics skip the download when
     * isMediaReady is true. Otherwise they delete the old target, mark state 3, and download
     * through TopicMusicDownloader. Failures delete the partial file and set state 2, which lets
     * togglePlay retry.
     */
    private void downloadMedia() {
        if (mTopicSetInfo == null || TextUtils.isEmpty(mTopicSetInfo.url)) {
            return;
        }
        if (mTopicSetInfo.topicType == 4 && TextUtils.isEmpty(mTopicSetInfo.md5)) {
            return;
        }

        final String mediaUrlOrImageFolder = TopicMediaHelper.buildMediaUrl(mTopicSetInfo);
        final String downloadUrl = mTopicSetInfo.url.startsWith("http") ? mTopicSetInfo.url : AesCipher.decrypt(mTopicSetInfo.url);
        if (TopicMediaHelper.isAudioTopic(mTopicSetInfo)) {
            MusicDownloadUtil.download(mTopicSetInfo.id, mTopicSetInfo.md5, downloadUrl,
                    new MusicDownloadUtil.DownloadCallback() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(
                                MusicDownloadUtil.MusicFiles musicFiles) {
                            mDownloadState = 1;
                            // The download callback may arrive off the main thread, so player
                            // preparation and all view updates are posted through runOnUiThread.
                            mActivity.runOnUiThread(() -> preparePlayer(musicFiles.getMusicFile()));
                            mActivity.runOnUiThread(() -> {
                                if (mPendingPlay) {
                                    startRecord();
                                    mPendingPlay = false;
                                }
                            });
                        }

                        @Override
                        public void onError(
                                MusicDownloadUtil.MusicFiles musicFiles, String error) {
                            mDownloadState = 2;
                            FileUtils.deleteFile(musicFiles.getFile());
                            mActivity.runOnUiThread(() -> {
                                // Drops a pending play request, because there is now no file to
                                // prepare.
                                if (mIsPlaying) {
                                    pausePlayback();
                                }
                            });
                            mActivity.runOnUiThread(() -> {
                                if (mPendingPlay) {
                                    startRecord();
                                    mPendingPlay = false;
                                }
                            });
                        }

                        @Override
                        public void onProgress(int progress) {
                            mActivity.runOnUiThread(() -> {
                                mPlayProgress.setCurProgress(progress);
                            });
                        }
                    });
        } else {

            if (isMediaReady()) {
                mDownloadState = 1;
                return;
            }

            // Removes any stale or partial file at the target before downloading again, so a later
            // exists() or md5 check does not accept an old file.
            FileUtils.deleteFile(mediaUrlOrImageFolder);
            mDownloadState = 3;

            if (mTopicSetInfo.topicType != 5) {
                downloader.downloadMusic(downloadUrl, mediaUrlOrImageFolder, mTopicSetInfo.md5,
                        new TopicMusicDownloader.DownloadCallback() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onFinish(boolean result, String msg) {
                                if (result) {
                                    mDownloadState = 1;
                                } else {
                                    mDownloadState = 2;
                                    FileUtils.deleteFile(mediaUrlOrImageFolder);
                                }

                                mActivity.runOnUiThread(() -> {
                                    if (mPendingPlay) {
                                        startRecord();
                                        mPendingPlay = false;
                                    }
                                });
                            }

                            @Override
                            public void onProgress(int progress) {
                                mActivity.runOnUiThread(() -> {
                                    mPlayProgress.setCurProgress(progress);
                                });
                            }
                        });
            }
        }
    }

    /**
     * Type 4 is ready only when the file's md5 matches the expected one. Types 5 and 6 always
     * count as ready, so downloadMedia skips them. Every other type only needs the file to exist.
     */
    private boolean isMediaReady() {
        File mediaFile = new File(TopicMediaHelper.buildMediaUrl(mTopicSetInfo));
        boolean isReady;

        if (mTopicSetInfo.topicType == 4) {
            isReady = !TextUtils.isEmpty(mTopicSetInfo.md5)
                    && FileUtils.md5(mediaFile).equals(mTopicSetInfo.md5);
        } else if (mTopicSetInfo.topicType == 6 || mTopicSetInfo.topicType == 5) {
            isReady = true;
        } else {
            isReady = mediaFile.exists();
        }

        return isReady;
    }

    /**
     * Slides the record button in or out as the fragments report the scroll direction. Repeated
     * requests for the current state, and all requests when the button is unsupported, are
     * ignored, so the animation never replays.
     */
    @Override
    public void onScrollDirection(boolean show) {
        if (mIsRecordBtnShow == show || !UgcVideoHelper.isCacheSupported()) {
            return;
        }

        mIsRecordBtnShow = show;
        if (show) {
            topicAdapter.show(mRecordBtn);
        } else {
            topicAdapter.hide(mRecordBtn);
        }
    }

    /**
     * Publishes the current topic to TopicSetHolder; onDestroy clears it.
     */
    private void reportTopicShow() {
        if (mTopicSetInfo != null) {
            TopicSetHolder.setCurrentTopicSet(mTopicSetInfo);
        }
    }

    public void onPause() {
        pausePlayback();
    }

    /**
     * Stops and releases the player and drops the reference, so the presenter cannot play audio
     * after this call.
     */
    public void onDestroy() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
            mIsPrepared = false;
        }
        TopicSetHolder.clearCurrentTopicSet();
    }

    /**
     * Applies data from the activity's reload. When the current topic had no url, the new info is
     * adopted first so downloadMedia can use the url that may now be present. In every case the
     * header is rebound, the topic is republished, and the pull-to-refresh spinner ends.
     * mTopicSetInfo must already be set.
     */
    public void refreshTopicSet(TopicSetInfo topicSetInfo) {

        if (TextUtils.isEmpty(mTopicSetInfo.url)) {
            mTopicSetInfo = topicSetInfo;
            if (TopicMediaHelper.isStandardTopic(topicSetInfo)) {
                downloadMedia();
            }
        }

        mTopicSetInfo = topicSetInfo;
        bindHeader(mTopicSetInfo);

        reportTopicShow();
        mRefreshLayout.finishRefresh();
    }

    public void finishRefresh() {
        mRefreshLayout.finishRefresh();
    }

    public void setMediaInfo(MGMediaInfo mgMediaInfo) {
        mediaInfo = mgMediaInfo;
    }

    /**
     * Implemented by TopicSetActivity, which the constructor casts the listener to.
     */
    interface ReloadListener {
        void reload();
    }

    /**
     * Shows the full-screen loading view while a fragment reports that it is loading.
     */
    @Override
    public void onLoadingChanged(boolean isLoading) {
        mLoadingView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }
}
