/*
 * Runs the topic detail screen on top of views already inflated in the host activity, which must
 * be a FragmentActivity implementing TopicPageActions. The constructor finds the views, builds the
 * tab strip and a matching list of page fragments, and wires listeners. The activity then pushes
 * topic data through bindTopicInfo, which can rebuild the tabs and start a rank request. Scrolling
 * fades and moves the header. Paging keeps the tab strip, the nested-scroll target and currentTab
 * in step. Clicks and pull-to-refresh are passed back to the activity through TopicPageActions.
 */
package com.calbenor.android.ui.ugc.topic;

import android.animation.Animator;
import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbenor.android.R;
import com.calbenor.android.api.GatewayApi;
import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.android.manager.share.ShareLauncher;
import com.calbenor.android.ui.listener.AnimationListener;
import com.calbenor.android.ui.ugc.UgcVideoHelper;
import com.calbenor.android.ui.ugc.topic.animation.ViewTransitionAnimator;
import com.calbenor.android.ui.ugc.topic.list.BaseTopicFragment;
import com.calbenor.android.ui.ugc.topic.list.HotTopicFragment;
import com.calbenor.android.ui.ugc.topic.list.NewTopicFragment;
import com.calbenor.android.ui.ugc.topic.list.RankTopicFragment;
import com.calbenor.android.ui.ugc.topicset.bean.TopicSetInfo;
import com.calbenor.android.ui.ugc.userinfo.tab.LoadStateFragment;
import com.calbenor.android.ui.widgets.navigation.BottomNavigationLayout;
import com.calbenor.android.ui.widgets.navigation.OnTabSelectListener;
import com.calbenor.android.ui.widgets.navigation.TabItem;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.basefragment.model.Entity;
import com.calbenor.base.basefragment.model.FeedResponse;
import com.calbenor.base.model.play.MGMediaInfo;
import com.calbenor.base.net.ResponseCallback;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.ToastUtils;
import com.calbenor.base.util.ViewUtils;
import com.calbenor.base.util.image.ImageBinder;
import com.calbenor.base.util.image.ImageUrlBuilder;
import com.calbenor.base.util.network.NetworkUtils;
import com.calbenor.base.widget.callback.BooleanCallback;
import com.calbenor.base.widget.loading.MageLoadingView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.calbenor.base.widget.scrollable.ScrollableLayout;
import com.calbenor.base.widget.smartrefreshlayout.SmartRefreshLayout;
import com.calbenor.base.widget.smartrefreshlayout.listener.OnRefreshListener;
import com.calbenor.base.widget.swipeback.SwipeBackManager;
import com.calbenor.base.widget.swipeback.ViewPagerBinder;

import java.util.ArrayList;
import java.util.List;

class TopicPageView implements View.OnClickListener, LoadStateFragment.LoadingCallback, BooleanCallback {
    private Activity activity;
    private SmartRefreshLayout refreshLayout;
    private ImageView backButton;
    private ImageView shareButton;
    private TextView titleView;
    private TextView usedText;
    private View titleBgView;
    private View crownView;
    private ImageView headerBgView;
    private RoundedImageView headerAvatar;
    private ImageView followIcon;
    private ImageView followedIcon;
    private TextView singerNameView;
    private View recordView;
    private ViewPager viewPager;
    private BottomNavigationLayout tabLayout;
    private ImageView favImage;
    private ScrollableLayout scrollLayout;
    private MageLoadingView loadingView;
    private TextView descView;
    private View bottomRankView;
    private ImageView rankAvatar;
    private TextView rankView;
    private TextView pointView;
    private TextView rankShareView;

    /**
     * Index of the selected page, shared by the pager, the tab strip and pageFragments. It is kept
     * across tab rebuilds so the same position is reselected.
     */
    private int currentTab = 0;

    private ViewTransitionAnimator crownAnimator;
    private TopicFavController favController;

