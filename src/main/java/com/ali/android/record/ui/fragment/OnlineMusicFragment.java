/*
 * Loads music from the server page by page into a VideoMusicAdapter. loadMusic asks
 * MakeupRepository for one page, and its callback turns each MusicBean into a MusicInfo with a
 * local file path and a list position. The callback appends the new items, then moves the page
 * counter forward or sets it to -1 once every result is loaded. Pull-to-refresh restarts at page
 * 1, and the scroll listener asks for the next page when the list end is visible. The loadingMore
 * flag stops a second scroll request while one is in flight, and failures show a toast and, on an
 * empty list, the blank view.
 */
package com.ali.android.record.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ali.android.R;
import com.ali.android.record.bean.MusicResponse;
import com.ali.android.record.bridge.material.MakeupRepository;
import com.ali.android.record.helper.MusicExposureReporter;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.ui.adapter.VideoMusicAdapter;
import com.ali.android.record.utils.StoragePaths;
import com.calbenor.base.basefragment.model.detail.MusicBean;
import com.calbenor.base.basefragment.model.detail.MusicInfo;
import com.calbenor.base.download.core.DownloadManager;
import com.calbenor.base.net.ResponseCallback;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.ToastUtils;
import com.calbenor.base.util.network.NetworkUtils;
import com.calbenor.base.widget.smartrefreshlayout.listener.OnRetryListener;

import java.util.ArrayList;
import java.util.List;

public class OnlineMusicFragment extends MusicBaseFragment {
    /**
     * Next page to request, starting at 1; -1 means no pages remain and the scroll listener stops
     * loading.
     */
    private int page = 1;
    private int pageSize = 20;
    /**
     * -1 selects the general list, read from result.music. Any other value, set by a subclass,
     * makes the callback read result.data.
     */
    protected int musicType = -1;

    /**
     * Set when a scroll starts a request and cleared in both callbacks, so repeated idle scroll
     * events do not send duplicate requests.
     */
    private boolean loadingMore;

    public static OnlineMusicFragment newInstance(int shootTime, Video video) {
        OnlineMusicFragment fragment = new OnlineMusicFragment();
        fragment.shootTime = shootTime;
        fragment.video = video;
        fragment.entrySource = video.getResType();
        return fragment;
    }


    /**
     * page and pageSize are taken as parameters, not read from the fields, so the callback works
     * out positions and the first-page check from the page that was actually requested. It then
     * updates the field.
     */
    private void loadMusic(final int page, final int pageSize) {
        MakeupRepository.getMusic(musicType, page, pageSize, new ResponseCallback<MusicResponse>() {
            @Override
            public void onSuccess(MusicResponse result) {
                refreshLayout.finishRefresh();

                if (page == 1) { //首页数据清空合并
                    musicAdapter.clearMusic();

                    // When tabs come back, they go to the adapter along with two placeholder items
                    // of type 2 and 3, added through addMusicSilently ahead of the real tracks.
                    if (!CollectionUtils.isEmpty(result.tab)) {
                        musicAdapter.setTags(result.tab);

                        List<MusicInfo> emptyData = new ArrayList<>();
                        MusicInfo empty = new MusicInfo();
                        empty.setItemType(2);
                        emptyData.add(empty);

                        empty = new MusicInfo();
                        empty.setItemType(3);
                        emptyData.add(empty);

                        musicAdapter.addMusicSilently(emptyData);
                    }
                }

                List<MusicInfo> musicList = new ArrayList<>();
                List<MusicBean> beanList = musicType == -1 ? result.music : result.data;
                // If the page has no tracks, the page field is left unchanged, so a later scroll
                // to the end asks for the same page again.
                if (!CollectionUtils.isEmpty(beanList)) {
                    for (int i = 0; i < beanList.size(); i++) {
                        MusicInfo musicInfo = new MusicInfo();
                        MusicBean musicBean = beanList.get(i);

                        // Duration and start time are multiplied by 1000 in place on the received
                        // bean before it is stored in the MusicInfo.
                        musicBean.duration *= 1000;
                        musicBean.startTime *= 1000;

                        musicInfo.srcPosition = "online";
                        musicInfo.itemType = 0;
                        // The local path is the music directory joined with the bean's md5, so
                        // tracks with the same md5 map to the same file.
                        musicInfo.path = StoragePaths.getMusicDir() + musicBean.md5;

                        // zip 资源的本地路径带 .zip 后缀
                        if (musicBean.url.endsWith(".zip")) {
                            musicInfo.path = StoragePaths.getMusicDir() + musicBean.md5 + ".zip";
                        }

                        // The position is 1-based across pages. For example, with pageSize 20,
                        // item i=4 on page 3 gets 2*20+4+1 = 45.
                        musicInfo.position = (page - 1) * pageSize + i + 1;
                        musicInfo.musicBean = musicBean;
                        musicList.add(musicInfo);
                    }

                    // For the check below, with total 45 and a third page of 5 items, 40+5 = 45 is
                    // not below 45, so page becomes -1.
                    musicAdapter.appendMusic(musicList);
                    // Once the loaded track count reaches result.total, page becomes -1 and the
                    // scroll listener stops requesting.
                    if ((page - 1) * pageSize + musicList.size() < result.total) {
                        OnlineMusicFragment.this.page++;
                    } else {
                        OnlineMusicFragment.this.page = -1;
                    }

                }

                // The footer and loadingMore are reset after every success, including empty pages,
                // so the next scroll can request again.
                musicAdapter.hideFooter();
                loadingMore = false;
                showList();

                // 第一项不算，因为有个顶部占位
                if (musicAdapter.getItemCount() <= 1) {
                    showBlank(true);
                }

                // 曝光上报
                MusicExposureReporter.reportVisible(musicRecycler, entrySource);
            }

            @Override
            public void onError(Throwable error) {
                refreshLayout.finishRefresh();

                // The toast is shown only while the fragment is attached to a context.
                if (getContext() != null) {
                    ToastUtils.showToastRes(R.string.g_network_error);
                }
                musicAdapter.hideFooter();
                loadingMore = false;

                // 第一项不算，因为有个顶部占位
                if (musicAdapter.getItemCount() <= 1) {
                    // The override below picks the blank image and text from the current network
                    // state, whatever flag is passed here.
                    showBlank(false);
                }
            }
        });
    }

