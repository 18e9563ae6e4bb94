/*
 * Lists the music the user has already used, as a tab of MusicBaseFragment. newInstance sets shoot
 * time, video and entry source directly on fields, and createAdapter builds a VideoMusicAdapter of
 * type USED. The refresh listener bound in bindListeners clears the adapter, fetches the list
 * through MusicRepository and, back on the main thread, either appends the items and reports
 * exposure or shows the blank view.
 */
package com.ali.android.record.ui.fragment;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ali.android.R;
import com.ali.android.record.helper.MusicExposureReporter;
import com.ali.android.record.helper.MusicRepository;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.ui.activity.VideoMusicActivity;
import com.ali.android.record.ui.adapter.VideoMusicAdapter;
import com.ali.android.record.utils.RecordAnalytics;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.RecyclerViewUtil;
import com.calbenor.base.util.ViewUtils;
import com.calbenor.base.widget.smartrefreshlayout.a.h;
import com.calbenor.base.widget.smartrefreshlayout.c.c;

public class UsedMusicFragment extends MusicBaseFragment {

    /**
     * Values go into fields, not arguments; video is dereferenced here, so it must not be null.
     */
    public static UsedMusicFragment newInstance(int shootTime, Video video) {
        UsedMusicFragment fragment = new UsedMusicFragment();
        fragment.shootTime = shootTime;
        fragment.video = video;
        fragment.entrySource = video.getResType();
        return fragment;
    }

    @Override
    public void refreshOrScrollToTop() {
        // canScrollVertically(-1) is false when the list is already at its top, and only then is
        // n() called on refreshLayout; otherwise, including a null musicRecycler, scrollToTop is
        // called.
        if (musicRecycler != null && !musicRecycler.canScrollVertically(-1)) {
            refreshLayout.n();
        } else {
            RecyclerViewUtil.scrollToTop(musicRecycler);
        }
    }

    @Override
    public void showBlank(boolean show) {
        super.showBlank(show);
        ViewUtils.setTextById(rootView, R.id.ugc_music_blank_text,
                getResources().getString(R.string.ugc_no_used_music_tip));
        ViewUtils.setVisibilityById(rootView, R.id.btn_retry, View.VISIBLE);
        // Retry does not reload this list: it asks a VideoMusicActivity host to go back to its
        // first page and reports a tab select with "recommend".
        ViewUtils.setDebouncedOnClickById(rootView, R.id.btn_retry, v -> {
            FragmentActivity activity = getActivity();
            if (activity != null && activity instanceof VideoMusicActivity) {
                ((VideoMusicActivity) activity).resetToFirstPage();
                RecordAnalytics.reportTabSelect(entrySource, "recommend");
            }
        });
    }

    @Override
    public void createAdapter() {
        // Without an attached activity no adapter is built and musicAdapter keeps its previous
        // value.
        if (getActivity() != null) {
            musicAdapter = new VideoMusicAdapter(shootTime, true,
                    VideoMusicAdapter.AdapterType.USED, video);
            musicAdapter.attachRecyclerView(musicRecycler);
            musicRecycler.setAdapter(musicAdapter);
        }
    }

    @Override
    public void bindListeners() {
        refreshLayout.a(refreshListener);
    }

    @Override
    public int getMusicType() {
        return 3;
    }

    @Override
    public int getSubType() {
        return -2;
    }

    private c refreshListener = (h layout) -> {
        // Old items are cleared before the fetch, so new results replace the previous list instead
        // of being appended to it.
        musicAdapter.clearMusic();
        MusicRepository.fetchMusicList(0, 10, (error, model) ->
                AppContext.postToMain(() -> {
                    refreshLayout.j();
                    musicList = model;
                    if (!CollectionUtils.isEmpty(musicList)) {
                        musicAdapter.appendMusic(musicList);
                        musicRecycler.setVisibility(View.VISIBLE);
                        blankContainer.setVisibility(View.GONE);
                        MusicExposureReporter.reportVisible(musicRecycler, entrySource);
                    } else {
                        showBlank(true);
                    }
                }));
        // Playback is paused right away, without waiting for the fetch to finish.
        pausePlayback();
    };
}