    private TopicPageActions actionListener;
    private String source;
    private String topicType;
    private String topicId;
    /**
     * Distance in pixels the title moves down once the header has scrolled 100 dp. It stays 0
     * until bindTopicInfo's posted measurement runs.
     */
    private int titleOffset;
    /**
     * Tracks whether the record button is shown, so onResult animates only when that state
     * actually changes.
     */
    private boolean crownVisible;
    private FragmentManager fragmentManager;
    //latest tab list
    private List<TabItem> tabItems;
    //latest topic info
    private TopicSetInfo topicInfo;

    /**
     * Pages in the same order as tabItems, so a pager index, a tab index and an index here all
     * mean the same page. It is rebuilt in place by reloadTabFragments.
     */
    private List<BaseTopicFragment> pageFragments = new ArrayList<>();

    TopicPageView(Activity activity, String topicId, String source, String topicType) {
        this.activity = activity;
        this.topicId = topicId;
        this.source = source;
        this.topicType = topicType;
        // The cast fails at construction if the activity does not implement TopicPageActions, and
        // the next cast needs a FragmentActivity.
        this.actionListener = (TopicPageActions) activity;
        crownAnimator = new ViewTransitionAnimator();
        fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
        // Views must be found first, because initTabs uses the tab layout, pager and scroll
        // layout, and bindListeners attaches to all of them.
        initViews();
        initTabs();
        bindListeners();
    }

    private void initViews() {
        refreshLayout = activity.findViewById(R.id.topic_refresh_layout);
        backButton = activity.findViewById(R.id.topic_back);
        shareButton = activity.findViewById(R.id.header_share_img);
        titleView = activity.findViewById(R.id.topic_title);
        usedText = activity.findViewById(R.id.topic_used_text);
        titleBgView = activity.findViewById(R.id.topic_top_title_bg);
        scrollLayout = activity.findViewById(R.id.sl_root);
        // The header-height value given to setMinusHeight is the same dimension later used to
        // centre the title in titleOffset.
        scrollLayout.setMinusHeight(activity.getResources().getDimensionPixelSize(R.dimen.header_height));
        scrollLayout.scrollTo(0, 0);
        crownView = activity.findViewById(R.id.topic_crown);
        headerBgView = activity.findViewById(R.id.topic_header_bg);
        headerAvatar = activity.findViewById(R.id.topic_header_avatar);
        followIcon = activity.findViewById(R.id.topic_follow_icon);
        followedIcon = activity.findViewById(R.id.topic_followed_icon);
        // Widens the touch target of both small follow icons by 18 dp.
        ViewUtils.expandClickArea(followIcon, ScreenUtils.dpToPx(18.0F));
        ViewUtils.expandClickArea(followedIcon, ScreenUtils.dpToPx(18.0F));
        singerNameView = activity.findViewById(R.id.topic_set_header_name);
        recordView = activity.findViewById(R.id.topic_record);
        viewPager = activity.findViewById(R.id.sl_vp);
        tabLayout = activity.findViewById(R.id.sl_tabs);
        loadingView = activity.findViewById(R.id.loading_lottie);
        favImage = activity.findViewById(R.id.header_fav_img);
        descView = activity.findViewById(R.id.topic_desc);
        bottomRankView = activity.findViewById(R.id.topic_bottom_rank);
        rankAvatar = activity.findViewById(R.id.rank_avatar);
        rankView = activity.findViewById(R.id.rank);
        pointView = activity.findViewById(R.id.point);
        rankShareView = activity.findViewById(R.id.rank_share);
        favController = new TopicFavController(activity, favImage, topicId);

        new ViewPagerBinder(SwipeBackManager.getInstance().getSwipeBackLayout(activity), viewPager).bind();
    }

