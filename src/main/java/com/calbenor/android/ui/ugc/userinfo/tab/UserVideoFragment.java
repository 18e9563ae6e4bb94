/*
 * Shows the videos a user has posted as a three-column grid from the getvideos endpoint, with the
 * uid added to every request. It removes deleted videos on DELETE sync events and builds the empty
 * view according to whether the uid is the signed-in user. createPage stores the page in a field
 * that the sync listener, both observers and onShow use. Registration with SyncManager happens in
 * onCreate and unregistration in onDestroy. After every data change, videoCountObserver passes the
 * item count to UserBadges.setSelfVipExtend and, after a refresh, notifies the
 * EmptyActionListener.
 */
package com.calbenor.android.ui.ugc.userinfo.tab;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.ali.android.record.bean.ToRecordExtra;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.ui.widget.GridSpacingDecoration;
import com.ali.android.record.utils.RecordNav;
import com.calbenor.android.R;
import com.calbenor.android.entity.event.SyncEvent;
import com.calbenor.android.manager.SyncManager;
import com.calbenor.android.ui.ugc.UgcVideoHelper;
import com.calbenor.android.ui.ugc.userinfo.UserInfoActivity;
import com.calbenor.android.ui.ugc.userinfo.helper.UserBadges;
import com.calbenor.android.ui.widgets.recycleview.layoutmanager.WrapContentGridLayoutManager;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.analytics.AnalyticsReporter;
import com.calbenor.base.analytics.event.ClickEvent;
import com.calbenor.base.basefragment.model.EntityWrapper;
import com.calbenor.base.basefragment.model.ErrorCustomInfo;
import com.calbenor.base.basefragment.page.FeedPage;
import com.calbenor.base.basefragment.page.DataObserver;
import com.calbenor.base.basefragment.page.SimpleFeedPage;
import com.calbenor.base.net.UrlConfig;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.widget.callback.BooleanCallback;

import java.util.List;

public class UserVideoFragment extends UserInfoListFragment {
    private String uid;
    private Bundle arguments;
    private SimpleFeedPage page;

    private EmptyActionListener listener;

    private SyncManager.SyncListener syncListener = event -> {
        // Acts only on events with a non-empty video id, and only once the page exists and holds
        // at least one item.
        if (event != null && !TextUtils.isEmpty(event.getVideoId()) && page != null && page.getCount() > 0) {
            List<EntityWrapper> list = page.getItems();
            for (int i = 0; i < list.size(); i++) {
                EntityWrapper wrapper = list.get(i);
                // Matches by id, removes only the first hit, and when the page becomes empty
                // reloads immediately with reason "delete" to get the empty state.
                if (wrapper != null && wrapper.getBaseDetail() != null && event.getVideoId().equals(wrapper.getBaseDetail().id)) {
                    page.removeItem(i);
                    if (CollectionUtils.isEmpty(page.getItems())) {
                        //当视频全部删除后,刷新一遍获取空页面
                        requestPage(false, "delete");
                    }
                    break;
                }
            }
        }
    };

    public static UserVideoFragment newInstance(String uid, String refer, BooleanCallback scrollListener, EmptyActionListener listener) {
        UserVideoFragment fragment = new UserVideoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        bundle.putString("ref", refer);
        fragment.setArguments(bundle);
        fragment.setCallback(scrollListener);
        fragment.setListener(listener);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arguments = getArguments();
        if (arguments != null) {
            uid = arguments.getString("uid");
        }
        // Registered in onCreate rather than loadData, so deletions are tracked even before the
        // list loads.
        SyncManager.getInstance().register(syncListener, SyncEvent.SyncType.DELETE);
    }

    @Override
    protected void loadData() {
        super.loadData();

        // videoCountObserver is attached only when createPage has already produced the page.
        if (page != null) {
            page.addObserver(videoCountObserver);
        }

        refreshLayout.setEnableRefresh(false);
        recyclerView.setLayoutManager(new WrapContentGridLayoutManager(getActivity(), 3));
        recyclerView.addItemDecoration(new GridSpacingDecoration(3, ScreenUtils.dpToPx(1.0F)));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(recyclerView.getAdapter());

        setRetryListener(v -> {
            ClickEvent event = new ClickEvent();
            // The reload click is reported under "create" when viewing one's own profile and under
            // "pop" otherwise.
            String module = UserBadges.isCurrentUid(uid) ? "create" : "pop";
            event.setModuleAndRecord(module);
            event.setActionAndRecord("reload");
            AnalyticsReporter.reportTask(event);
        });

        setupEmptyView();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    onContentChanged();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        page.addObserver(new DataObserver() {

            @Override
            protected void onDataChanged(PageRequest request) {
                super.onDataChanged(request);
                onContentChanged();
            }
        });
    }

