/*
 * Handles background music for recording: the music button, the track-picking flow, the cover, and
 * lyrics that follow recording progress. A tap opens the picker when there is no music and
 * otherwise a dialog to change or delete it. A picked track is stored on the Video, shown on the
 * cover, its lyrics are loaded, and recording is trimmed to the shorter of the track and
 * RecordConfig.maxMusicDuration. The constructor registers a listener on the camera controller, so
 * lyrics time moves with recorded duration and clip deletion. MusicListener lets another component
 * react when music is changed or cleared.
 */
package com.ali.android.record.controller.component;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.ali.android.R;
import com.ali.android.record.listener.RecordListener;
import com.ali.android.record.listener.RecordListenerAdapter;
import com.ali.android.record.helper2.MagicCameraController;
import com.ali.android.record.config.RecordConfig;
import com.ali.android.record.controller.module.view.LyricsController;
import com.ali.android.record.nier.component.MusicPicker;
import com.ali.android.record.nier.model.Clip;
import com.ali.android.record.nier.model.Music;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.nier.model.log.MusicLog;
import com.ali.android.record.nier.model.log.ReportLog;
import com.ali.android.record.ui.widget.MusicCoverLayout;
import com.ali.android.record.utils.RecordAnalytics;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.DeviceUtils;
import com.calbenor.base.util.FileUtils;
import com.calbenor.base.widget.buce.BuceImageView;
import com.calbenor.base.widget.dialog.CommonDialog;
import com.calbenor.base.widget.lrc.LrcBean;
import com.calbenor.base.widget.lrc.LrcRenderer;
import com.calbenor.base.widget.lrc.LrcView;

import java.util.Arrays;
import java.util.List;

public class MusicController {

    private ViewGroup container;
    private FragmentActivity activity;

    private MusicCoverLayout musicCover;
    private BuceImageView countDownView;
    private LyricsController lyricsController;
    private LrcView lrcView;

    private MusicListener listener;

    private Video video;
    private ReportLog reportLog;

    private MagicCameraController cameraController;

    /**
     * Keeps the lyrics position equal to the recorded time; after clips are deleted the camera's
     * remaining recorded duration is used.
     */
    private RecordListener recordListener = new RecordListenerAdapter() {
        @Override
        public void onClipsDeleted() {
            syncLyrics(cameraController.getRecordedDuration());
        }

        @Override
        public void onDurationChanged(long duration) {
            syncLyrics(duration);
        }
    };

    public MusicController(ViewGroup container, Video video, ReportLog reportLog,
                           MagicCameraController cameraController) {
        this.container = container;
        this.video = video;
        this.reportLog = reportLog;
        this.cameraController = cameraController;
        // The container's context must be a FragmentActivity, or this cast throws
        // ClassCastException.
        this.activity = (FragmentActivity) container.getContext();

        setup();
    }

    private void setup() {
        bindViews();
        bindClicks();
        // Logs music that is already set on the video when the controller is created.
        logMusic(video.getMusic());
    }

    private void bindViews() {
        musicCover = container.findViewById(R.id.ugc_record_btn_music);
        countDownView = container.findViewById(R.id.record_count_down);
        lyricsController = new LyricsController(container);

        cameraController.addListener(recordListener);
    }

    public void selectMusic(Music music) {
        // Music picked after clips exist starts where the recording left off: clips of 2000 and
        // 3000 and a start time of 1000 give a new start time of 6000.
        List<Clip> clipList = video.getRecord().getVideoClips();
        if (!CollectionUtils.isEmpty(clipList)) {
            long duration = 0;
            for (Clip clip : clipList) {
                duration += clip.getDuration();
            }
            music.setStartTime(music.getStartTime() + duration);
        }
        cameraController.setMusicPath(music.getPath());
        cameraController.setAudioPath(video.getRecord().getAacFilePath());
        cameraController.setRecordedDuration(video.getRecord().getCurrentTime());
        cameraController.setKeepAudio(false);
        cameraController.setAudioEnabled(true);
        // prepare is called last, after the music, audio path, recorded time and audio flags are
        // set.
        cameraController.prepare();

        if (!TextUtils.isEmpty(music.getSubtitlePath())) {
            showLyrics();
            // Posted to the main thread so the sync runs after the current work, once showLyrics
            // has set lrcView.
            AppContext.postToMain(() -> syncLyrics(video.getRecord().getCurrentTime()));
        }
    }

    public void refreshLyrics() {
        // Only a non-null subtitle path is checked here; loadLyrics hides the lyrics again if the
        // file does not exist.
        if (video.getMusic() != null && video.getMusic().getSubtitlePath() != null) {
            showLyrics();
        } else {
            hideLyrics();
        }
    }

    public void logMusic(Music music) {
        if (music != null) {
            reportLog.setMusicLog(MusicLog.builder()
                    .musicId(music.getId())
                    .musicTitle(music.getTitle())
                    .musicSinger(music.getSinger())
                    .musicType(music.getType())
                    .build());
        }
    }

    private void onMusicClicked() {
        // Throttling makes rapid repeated taps do nothing.
        if (!DeviceUtils.isThrottled()) {
            if (hasMusic()) {
                showMusicDialog();
            } else {
                openMusicPicker(true);
            }
        }
    }