    /**
     * The tab set depends on isLeaderBoard, so it is called again from refreshTabsIfChanged once
     * topicInfo can change the answer. Each call replaces tabItems and all page fragments.
     */
    private void initTabs() {
        this.tabItems = new ArrayList<>();
        TabItem leaderBoard = new TabItem.TabItemBuilder(activity)
                .setTitleResId(R.string.topic_rank)
                .setImageResId(R.drawable.topic_set_tab_rank_selector)
                .setTextColorResId(R.color.tab_ugc_author_text_color_selector)
                .setDividerVisible(false)
                .setTag("rank")
                .build();
        TabItem hot = new TabItem.TabItemBuilder(activity)
                .setTitleResId(R.string.topic_hot)
                .setImageResId(R.drawable.topic_set_tab_hot_selector)
                .setTextColorResId(R.color.tab_ugc_author_text_color_selector)
                .setDividerVisible(true)
                .setTag("hot")
                .build();
        TabItem latest = new TabItem.TabItemBuilder(activity)
                .setTitleResId(R.string.topic_new)
                .setImageResId(R.drawable.topic_set_tab_new_selector)
                .setTextColorResId(R.color.tab_ugc_author_text_color_selector)
                .setDividerVisible(true)
                .setTag("new")
                .build();
        // With rank first, hot and new keep their dividers. When hot is the first tab its divider
        // is turned off instead.
        if (isLeaderBoard()) {
            tabItems.add(leaderBoard);
            tabItems.add(hot);
            tabItems.add(latest);
        } else {
            hot.setDividerVisibility(false);
            tabItems.add(hot);
            tabItems.add(latest);
        }
        tabLayout.builder()
                .setTabs(tabItems)
                .setOnTabSelectListener(new OnTabSelectListener() {
                    @Override
                    public void onTabSelect(int index, Object tag) {
                        // Only moves the pager; the pager's onPageSelected then updates currentTab
                        // and syncs the tab strip back.
                        viewPager.setCurrentItem(index, true);
                    }
                })
                .setCurrentIndex(0)
                .build();
        // The tags set above ("rank", "hot", "new") decide which fragment each tab gets.
        reloadTabFragments(topicId);

    }

    /**
     * bind topic info to view
     *
     * @param info {@link TopicSetInfo}
     */
    void bindTopicInfo(TopicSetInfo info) {
        // Must be stored before the next two calls, because isLeaderBoard reads topicInfo and so
        // decides both rank visibility and the tab count.
        this.topicInfo = info;
        updateRankVisibility();
        refreshTabsIfChanged(info);
        // Record stays hidden if caching is unsupported. Marking crownVisible here means a later
        // onResult(true) does nothing.
        boolean canRecord = UgcVideoHelper.isCacheSupported();
        if (canRecord) {
            recordView.setVisibility(View.VISIBLE);
            crownVisible = true;
        }
        titleView.setText(info.title);
        if (!TextUtils.isEmpty(info.brief)) {
            descView.setVisibility(View.VISIBLE);
            descView.setText(info.brief);
        } else {
            descView.setVisibility(View.GONE);
        }
        // getQuantityString picks the plural form from videoNum and also formats it into the text.
        usedText.setText(activity.getResources().getQuantityString(R.plurals.videos, info.videoNum, info.videoNum));
        singerNameView.setText("@" + info.singer);
        // Posted so it runs after layout, when the title's measured height is known. For example,
        // a 120 px header and a 40 px title give (120 − 40) >> 1 = 40, from which 11 dp is then
        // subtracted.
        titleView.post(() -> {
            int titleHeight = titleView.getMeasuredHeight();
            titleOffset = (activity.getResources().getDimensionPixelSize(R.dimen.header_height) - titleHeight) >> 1;
            titleOffset -= ScreenUtils.dpToPx(11.0F);
        });
        favController.setTopicSetInfo(info);
        updateFollowVisibility(info);

        // The cover is requested at a third of the screen width with a 1:1 ratio. The same URL
        // feeds both the avatar and the blurred-style background view.
        int size = ScreenUtils.getScreenWidth() / 3;
        String coverUrl = ImageUrlBuilder.buildRatioUrl(info.poster, size, 1.0f);
        ImageBinder.bindUrlWithPlaceholder(headerAvatar, coverUrl, R.drawable.home_user_header_default);
        ImageBinder.bindUrlWithPlaceholder(headerBgView, coverUrl, R.drawable.home_user_header_default);
    }

