/*
 * Base for music-list screens: it lays out a vertical list with a blank state, previews a chosen
 * track on one MediaPlayer by looping a computed clip, and returns the chosen track to the host
 * activity. Subclasses supply the adapter, extra listeners, the layout and the music type ids.
 * loadData builds the views, whose setup calls createAdapter, and then binds the shared listener.
 * startOffset and clipDuration are written on selection or drag, read by playRunnable, and written
 * into the result when a track is added. The pause and stop paths remove playRunnable from the
 * main thread so the loop cannot restart the player.
 */
package com.ali.android.record.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ali.android.R;
import com.ali.android.record.helper.MusicExposureReporter;
import com.ali.android.record.nier.model.Music;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.nier.model.log.MusicLog;
import com.ali.android.record.ui.adapter.VideoMusicAdapter;
import com.ali.android.record.ui.widget.TopSpacingDecoration;
import com.ali.android.record.utils.MusicClipUtils;
import com.ali.android.record.utils.MusicUtils;
import com.ali.android.record.utils.RecordAnalytics;
import com.calbenor.base.basefragment.lazy.LazyFragment;
import com.calbenor.base.basefragment.model.detail.MusicInfo;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.MainThreadUtils;
import com.calbenor.base.util.RecyclerViewUtil;
import com.calbenor.base.util.SpUtil;
import com.calbenor.base.util.ToastUtils;
import com.calbenor.base.widget.smartrefreshlayout.SmartRefreshLayout;

import java.util.List;

public abstract class MusicBaseFragment extends LazyFragment {

    /**
     * Passed to the exposure reports, analytics events and clip computations.
     */
    protected int entrySource;
    protected Video video;

    protected View rootView;
    protected RecyclerView musicRecycler;
    protected VideoMusicAdapter musicAdapter;

    protected RelativeLayout blankContainer;
    protected ImageView blankBackground;
    protected TextView blankText;
    /**
     * Set once a result has been sent; pausePlayback then keeps the adapter's selection instead of
     * resetting it.
     */
    private boolean resultSet;

    protected List<MusicInfo> musicList;
    protected LinearLayoutManager layoutManager;
    private MediaPlayer mediaPlayer;
    private AudioManager audioManager;
    protected SmartRefreshLayout refreshLayout;
    protected View retryButton;

    /**
     * Input to the clip computations; startOffset and clipDuration are milliseconds, as both
     * seekTo and postDelayed take them.
     */
    protected int shootTime;
    protected int startOffset;
    protected int clipDuration;

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    protected void loadData() {
        super.loadData();
        // initViews must come first, because createAdapter runs inside it and bindAdapter needs
        // musicAdapter.
        initViews();
        bindAdapter();
        // h(0) is called only while musicList is null or empty, so a list that already has items
        // is kept.
        if (CollectionUtils.isEmpty(musicList)) {
            refreshLayout.h(0);
        }
    }

    @Override
    protected void onShow() {
        super.onShow();
        // Exposure is reported when the page shows and again each time scrolling settles.
        MusicExposureReporter.reportVisible(musicRecycler, entrySource);
    }

