/*
 * Frame layout that plays an album as a swipeable picture slideshow with looping background music.
 * setAlbumInfo wires the ViewPager, adapter and page listener, and reports a play start if
 * statistics exist. It then either plays a local music file or downloads music, and the download's
 * success callback plays it on the main thread. The playing flag records the wanted state and
 * prepared records whether the MediaPlayer may start, so music begins at whichever comes last:
 * preparation or resume. A PlayTimer started at construction measures play time, which reportEnd
 * sends along with the page count.
 */
package com.calbenor.base.ppt;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calbenor.base.R;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.util.MusicDownloadUtil;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AlbumPlayer extends FrameLayout {

    private AlbumInfo albumInfo;

    private ViewPager viewPager;

    private AlbumPagerAdapter pagerAdapter;

    private MediaPlayer mediaPlayer;

    /**
     * Wanted playback state, set by resumeMusic and pauseMusic and read when asynchronous
     * preparation completes.
     */
    private boolean playing = false;

    /**
     * True only after the current MediaPlayer finishes prepareAsync; reset for each new player.
     */
    private boolean prepared = false;

    /**
     * When set, onResume runs it once instead of resuming music, then clears it.
     */
    private Runnable pendingAction;

    // 播放统计
    private AlbumStatics statistics;

    private PlayTimer timer = new PlayTimer();

    public AlbumPlayer(Context context) {
        this(context, null);
    }

    public AlbumPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlbumPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        viewPager = new ViewPager(getContext());
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);

        pagerAdapter = new AlbumPagerAdapter(this);

        addView(viewPager, new LayoutParams(-1, -1));

        // Play time is counted from construction, not from when an album is set.
        timer.start();
    }

    /**
     * Statistics are optional. setAlbumInfo and reportEnd report only if this was called first,
     * and setExtraMap needs it.
     */
    public void initStatistics() {
        statistics = new AlbumStatics();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Looks the indicator view up among this layout's descendants on each call. The page is shown
     * 1-based: item 0 of 5 pages reads 1/5.
     */
    private void updatePageIndicator() {
        TextView textView = (TextView) findViewById(R.id.ppt_player_page_indicator);
        textView.setText(String.format(
                Locale.getDefault(),
                "%1$d/%2$d",
                viewPager.getCurrentItem() + 1,
                pagerAdapter.getCount())
        );
    }

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int arg0) {}

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {}

        @Override
        public void onPageSelected(int position) {
            // Marking the page shown lets reportEnd count it in pic_show; reportEnd counts the
            // first page as shown regardless.
            Picture picture = albumInfo.getPages().get(position);
            picture.setShown(true);

            updatePageIndicator();
        }
    };

    public void setAlbumInfo(AlbumInfo albumInfo) {
        this.albumInfo = albumInfo;

        pagerAdapter.setAlbumInfo(albumInfo);
        viewPager.setAdapter(pagerAdapter);
        // Removing before adding keeps exactly one registration when setAlbumInfo is called
        // repeatedly.
        viewPager.removeOnPageChangeListener(pageListener);
        viewPager.addOnPageChangeListener(pageListener);

        if (statistics != null) {
            statistics.setAlbumInfo(albumInfo);
            statistics.reportStart();
        }

        updatePageIndicator();

        // A non-empty local path takes priority; otherwise music is downloaded using the album's
        // id, MD5 and URI.
        if (!TextUtils.isEmpty(albumInfo.getLocalMusicPath())) {
            playMusic(albumInfo.getLocalMusicPath());
        } else {
            fetchMusic();
        }
    }

    /**
     * Requires setAlbumInfo to have run first, since this writes into the current album.
     */
    public void setMusicInfo(String musicId, String musicUrl, String musicMd5) {
        albumInfo.setMusicId(musicId);
        albumInfo.setMusicUri(musicUrl);
        albumInfo.setMusicMd5(musicMd5);

        fetchMusic();
    }

    public void setLocalMusic(String localPath) {
        albumInfo.setLocalMusicPath(localPath);

        // Current music always stops first; an empty path leaves the album silent.
        stopMusic();

        if (!TextUtils.isEmpty(localPath)) {
            playMusic(localPath);
        }
    }

    private void playMusic(String localPath) {
        // Releases any previous player so only one MediaPlayer exists at a time.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        try {
            // Cleared before the new player exists so resumeMusic cannot start it before
            // preparation.
            prepared = false;
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(localPath);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.prepareAsync();
            // Starts playback on preparation only if resume was already requested; otherwise a
            // later resumeMusic starts it.
            mediaPlayer.setOnPreparedListener(mp -> {
                prepared = true;
                if (playing) {
                    mediaPlayer.start();
                }
            });

            mediaPlayer.setLooping(true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void onResume() {
        timer.resume();

        // A pending action replaces the automatic music resume for this one call.
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        } else {
            resumeMusic();
        }
    }

    public void onPause() {
        timer.pause();

        pauseMusic();
    }

    public void reportEnd() {
        // Milliseconds since construction minus paused time; video_time carries the number of
        // pages, not a duration.
        long ts = timer.elapsed();
        Map<String, String> args = new HashMap<>();
        args.put("ts", String.valueOf(ts));
        if (albumInfo != null) {
            args.put("video_time", String.valueOf(albumInfo.getPages().size()));
        }

        if (statistics != null) {
            statistics.reportEnd(args);
        }

        stopMusic();
    }

    public void pauseMusic() {
        playing = false;

        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    public void resumeMusic() {
        playing = true;

        // If the player is not yet prepared, setting playing lets the prepared listener start it
        // later.
        if (mediaPlayer != null && prepared) {
            mediaPlayer.start();
        }
    }

    public void stopMusic() {
        if (mediaPlayer != null) {
            // The field is nulled after release, so pause and resume do nothing until playMusic
            // creates a new player.
            mediaPlayer.stop();

            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void fetchMusic() {
        MusicDownloadUtil.download(
                albumInfo.getMusicId(),
                albumInfo.getMusicMd5(),
                albumInfo.getMusicUri(),
                new AlbumInfoCallback(this)
        );
    }

    /**
     * Static and holding only a weak reference, so a pending download does not keep a strong
     * reference to the player.
     */
    static class AlbumInfoCallback implements MusicDownloadUtil.DownloadCallback {

        private WeakReference<AlbumPlayer> playerRef;

        AlbumInfoCallback(AlbumPlayer player) {
            playerRef = new WeakReference<>(player);
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onProgress(int progress) {

        }

        @Override
        public void onSuccess(MusicDownloadUtil.MusicFiles musicFiles) {
            // Playback is posted to the main thread and skipped if the player has already been
            // collected.
            AppContext.postToMain(() -> {
                if (playerRef.get() != null) {
                    playerRef.get().playMusic(musicFiles.getMusicFile());
                }
            });
        }

        @Override
        public void onError(MusicDownloadUtil.MusicFiles musicFiles, String msg) {

        }
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public AlbumStatics getAlbumStatics() {
        return statistics;
    }

    public void setExtraMap(Map<String,String> extraMap) {
        // Requires initStatistics to have been called.
        statistics.putExtras(extraMap);
    }
}