    private void setupEmptyView() {
        ErrorCustomInfo customInfo;
        // Three variants. Own profile with cache support gets a button that opens the recorder and
        // tracks pop/record. Own profile without cache support gets no action and no retry.
        // Another user's profile gets an ask-for-videos action that tracks content/askfor. Every
        // variant uses an 18 dp top margin and the video-empty image.
        if (uid.equals(ServiceRegistry.getUserManager().getUid())) {
            if (UgcVideoHelper.isCacheSupported()) {
                customInfo = new ErrorCustomInfo(
                        R.string.ugc_author_video_empty_create,
                        R.string.ugc_tap_to_record,
                        0,
                        R.drawable.icon_record,
                        v -> {
                            Video video = new Video();
                            video.setResType(1);
                            RecordNav.navigateToRecord(getActivity(), ToRecordExtra.builder().video(video).build());
                            trackAction("pop", "record");
                        },
                        R.drawable.bg_radius_4dp_red_shape,
                        R.color.C51);
            } else {
                customInfo = new ErrorCustomInfo(
                        R.string.ugc_author_video_empty_create,
                        R.string.ugc_tap_to_record,
                        0,
                        R.drawable.icon_record,
                        null);
                customInfo.visRetry = false;
            }
        } else {
            customInfo = new ErrorCustomInfo(
                    R.string.ugc_author_video_empty,
                    R.string.ugc_author_ask_for_videos,
                    0,
                    0,
                    v -> {
                        UserBadges.requestAskForVideos(getActivity(), uid);
                        trackAction("content", "askfor");
                    },
                    R.drawable.bg_radius_4dp_red_shape,
                    R.color.C51);
        }
        customInfo.marginTopDP = 18;
        customInfo.errorImgRes = R.drawable.default_video_empty;
        setErrorCustomInfo(customInfo);
    }

    /**
     * The count is pushed on every data change, but the listener is called only when the change
     * came from a REFRESH.
     */
    private DataObserver videoCountObserver = new DataObserver() {

        @Override
        protected void onDataChanged(PageRequest request) {
            super.onDataChanged(request);
            UserBadges.setSelfVipExtend(page.getCount());
            if (listener != null && request.operate == Operate.REFRESH) {
                listener.onEmptyAction();
            }
        }

        @Override
        protected void onError(PageRequest request) {
            super.onError(request);
        }

        @Override
        protected void onRequestStart(PageRequest request) {
            super.onRequestStart(request);
        }
    };

    @Override
    protected FeedPage createPage() {
        page = new SimpleFeedPage();
        String url = UrlConfig.buildUrl("/gateway/user/v1/getvideos");
        page.getLoader().setUrl(url);
        if (getActivity() instanceof UserInfoActivity) {
            page.getLoader().setTag(((UserInfoActivity)getActivity()).getTrackSource());
        }
        // The builder adds the uid param to each request and returns the request object unchanged.
        page.getLoader().setUrlBuilder((request, params, operate) -> {
            params.putParam("uid", uid);
            return request;
        });
        return page;
    }

    @Override
    public View getScrollableView() {
        return recyclerView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onShow() {
        super.onShow();
        // On each show, the current items of the stored page are handed to UgcVideoHelper.
        UgcVideoHelper.setVideoItemData(page, getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (page != null) {
            // The observer is removed and the DELETE listener unregistered together, matching the
            // registrations in loadData and onCreate.
            page.removeObserver(videoCountObserver);
        }
        SyncManager.getInstance().unregister(syncListener, SyncEvent.SyncType.DELETE);
    }

    /**
     * Reports a click event with the given module and action and attaches the viewed uid as
     * "avatar_id".
     */
    private void trackAction(String module, String action) {
        ClickEvent event = new ClickEvent();
        event.setModuleAndRecord(module);
        event.setActionAndRecord(action);
        event.addArg("avatar_id", uid);
        AnalyticsReporter.reportTask(event);
    }

    public void setListener(EmptyActionListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the host to react each time a refresh of the video list has delivered data.
     */
    public interface EmptyActionListener {

        void onEmptyAction();
    }
}