    private boolean hasMusic() {
        return video != null
                && video.getMusic() != null
                && video.getMusic().getPath()!=null
                && video.getMusic().getType() != -1000;
    }

    private void showMusicDialog() {
        CommonDialog.create(activity)
                .setSingleButton(true)
                .setSingleRightTextRes(R.string.g_cancel)
                .setTitleRes(R.string.ugc_record_edit_music)
                .setHideContent(true)
                .setTextIds(Arrays.asList(R.string.ugc_dialog_change_music, R.string.ugc_dialog_delete_music))
                .setIconIds(Arrays.asList(R.drawable.ugc_dialog_change_music, R.drawable.ugc_dialog_delete_music))
                .setItemListener((index) -> {
                    // Item 0 opens the picker to change the track; item 1 deletes the music.
                    if (index == 0) {
                        openMusicPicker(false);
                    } else if (index == 1) {
                        // Deleting clears the music and its log, blanks the cover, hides lyrics,
                        // tells the listener, and trims recording to the maximum music length.
                        video.setMusic(null);
                        reportLog.setMusicLog(null);
                        updateMusicCover();
                        hideLyrics();
                        if (listener != null) {
                            listener.onMusicCleared();
                        }

                        if (cameraController != null) {
                            cameraController.trimTo(RecordConfig.maxMusicDuration);
                        }
                        RecordAnalytics.reportMusicEvent("delete", video);
                    }
                }).display();

        RecordAnalytics.reportMusicEvent("dialog", video);
    }

    private void openMusicPicker(boolean newMusic) {
        // newMusic only chooses the analytics event name; the picker is opened the same way in
        // both cases.
        MusicPicker.launch(activity, -1L, video,
                ((music, musicLog) -> onMusicPicked(music, musicLog)));

        RecordAnalytics.reportMusicEvent(newMusic ? "open" : "change", video);
    }

    public void onMusicPicked(Music music, MusicLog musicLog) {
        video.setMusic(music);
        reportLog.setMusicLog(musicLog);
        updateMusicCover();
        // Lyrics are always shown after a pick; loadLyrics hides them again when the track has no
        // subtitle file.
        showLyrics();
        if (listener != null) {
            listener.onMusicChanged(music);
        }

        if (cameraController != null) {
            // Recording is trimmed to the shorter of the two: with a maximum of 60000 and a 90000
            // track it trims to 60000, and a 40000 track trims to 40000.
            cameraController.trimTo(music.getDur() > RecordConfig.maxMusicDuration ?
                    RecordConfig.maxMusicDuration : music.getDur());
        }
    }

    public void updateMusicCover() {
        if (hasMusic()) {
            musicCover.setMusic(video.getMusic().getTitle(), video.getMusic().getPoster());
        } else {
            musicCover.setMusic(null, null);
        }
    }

    public void replaceMusic(Music music) {
        // Unlike onMusicPicked, this updates only the video and the cover: there is no lyrics
        // change, no log and no trim.
        video.setMusic(music);
        updateMusicCover();
    }

    public void showLyrics() {
        lyricsController.show();
        lrcView = lyricsController.getLyricsView();
        // Lyrics are loaded only after the next layout, so the view has its size, and the listener
        // removes itself so it runs once per call.
        lrcView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        loadLyrics();

                        lrcView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
    }

    private void loadLyrics() {
        if (video.getMusic() != null && FileUtils.isFileExists(video.getMusic().getSubtitlePath())) {
            if (video.getRecord() != null) {
                // A subtitle file sets the countdown to 3 and selects the countdown button;
                // hideLyrics sets it back to 0.
                video.getRecord().setCountDown(3);
                countDownView.setSelected(true);
            }
            LrcRenderer renderer = LrcRenderer.getInstance();
            renderer.load(video.getMusic().getSubtitlePath());
            List<LrcBean> lrcData = renderer.getLrcBeans();

            lrcView.setData(lrcData);
            // The lyrics start at the track's start time, which selectMusic may have moved past
            // footage already recorded.
            lrcView.updateCurrentTime(video.getMusic().getStartTime());
        } else {
            hideLyrics();
        }
    }

    public void hideLyrics() {
        if (video.getRecord() != null) {
            video.getRecord().setCountDown(0);
            countDownView.setSelected(false);
        }
        lyricsController.hide();
    }

    private void syncLyrics(long currentTime) {
        if (lrcView != null) {
            // Negative times are treated as 0 before the track's start offset is added, so -50
            // with a start time of 4000 gives 4000.
            if (currentTime < 0) {
                currentTime = 0;
            }
            if (video.getMusic() != null) {
                currentTime += video.getMusic().getStartTime();
            }
            lrcView.updateCurrentTime(currentTime);
        }
    }

    public void resetLyrics() {
        if (lrcView != null) {
            lrcView.resetCurrentTime();
        }
    }

    public void clearMusic() {
        video.setMusic(null);
        // The cover is made visible again even if another component hid it.
        musicCover.setVisibility(View.VISIBLE);
        hideLyrics();
        updateMusicCover();
    }

    private void bindClicks() {
        musicCover.setOnClickListener((v) -> onMusicClicked());
    }

    public void setListener(MusicListener listener) {
        this.listener = listener;
    }

    public interface MusicListener {
        void onMusicCleared();

        void onMusicChanged(Music music);
    }
}
