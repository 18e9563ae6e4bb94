/*
 * Lists music uploaded by a user, loaded page by page from GatewayApi.getMusicList into an adapter
 * that this fragment creates, and opens the record or edit screen for a tapped track. loadData
 * marks the fragment as initialized and loads page 1; reloadWithReason does nothing before that.
 * When scrolling stops with the last item visible and page above 0, the scroll listener loads the
 * next page. A successful load either advances page or sets it to -1 once the adapter holds the
 * response total. loadingMore prevents overlapping scroll loads and is cleared on both success and
 * error. The LoadingCallback gets true on an "init" reload and false when any request ends.
 */
package com.calbenor.android.ui.ugc.userinfo.tab;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.ali.android.record.bean.MusicResponse;
import com.ali.android.record.bean.ToRecordExtra;
import com.ali.android.record.helper.MusicExposureReporter;
import com.ali.android.record.nier.model.Music;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.ui.activity.VideoEditActivity;
import com.ali.android.record.ui.activity.VideoRecordActivity;
import com.ali.android.record.ui.adapter.VideoMusicAdapter;
import com.ali.android.record.ui.fragment.MusicBaseFragment;
import com.ali.android.record.utils.RecordNav;
import com.ali.android.record.utils.StoragePaths;
import com.calbenor.android.R;
import com.calbenor.android.api.GatewayApi;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.basefragment.model.detail.MusicBean;
import com.calbenor.base.basefragment.model.detail.MusicInfo;
import com.calbenor.base.download.core.DownloadManager;
import com.calbenor.base.net.ResponseCallback;
import com.calbenor.base.util.ToastUtils;
import com.calbenor.base.util.network.NetworkUtils;
import com.calbenor.base.widget.callback.BooleanCallback;
import com.calbenor.base.widget.scrollable.ScrollableHelper;

import java.util.ArrayList;
import java.util.List;

public class UserMusicFragment extends MusicBaseFragment implements ScrollableHelper.ScrollableContainer {

    /**
     * Next page to request, 1-based. -1 means every item has been loaded and scroll loading stops.
     */
    private int page = 1;
    private int pageSize = 20;
    private boolean loadingMore;
    private boolean initialized;
    private BooleanCallback scrollListener;
    private String userId;

    private LoadStateFragment.LoadingCallback callback;

    /**
     * Retry starts the refresh animation, requests page 1 directly, and swaps the blank view back
     * for the list.
     */
    private View.OnClickListener retryClickListener = v -> {
        refreshLayout.autoRefresh();
        loadMusic(1, pageSize);
        musicRecycler.setVisibility(View.VISIBLE);
        blankContainer.setVisibility(View.GONE);
    };