    // Loops the selected clip: seek to its start, play, and repeat after the clip duration
    private Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            mediaPlayer.seekTo(startOffset);
            mediaPlayer.start();
            // Reposts itself every clipDuration ms, e.g. startOffset 15000 and clipDuration 30000
            // replays from 15s every 30s.
            MainThreadUtils.postDelayed(this, clipDuration);
        }
    };

    protected void initViews() {
        Activity activity = this.getActivity();
        // When detached from an activity nothing is built and the player is not created.
        if (activity == null) {
            return;
        }

        blankContainer = rootView.findViewById(R.id.ugc_music_blank_container);
        musicRecycler = rootView.findViewById(R.id.ugc_music_list);
        retryButton = rootView.findViewById(R.id.btn_retry);
        blankBackground = rootView.findViewById(R.id.ugc_music_blank_bg);
        blankText = rootView.findViewById(R.id.ugc_music_blank_text);
        musicRecycler.addItemDecoration(new TopSpacingDecoration());
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.ugc_music_refresh_layout);
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        musicRecycler.setLayoutManager(layoutManager);
        musicRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        MusicExposureReporter.reportVisible(recyclerView, entrySource);
                        break;
                    default:
                        break;
                }
            }
        });
        createAdapter();

        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // One player is reused for every track; onMusicSelect resets it for each new source.
        mediaPlayer = new MediaPlayer();
    }

    private void bindAdapter() {
        musicAdapter.setListener(musicActionListener);
        bindListeners();
    }

    private VideoMusicAdapter.MusicActionListener musicActionListener = new VideoMusicAdapter.MusicActionListener() {

        @Override
        public void onMusicProgress(MusicInfo musicInfo, int position, long newOffset) {
            // Dragging the clip start cancels the loop, stores the new offset and restarts at once
            // from it, keeping the current clipDuration.
            MainThreadUtils.removeCallbacks(playRunnable);
            startOffset = (int) newOffset;
            MainThreadUtils.postDelayed(playRunnable, 0);
            RecordAnalytics.reportMusicSelect("cut",
                    entrySource, musicInfo, video, "online".equals(musicInfo.srcPosition) ? "online" : "local", null, null);
        }

        // Returns true only when playback was started; a pause or any exception returns false.
        @Override
        public boolean onMusicPlayToggle(MusicInfo musicInfo, int position) {
            boolean playing = false;
            try {
                musicRecycler.smoothScrollToPosition(position);
                if (mediaPlayer.isPlaying()) {
                    MainThreadUtils.removeCallbacks(playRunnable);
                    mediaPlayer.pause();
                } else {
                    mediaPlayer.start();
                    playing = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return playing;
        }

        @Override
        public void onMusicSelect(MusicInfo musicInfo, int position) {
            if (audioManager != null) {
                float streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                // The ratio is a float, e.g. volume 1 of 15 gives about 0.067, which is at or
                // under 0.1 and so qualifies for the hint.
                if (streamVolume / streamMaxVolume <= 0.1) {
                    long curTime = System.currentTimeMillis();
                    long lastTime = SpUtil.getLong("pre_key_record_tips_music");
                    // Show the low-volume hint at most once a day
                    if (curTime - lastTime > 86400000L) {
                        ToastUtils.showToast(MusicBaseFragment.this.getString(R.string.record_music_volume_tips));
                        SpUtil.putLong("pre_key_record_tips_music", curTime);
                    }
                }
            }
            try {
                MainThreadUtils.removeCallbacks(playRunnable);
                // The player is reset before a new source is set; an empty path returns from the
                // whole method, so the scroll and analytics below are skipped too.
                mediaPlayer.reset();
                if (musicInfo.path == null || musicInfo.path.isEmpty()) {
                    return;
                }
                mediaPlayer.setDataSource(musicInfo.path);
                mediaPlayer.prepare();
                mediaPlayer.setLooping(true);
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        int duration = mp.getDuration();
                        // The clip start and length come from MusicClipUtils, based on the entry
                        // source, the shoot time and the track's duration.
                        startOffset = MusicClipUtils.computeMusicStart(entrySource, shootTime, musicInfo);
                        clipDuration = MusicClipUtils.computeTrimmedTime(entrySource, shootTime, duration, startOffset);
                        MainThreadUtils.postDelayed(playRunnable, 0);
                    }
                });
            } catch (Exception ignored) {

            }
            musicRecycler.smoothScrollToPosition(position);
            RecordAnalytics.reportMusicSelect("play",
                    entrySource, musicInfo, video, "online".equals(musicInfo.srcPosition) ? "online" : "local", null, null);
        }

        @Override
        public void onRefresh() {
            try {
                if (mediaPlayer.isPlaying()) {
                    MainThreadUtils.removeCallbacks(playRunnable);
                    mediaPlayer.pause();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onMusicAdd(MusicInfo musicInfo, int position) {
            // The loop is stopped before finishing, so no repost fires against the closing screen.
            MainThreadUtils.removeCallbacks(playRunnable);
            mediaPlayer.pause();
            finishWithMusic(musicInfo);
        }

        @Override
        public void onMusicClick(MusicInfo musicInfo) {
            onMusicClicked(musicInfo);
        }

    };

    public abstract void createAdapter();

    public abstract void bindListeners();

    public abstract int getMusicType();

    public abstract int getSubType();

    /**
     * Formats the clip's start and end, builds the Music and MusicLog extras, and sets RESULT_OK
     * on the activity. resultSet is set before finish, so the onPause that follows keeps the
     * selection.
     */
    private void finishWithMusic(MusicInfo musicInfo) {
        String startStr = MusicUtils.formatDuration(startOffset);
        String endStr = MusicUtils.formatTimeSum(startOffset, clipDuration);
        RecordAnalytics.reportMusicSelect("add", entrySource,
                musicInfo, video, "online".equals(musicInfo.srcPosition) ? "online" : "local",
                startStr, endStr);
        Music music = MusicUtils.buildMusic(musicInfo, startOffset, clipDuration, getMusicType());
        MusicLog musicLog = MusicUtils.buildMusicLog(
                musicInfo,
                startStr,
                endStr,
                getMusicType(),
                getSubType()
        );
        Intent intent = new Intent();
        intent.putExtra("key_music", music);
        intent.putExtra("key_music_log", musicLog);

        Activity activity = this.getActivity();
        if (activity != null) {
            resultSet = true;
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    /**
     * Hook for subclasses; it does nothing by default.
     */
    public void onMusicClicked(MusicInfo info) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen pauses the preview and stops the loop.
        pausePlayback();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }

    public void pausePlayback() {
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            // playSelected always runs, and the selection is reset unless a result was already
            // sent.
            musicAdapter.playSelected();
            if (!resultSet) {
                musicAdapter.resetSelection();
            }
            MainThreadUtils.removeCallbacks(playRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the loop and clears the prepared listener before stopping and releasing, so neither
     * can touch the released player.
     */
    protected void releasePlayer() {
        MainThreadUtils.removeCallbacks(playRunnable);
        try {
            if (mediaPlayer != null) {
                mediaPlayer.setOnPreparedListener(null);
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void showBlank(boolean empty) {
        musicRecycler.setVisibility(View.GONE);
        blankContainer.setVisibility(View.VISIBLE);
    }

    /**
     * When the list cannot scroll further up, n() is called on the refresh layout; otherwise the
     * list scrolls to the top.
     */
    public void refreshOrScrollToTop() {
        if (musicRecycler != null && !musicRecycler.canScrollVertically(-1)) {
            refreshLayout.n();
        } else {
            RecyclerViewUtil.scrollToTop(musicRecycler);
        }
    }

    /**
     * Subclasses may override this to inflate a different layout in onCreateView.
     */
    public int getLayoutId() {
        return R.layout.fragment_music_base;
    }

}