    private void showList() {
        musicRecycler.setVisibility(View.VISIBLE);
        blankContainer.setVisibility(View.GONE);
    }

    /**
     * Refresh restarts at page 1 with pageSize 20, which also lifts a -1 end marker so paging can
     * resume.
     */
    private OnRetryListener onRefreshListener = layout -> {
        page = 1;
        pageSize = 20;
        loadMusic(page, pageSize);
        pausePlayback();
    };

    /**
     * Retry asks for page 1 directly without resetting the page field, and it makes the list
     * visible before the answer arrives.
     */
    private View.OnClickListener onRetryClickListener = view -> {
        refreshLayout.reset();
        loadMusic(1, pageSize);
        musicRecycler.setVisibility(View.VISIBLE);
        blankContainer.setVisibility(View.GONE);
    };


    /**
     * Every player release here also clears DownloadManager's records, including the release done
     * by the tag page's back button.
     */
    @Override
    protected void releasePlayer() {
        super.releasePlayer();
        DownloadManager.getInstance().clearRecords();
    }

    /**
     * After the base call, the image and text are always replaced: the network error pair when no
     * network is available, otherwise the load error pair.
     */
    @Override
    public void showBlank(boolean isEmpty) {
        super.showBlank(isEmpty);

        if (!NetworkUtils.isNetworkAvailable()) {
            blankBackground.setImageResource(R.drawable.default_network_error_ic);
            blankText.setText(R.string.g_network_error);
        } else {
            blankBackground.setImageResource(R.drawable.default_error_load);
            blankText.setText(R.string.g_load_error);
        }
    }

    @Override
    public void createAdapter() {
        // The adapter is built only while an activity is attached; otherwise musicAdapter is left
        // unassigned.
        if (getActivity() != null) {
            musicAdapter = new VideoMusicAdapter(shootTime, true, VideoMusicAdapter.AdapterType.ONLINE, video);
            musicAdapter.attachRecyclerView(musicRecycler);
            musicRecycler.setAdapter(musicAdapter);
        }
    }

    /**
     * When scrolling stops, the current page is requested if the last visible item reaches the
     * item count and pages remain. For example, first visible 15 with 6 visible and 21 items gives
     * 21 >= 21 and loads. Nothing happens while loadingMore is true.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int visibleItemCount = layoutManager.getChildCount();
                int itemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                if (!loadingMore) {
                    if (firstVisibleItemPosition + visibleItemCount >= itemCount && page > 0) {
                        musicAdapter.showFooter();
                        loadingMore = true;
                        loadMusic(page, pageSize);
                    } else {
                        musicAdapter.goneFooter();
                    }
                }
            }
        }
    };

    @Override
    public void bindListeners() {
        refreshLayout.setOnRefreshListener(onRefreshListener);
        musicRecycler.addOnScrollListener(scrollListener);
        retryButton.setOnClickListener(onRetryClickListener);
    }

    @Override
    public int getMusicType() {
        return 4;
    }

    @Override
    public int getSubType() {
        return -1;
    }
}