    private RecyclerView.OnScrollListener recyclerScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState != RecyclerView.SCROLL_STATE_IDLE) return;
            // End detection: for example, with the first visible item at 15, 6 children laid out
            // and 21 items, 15 + 6 >= 21 triggers a load. It only fires when scrolling goes idle
            // and no load is running.
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            int itemCount = layoutManager.getItemCount();
            int childCount = layoutManager.getChildCount();

            if (!loadingMore) {
                if ((firstVisibleItemPosition + childCount >= itemCount) && page > 0) {
                    musicAdapter.showFooter();
                    loadingMore = true;
                    loadMusic(page, pageSize);
                } else {
                    musicAdapter.goneFooter();
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (dy == 0) return;

            if (scrollListener != null) {
                if (dy > 10) {
                    scrollListener.onResult(false);
                } else if (dy < -10) {
                    scrollListener.onResult(true);
                }
            }
        }
    };

    /**
     * userId and shootTime are set on the instance fields rather than in the arguments Bundle.
     */
    public static UserMusicFragment newInstance(String uid, BooleanCallback scrollListener) {
        UserMusicFragment musicFragment = new UserMusicFragment();
        musicFragment.userId = uid;
        // Set before createAdapter passes shootTime into the adapter.
        musicFragment.shootTime = -1;
        musicFragment.setCallback(scrollListener);
        return musicFragment;
    }

    public void setCallback(BooleanCallback scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    protected void loadData() {
        super.loadData();

        initialized = true;
        reloadWithReason("init");
    }

    public void setLoadingCallback(LoadStateFragment.LoadingCallback callback) {
        this.callback = callback;
    }

    private void loadMusic(final int page, final int pageSize) {
        // With no user id no request is sent, and the blank view shows the load-error or offline
        // state.
        if (TextUtils.isEmpty(userId)) {
            showBlank(false);
        } else {
            GatewayApi.getMusicList(userId, page, pageSize, new ResponseCallback<MusicResponse>() {
                @Override
                public void onSuccess(MusicResponse musicResponse) {
                    if (callback != null) {
                        callback.onLoadingChanged(false);
                    }
                    refreshLayout.finishRefresh();
                    List<MusicInfo> resultList = new ArrayList<>();
                    // A response with null data changes neither the adapter nor page. The footer,
                    // loadingMore and the blank check below still run.
                    if (musicResponse.data != null) {
                        for (int i = 0; i < musicResponse.data.size(); i++) {
                            MusicInfo musicInfo = new MusicInfo();
                            MusicBean bean = musicResponse.data.get(i);
                            // The bean's duration and startTime are multiplied by 1000 in place,
                            // so the response objects themselves are changed.
                            bean.duration *= 1000;
                            bean.startTime *= 1000;

                            musicInfo.srcPosition = "online";
                            musicInfo.itemType = 0;
                            // The local path is the music directory plus md5, with ".zip" added
                            // when the download URL ends in ".zip".
                            musicInfo.path = StoragePaths.getMusicDir() + bean.md5;
                            if (bean.url.endsWith(".zip")) {
                                musicInfo.path = StoragePaths.getMusicDir() + bean.md5 + ".zip";
                            }
                            // Position is 1-based across pages; for example, page 2 with size 20
                            // gives the first item position 21.
                            musicInfo.position = (page - 1) * pageSize + i + 1;
                            musicInfo.musicBean = bean;
                            resultList.add(musicInfo);
                        }

                        // Page 1 replaces the list and later pages append to it.
                        if (page == 1) {
                            musicAdapter.clearMusic();
                        }
                        musicAdapter.appendMusic(resultList);

                        // Page advances while getItemCount() is below total. Otherwise -1 stops further
                        // scroll loads.
                        if (musicAdapter.getItemCount() < musicResponse.total) {
                            UserMusicFragment.this.page++;
                        } else {
                            UserMusicFragment.this.page = -1;
                        }
                    }
                    musicAdapter.hideFooter();
                    loadingMore = false;

                    // A count of 1 or less is treated as having no content. A status of 0 shows
                    // the no-music text without retry; any other status shows the load error with
                    // retry.
                    if (musicAdapter.getItemCount() <= 1) {
                        showBlank(musicResponse.status == 0);
                    }

                    // Exposure is reported for the visible rows after each successful load.
                    MusicExposureReporter.reportVisible(musicRecycler, entrySource);
                }

                @Override
                public void onError(Throwable throwable) {
                    if (callback != null) {
                        callback.onLoadingChanged(false);
                    }
                    refreshLayout.finishRefresh();
                    if (getContext() != null) {
                        ToastUtils.showToastRes(R.string.g_network_error);
                    }
                    musicAdapter.hideFooter();
                    loadingMore = false;

                    if (musicAdapter.getItemCount() <= 1) {
                        showBlank(false);
                    }
                }
            });
        }
    }

    @Override
    public void showBlank(boolean noMusicResult) {
        // The offline state takes priority and leaves the retry button's visibility as it was. The
        // online branch shows retry only for a load error.
        if (!NetworkUtils.isNetworkAvailable()) {
            blankBackground.setImageResource(R.drawable.default_network_error_ic);
            blankText.setText(R.string.g_network_error);
        } else {
            if (noMusicResult) {
                blankText.setText(R.string.no_original_music);
            } else {
                blankText.setText(R.string.g_load_error);
            }
            retryButton.setVisibility(noMusicResult ? View.GONE : View.VISIBLE);
            blankBackground.setImageResource(R.drawable.default_error_load);
        }
        musicRecycler.setVisibility(View.GONE);
        blankContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onMusicClicked(final MusicInfo info) {
        super.onMusicClicked(info);
        Video video = new Video();
        video.setResType(1);
        Music music = new Music();
        music.setId(info.musicBean.id);
        music.setMd5(info.musicBean.md5);
        music.setUrl(info.musicBean.url);
        music.setStartTime(startOffset);
        music.setEndTime(startOffset + clipDuration);
        music.setTitle(info.musicBean.title);
        music.setPoster(info.musicBean.poster);
        music.setDur(info.musicBean.duration);
        music.setCreationType(info.musicBean.creationType);
        music.setVideoCount(info.musicBean.videoCount);
        music.setHasSubtitle(info.musicBean.hasSubtitle);
        music.setSubtitlePath(info.subtitlePath);
        music.setSinger(info.musicBean.singer);
        music.setMusicTheme(false);
        music.setType(4);
        if (ServiceRegistry.getClassFilter().accept(VideoRecordActivity.class) ||
                ServiceRegistry.getClassFilter().accept(VideoEditActivity.class)) {
            music.setPath(info.path);
        }
        video.setMusic(music);

        if (ServiceRegistry.getClassFilter().accept(VideoEditActivity.class)) {
            RecordNav.navigateToEditMusic(getActivity(), music);
        } else {
            RecordNav.navigateToRecord(getActivity(), ToRecordExtra.builder()
                    .video(video).from("user_info_musician_list").build());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Download records are cleared when the fragment is destroyed.
        DownloadManager.getInstance().clearRecords();
    }

    @Override
    public void createAdapter() {
        // The adapter is created here, before bindListeners wires the scroll listener that uses it.
        musicAdapter = new VideoMusicAdapter(shootTime, true, VideoMusicAdapter.AdapterType.USER_INFO, null);
        // The adapter is attached to the RecyclerView before being set as its adapter.
        musicAdapter.attachRecyclerView(musicRecycler);
        musicRecycler.setAdapter(musicAdapter);
    }

    @Override
    public void bindListeners() {
        retryButton.setOnClickListener(retryClickListener);
        // The retry and scroll listeners are attached here, and both rely on the adapter and views
        // already being in place.
        musicRecycler.addOnScrollListener(recyclerScrollListener);
    }

    @Override
    public int getMusicType() {
        return 4;
    }

    @Override
    public int getSubType() {
        return -1;
    }

    @Override
    public View getScrollableView() {
        return musicRecycler;
    }

    /**
     * Before loadData has run this is a no-op. Only the "init" reason signals loading. Every
     * reload resets page to 1 and pauses playback.
     */
    public void reloadWithReason(String reason) {
        if (initialized) {
            if ("init".equals(reason) && callback != null) {
                callback.onLoadingChanged(true);
            }
            page = 1;
            loadMusic(page, pageSize);
            pausePlayback();
        }
    }
}
