/*
 * Shows a user's liked videos as a three-column grid loaded from the like-by-uid gateway endpoint,
 * and keeps that grid in step with like, dislike and delete events from SyncManager while the
 * fragment is alive. The sync listener is registered in loadData and unregistered in onDestroy. It
 * puts newly liked entities at the top and removes matching items by base-detail id. Once the list
 * becomes empty it requests the page again so the empty view appears. An event without an entity
 * cannot be applied in place, so it only sets pendingRefresh, and the next onResume reloads once.
 * Both data changes and idle scroll states call the onContentChanged hook from
 * UserInfoListFragment.
 */
package com.calbenor.android.ui.ugc.userinfo.tab;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ali.android.record.ui.widget.GridSpacingDecoration;
import com.calbenor.android.R;
import com.calbenor.android.entity.event.SyncEvent;
import com.calbenor.android.manager.SyncManager;
import com.calbenor.android.ui.ugc.UgcVideoHelper;
import com.calbenor.android.ui.ugc.userinfo.UserInfoActivity;
import com.calbenor.android.ui.widgets.recycleview.layoutmanager.WrapContentGridLayoutManager;
import com.calbenor.base.analytics.AnalyticsReporter;
import com.calbenor.base.analytics.event.ClickEvent;
import com.calbenor.base.basefragment.model.Entity;
import com.calbenor.base.basefragment.model.EntityWrapper;
import com.calbenor.base.basefragment.model.ErrorCustomInfo;
import com.calbenor.base.basefragment.page.FeedPage;
import com.calbenor.base.basefragment.page.DataObserver;
import com.calbenor.base.basefragment.page.SimpleFeedPage;
import com.calbenor.base.net.UrlConfig;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.widget.callback.BooleanCallback;

/**
 * 作者的点赞视频列表
 */
public class LikedVideoFragment extends UserInfoListFragment {
    /**
     * Set when a sync event carries no entity. onResume consumes it by requesting the page once
     * with reason "resume" and then clearing it.
     */
    private boolean pendingRefresh;

    /**
     * Handles only the three types registered in loadData: LIKE inserts, and DISLIKE or DELETE
     * removes.
     */
    private SyncManager.SyncListener syncListener = (event) -> {
        Entity entity = event.getEntity();
        if (entity != null) {
            // 收到暗恋成功的消息
            if (event.getType() == SyncEvent.SyncType.LIKE) {
                // The entity is tagged before it is wrapped so the new item renders and reports as
                // a liked video. Index 0 puts the newest like first.
                markLikeVideo(entity);
                pageController.addItem(0, new EntityWrapper(entity));
            }
            // 取消了暗恋 / 删除视频，同步更新下 作者点赞视频
            else if (event.getType() == SyncEvent.SyncType.DISLIKE
                    || event.getType() == SyncEvent.SyncType.DELETE) {
                // Linear scan that matches on baseDetail id. It skips wrappers without a base
                // detail, matches nothing when the event entity has no base detail, and stops
                // after the first removal because of the break.
                for (int i = 0; i < pageController.getItems().size(); i++) {
                    EntityWrapper wrapper = pageController.getItems().get(i);
                    if (wrapper != null && wrapper.getBaseDetail() != null && entity.baseDetail != null &&
                            wrapper.getBaseDetail().id.equals(entity.baseDetail.id)) {
                        pageController.removeItem(i);
                        // When this removal empties the list, a reload with reason "like" is
                        // posted 1000 ms later so the page's empty state is shown instead of a
                        // blank grid.
                        if (CollectionUtils.isEmpty(pageController.getItems())) {
                            //当作者点赞视频全部取消暗恋后,刷新一遍获取空页面
                            recyclerView.postDelayed(() -> {
                                requestPage(false, "like");
                            }, 1000);
                        }
                        break;
                    }
                }
            }
        } else {
            // A null entity gives nothing to insert or match, so the whole list is refreshed the
            // next time the fragment resumes.
            pendingRefresh = true;
        }
    };

