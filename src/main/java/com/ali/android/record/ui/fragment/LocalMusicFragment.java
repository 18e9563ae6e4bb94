/*
 * Shows music from local storage in the shared music list screen. newInstance copies the shoot
 * time, the video and the video's resource type into fields inherited from MusicBaseFragment, and
 * initViews builds the LocalMusicLoader. Each pull-to-refresh clears the adapter and reads the
 * loader's list into musicList. It then either fills the recycler and reports exposure or shows
 * the blank view, and it pauses playback every time.
 */
package com.ali.android.record.ui.fragment;

import android.view.View;

import com.ali.android.record.helper.LocalMusicLoader;
import com.ali.android.record.helper.MusicExposureReporter;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.ui.adapter.VideoMusicAdapter;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.widget.smartrefreshlayout.listener.OnRetryListener;

public class LocalMusicFragment extends MusicBaseFragment {

    private LocalMusicLoader musicLoader;

    /**
     * video must be non-null, because its getResType() is read at once and kept as entrySource for
     * exposure reporting.
     */
    public static LocalMusicFragment newInstance(int shootTime, Video video) {
        LocalMusicFragment fragment = new LocalMusicFragment();
        fragment.shootTime = shootTime;
        fragment.video = video;
        fragment.entrySource = video.getResType();
        return fragment;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The loader is rebuilt on every initViews call. 5000L is passed through to
        // LocalMusicLoader unchanged.
        musicLoader = new LocalMusicLoader(getContext(), 5000L);
    }

    @Override
    public void createAdapter() {
        musicAdapter = new VideoMusicAdapter(shootTime, true, VideoMusicAdapter.AdapterType.LOCAL, video);
        musicAdapter.attachRecyclerView(musicRecycler);
        musicRecycler.setAdapter(musicAdapter);
    }

    /**
     * The refresh animation is finished before loading, since getLocalMusic is called
     * synchronously on this thread. If musicLoader is still null, musicList keeps whatever value
     * it already held, and that value decides between list and blank view.
     */
    private OnRetryListener onRefreshListener = layout -> {
        musicAdapter.clearMusic();
        refreshLayout.finishRefresh();
        if (musicLoader != null) {
            musicList = musicLoader.getLocalMusic();
        }
        if (!CollectionUtils.isEmpty(musicList)) {
            musicAdapter.appendMusic(musicList);
            musicRecycler.setVisibility(View.VISIBLE);
            blankContainer.setVisibility(View.GONE);
            MusicExposureReporter.reportVisible(musicRecycler, entrySource);
        } else {
            showBlank(true);
        }

        pausePlayback();
    };

    @Override
    public void bindListeners() {
        refreshLayout.setOnRefreshListener(onRefreshListener);
    }

    /**
     * Type and subtype codes handed to the base class: 3 and -2 here, against 4 and -1 in the
     * online list.
     */
    @Override
    public int getMusicType() {
        return 3;
    }

    @Override
    public int getSubType() {
        return -2;
    }
}