    /**
     * Leaderboard topics hide the crown and may show the bottom rank bar after the request in
     * loadRankInfo returns. Other topics show the crown, hide the bar and put the record button
     * back at its low position.
     */
    private void updateRankVisibility() {
        if (isLeaderBoard()) {
            crownView.setVisibility(View.GONE);
            loadRankInfo();
        } else {
            crownView.setVisibility(View.VISIBLE);
            bottomRankView.setVisibility(View.GONE);
            updateRecordLayout(false);
        }
    }

    private int tabCountFor(TopicSetInfo info) {
        // A leaderboard topic type or activeType 1 means the three-tab layout with rank first;
        // anything else means two tabs.
        return ("TOPIC_LEADER_BOARD".equals(topicType) || 1 == info.activeType) ? 3 : 2;
    }

    /**
     * Only the tab count is compared. For example, an info with activeType 1 arriving for a
     * two-tab page gives 3 ≠ 2 and rebuilds the tabs with rank first.
     */
    private void refreshTabsIfChanged(TopicSetInfo info) {
        if (tabCountFor(info) != tabItems.size()) {
            initTabs();
        }
    }

    private void bindListeners() {
        backButton.setOnClickListener((v) -> {
            if (actionListener != null) {
                actionListener.onBackClicked();
            }
        });
        shareButton.setOnClickListener(this);
        followIcon.setOnClickListener(this);
        followedIcon.setOnClickListener(this);
        recordView.setOnClickListener(this);
        headerAvatar.setOnClickListener(this);
        singerNameView.setOnClickListener(this);
        // Both the pager and the tab strip drive selection, and this listener keeps currentTab,
        // the strip and the nested scroller consistent.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.d("TopicPage", "position:" + position + ", positionOffset:" + positionOffset
                        + ", positionOffsetPixels:" + positionOffsetPixels);
                // While swiping off the first page, the rank bar is shifted left by the same pixel
                // offset so it slides out with that page.
                if (position == 0 && bottomRankView.getVisibility() == View.VISIBLE) {
                    com.nineoldandroids.view.ViewHelper.setTranslationX(bottomRankView, -positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                currentTab = position;
                tabLayout.setCurrentItem(currentTab);
                // The scroll layout needs the visible page as its nested-scroll target, otherwise
                // the header would track the wrong list.
                scrollLayout.getHelper().setCurrentScrollable(pageFragments.get(currentTab));
                // Pull-to-refresh is allowed only when the header is fully expanded, rechecked on
                // every page change and every scroll.
                refreshLayout.setEnableRefresh(scrollLayout.isScrolledToTop());
                TopicStatics.setSourceType(position);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Header effects run over the first 100 dp of scroll. For example, at scrollY = 50 dp the
        // title background is at alpha 0.5, the title has moved half of titleOffset and the video
        // count is at alpha 0.5. Past 0.3 alpha the title and icons switch to their dark variants.
        // The title's travel is capped at baseHeight, but the alpha values are not.
        scrollLayout.setOnScrollListener((scrollY, oldScrollY) -> {
            int baseHeight = ScreenUtils.dpToPx(100.0F);
            titleBgView.setAlpha(scrollY * 1.0f / baseHeight);
            int scrollOffset = scrollY > baseHeight ? baseHeight : scrollY;
            titleView.setTranslationY(scrollOffset * (titleOffset * 1.0f) / baseHeight);
            titleView.setTextColor(titleBgView.getAlpha() > 0.3F ?
                    activity.getResources().getColor(R.color.C1)
                    : activity.getResources().getColor(R.color.C51));
            usedText.setAlpha(1 - scrollY * 1.0f / baseHeight);
            backButton.setImageResource(titleBgView.getAlpha() > 0.3F ?
                    R.drawable.detail_ic_back_black : R.drawable.detail_ic_back);
            shareButton.setImageResource(titleBgView.getAlpha() > 0.3F ?
                    R.drawable.detail_ic_share_black : R.drawable.detail_ic_share_white);
            favController.updateIconAlpha(titleBgView.getAlpha());
            refreshLayout.setEnableRefresh(scrollLayout.isScrolledToTop());
        });
        // Online, every page reloads its first page and the activity reloads the topic. The
        // activity is then expected to call finishRefresh. Offline, the spinner stops at once and
        // an error toast is shown.
        refreshLayout.setOnRefreshListener((OnRefreshListener) layout -> {
            if (NetworkUtils.isNetworkAvailable()) {
                for (BaseTopicFragment fragment : pageFragments) {
                    fragment.requestPage(true, "topic_refresh");
                }
                actionListener.onRefresh();
            } else {
                refreshLayout.finishRefresh();
                ToastUtils.showToastRes(R.string.g_network_error);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // All clicks are ignored until the activity reports it is ready.
        if (actionListener == null || !actionListener.isReady()) {
            return;
        }
        switch (v.getId()) {
            case R.id.header_share_img:
                actionListener.onShareClicked();
                break;
            case R.id.topic_follow_icon:
                // A tap on a follow icon is dropped while it is still mid-animation, as judged by
                // isTransformed.
                if (!isTransformed(followIcon)) {
                    actionListener.onFollowClicked();
                }
                break;
            case R.id.topic_followed_icon:
                if (!isTransformed(followedIcon)) {
                    actionListener.onFollowedClicked();
                }
                break;
            case R.id.topic_header_avatar:
                actionListener.onAvatarClicked();
                break;
            case R.id.topic_record:
                actionListener.onRecordClicked();
                break;
            case R.id.topic_set_header_name:
                actionListener.onNameClicked();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResult(boolean result) {
        // Runs only on a real state change and only where recording is supported. The record
        // button is animated in or out rather than toggled directly.
        if (crownVisible == result || !UgcVideoHelper.isCacheSupported()) {
            return;
        }
        crownVisible = result;
        if (result) {
            crownAnimator.show(recordView);
        } else {
            crownAnimator.hide(recordView);
        }
    }

    /**
     * When show is true, the follow icon hands over to the followed icon through the transition,
     * and the followed icon is hidden 500 ms after the animation ends. The follow icon is hidden
     * either way, and it is visible again only when show is false.
     */
    void updateFollowIcons(boolean show) {
        if (show) {
            crownAnimator.transition(followIcon, followedIcon, new AnimationListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    followedIcon.postDelayed(() -> followedIcon.setVisibility(View.GONE), 500L);
                }
            });
        } else {
            followedIcon.setVisibility(View.GONE);
        }
        followIcon.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    private void updateFollowVisibility(TopicSetInfo info) {
        // A user's own topic shows neither follow icon. Otherwise, only the plain follow icon can
        // appear, and only if the topic is not already followed.
        if (UgcVideoHelper.getCurrentUserId().equals(info.userId)) {
            followIcon.setVisibility(View.GONE);
            followedIcon.setVisibility(View.GONE);
        } else {
            followedIcon.setVisibility(View.GONE);
            followIcon.setVisibility(info.followed ? View.GONE : View.VISIBLE);
        }
    }

    // true while the view is still scaled, rotated or faded, i.e. an animation is running
    private boolean isTransformed(View view) {
        float sx = view.getScaleX();
        float rt = view.getRotation();
        float at = view.getAlpha();
        return !CollectionUtils.approxEquals(sx, 1.0f) || !CollectionUtils.approxEquals(rt, 0.0f) ||
                !CollectionUtils.approxEquals(at, 1.0f);
    }

    /**
     * Tabs with an unrecognised tag get no fragment. Each fragment also gets this view as its
     * loading callback, so any page's load state toggles the shared loading animation.
     */
    private void reloadTabFragments(String topicId) {
        pageFragments.clear();
        for (TabItem item : tabItems) {
            if ("rank".equals(item.getTag())) {
                pageFragments.add(RankTopicFragment.newInstance(topicId, source, this));
            }
            if ("hot".equals(item.getTag())) {
                pageFragments.add(HotTopicFragment.newInstance(topicId, source, this));
            }
            if ("new".equals(item.getTag())) {
                pageFragments.add(NewTopicFragment.newInstance(topicId, source, this));
            }
        }
        for (BaseTopicFragment fragment : pageFragments) {
            fragment.setCallback((LoadStateFragment.LoadingCallback) this);
        }
        // A limit of 2 keeps up to three pages alive, which covers the largest tab set.
        viewPager.setOffscreenPageLimit(2);

        TopicPagerAdapter adapter = new TopicPagerAdapter(fragmentManager, pageFragments);
        // Any exception from installing the adapter, reselecting currentTab or picking its
        // scrollable is caught and printed, so it does not propagate.
        try {
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(currentTab);
            scrollLayout.getHelper().setCurrentScrollable(pageFragments.get(currentTab));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing is requested for logged-out users, so the rank bar stays in whatever state it was
     * in.
     */
    private void loadRankInfo() {
        if (ServiceRegistry.getUserManager().isLoggedIn()) {
            GatewayApi.getTopicRank(topicId, ServiceRegistry.getUserManager().getMageId(), new ResponseCallback<FeedResponse>() {
                @Override
                public void onSuccess(FeedResponse bean) {
                    // Only the first entity is used. The bar is shown and the record button lifted
                    // even if rankDetail is null, in which case the texts and click targets are
                    // left unset.
                    if (bean != null && bean.entities != null && bean.entities.size() > 0) {
                        Entity entity = bean.entities.get(0);
                        bottomRankView.setVisibility(View.VISIBLE);
                        updateRecordLayout(true);
                        if (entity.rankDetail != null) {
                            pointView.setText(String.valueOf(entity.rankDetail.score));
                            rankView.setText(String.valueOf(entity.rankDetail.rank));
                            int size = ScreenUtils.dpToPx(48.0F);
                            ImageBinder.bindUrl(rankAvatar, ImageUrlBuilder.buildSquareUrl(entity.baseDetail.imageCover.url, size));
                            // The avatar opens that entity's video detail and the share button
                            // shares it, both built from the same media info.
                            MGMediaInfo mediaInfo = new MGMediaInfo(entity);
                            rankAvatar.setOnClickListener(view -> NavigationUtils.openVideoDetailByMedia(activity, mediaInfo, null));
                            rankShareView.setOnClickListener(view -> ShareLauncher.shareMedia(activity, mediaInfo));
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                }
            });
        }
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public void finishRefresh() {
        refreshLayout.finishRefresh();
    }

    /**
     * Called by page fragments through LoadStateFragment.LoadingCallback to show or hide the
     * shared loading animation.
     */
    @Override
    public void onLoadingChanged(boolean isLoading) {
        loadingView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    /**
     * The record button is an 80 dp square centred at the bottom. It sits 54 dp up when the rank
     * bar is shown and 10 dp up otherwise.
     */
    private void updateRecordLayout(boolean hasRank) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ScreenUtils.dpToPx(80.0F), ScreenUtils.dpToPx(80.0F));
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        if (hasRank) {
            params.bottomMargin = ScreenUtils.dpToPx(54.0F);
        } else {
            params.bottomMargin = ScreenUtils.dpToPx(10.0F);
        }
        recordView.setLayoutParams(params);
    }

    /**
     * Before any topic info is bound, only topicType can make this true.
     */
    private boolean isLeaderBoard() {
        return "TOPIC_LEADER_BOARD".equals(topicType) || (topicInfo != null && 1 == topicInfo.activeType);
    }

    /**
     * Callbacks the host activity must implement; isReady gates every click handled in onClick.
     */
    interface TopicPageActions {
        void onBackClicked();

        void onShareClicked();

        void onFollowClicked();

        void onFollowedClicked();

        void onAvatarClicked();

        void onNameClicked();

        void onRecordClicked();

        void onRefresh();

        boolean isReady();
    }

}