    /**
     * uid and refer go into the arguments Bundle. The scroll callback is set directly on the
     * instance through UserInfoListFragment.setCallback and is not stored in the Bundle.
     */
    public static LikedVideoFragment newInstance(String uid, String refer, BooleanCallback scrollListener) {
        LikedVideoFragment fragment = new LikedVideoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        bundle.putString("ref", refer);
        fragment.setArguments(bundle);
        fragment.setCallback(scrollListener);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            String uid = bundle.getString("uid");
            String refer = bundle.getString("ref");
        }
    }

    @Override
    protected void loadData() {
        super.loadData();

        // Pull-to-refresh is disabled; the grid has 3 columns with 1 dp spacing between cells.
        refreshLayout.setEnableRefresh(false);
        recyclerView.setLayoutManager(new WrapContentGridLayoutManager(getActivity(), 3));
        recyclerView.addItemDecoration(new GridSpacingDecoration(3, ScreenUtils.dpToPx(1.0F)));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(recyclerView.getAdapter());

        setupEmptyView();

        // The retry listener here only reports a "like" module, "reload" action click event.
        setRetryListener(v -> {
            ClickEvent event = new ClickEvent();
            event.setModuleAndRecord("like");
            event.setActionAndRecord("reload");
            AnalyticsReporter.reportTask(event);
        });

        // Registration happens per loadData call and is paired with the unregister call in
        // onDestroy, which uses the same three types.
        SyncManager.getInstance().register(syncListener,
                SyncEvent.SyncType.LIKE, SyncEvent.SyncType.DISLIKE, SyncEvent.SyncType.DELETE);

        // Every data change on the page controller, including sync-driven adds and removes,
        // triggers onContentChanged.
        pageController.addObserver(new DataObserver() {

            @Override
            protected void onDataChanged(PageRequest request) {
                super.onDataChanged(request);
                onContentChanged();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    onContentChanged();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * The empty view shows the empty-video text with a record icon, hides the retry button, and
     * sits 18 dp below the top.
     */
    private void setupEmptyView() {
        ErrorCustomInfo customInfo = new ErrorCustomInfo(
                R.string.ugc_author_video_empty,
                R.string.ugc_tap_to_record,
                0,
                R.drawable.icon_record,
                null);
        customInfo.visRetry = false;
        customInfo.marginTopDP = 18;
        setErrorCustomInfo(customInfo);
    }

    @Override
    protected FeedPage createPage() {
        SimpleFeedPage page = new SimpleFeedPage();
        // The host activity must be a UserInfoActivity. The unconditional cast in the next lines
        // throws ClassCastException otherwise.
        String url = UrlConfig.buildUrl("/gateway/interact/v1/like/selectByUid");
        page.getLoader().setUrl(url);
        page.getLoader().setTag(((UserInfoActivity)getActivity()).getTrackSource());
        return page;
    }

    @Override
    public View getScrollableView() {
        return recyclerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page is requested first and the flag cleared afterwards. A no-entity event that
        // arrives in between is therefore dropped with this reset.
        if (pendingRefresh) {
            requestPage(false, "resume");
            pendingRefresh = false;
        }
    }

    @Override
    protected void onShow() {
        super.onShow();
        // On each show, the current page-controller items are handed to UgcVideoHelper together
        // with the host activity.
        UgcVideoHelper.setVideoItemData(pageController, getActivity());
    }

    /**
     * Both the template type and the report type are set to the same "LIKE_VIDEO" value.
     */
    private void markLikeVideo(Entity entity) {
        entity.templateType = "LIKE_VIDEO";
        entity.reportType = "LIKE_VIDEO";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SyncManager.getInstance().unregister(syncListener,
                SyncEvent.SyncType.LIKE, SyncEvent.SyncType.DISLIKE, SyncEvent.SyncType.DELETE);
    }
}
