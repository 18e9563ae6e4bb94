/*
 * Implements VideoPlayer on top of a single ExoPlayer. The constructor builds the ExoPlayer with
 * an adaptive track selector and a bandwidth meter and leaves it paused. It then creates an
 * ExoEventDispatcher, which receives every listener setter and answers the size getters, and a
 * PlaybackReporter, which collects session data. setDataSource picks a data source by URL scheme
 * and free storage and prepares at once. start and pause toggle playWhenReady together with a
 * local playing flag; release stops any download, ends the session and passes its statistics to
 * the dispatcher.
 */
package com.calbenor.android.player.exo;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.util.Util;
import com.calbenor.android.player.engine.VideoPlayer;
import com.calbenor.android.player.exo.datasource.a.CacheHttpDataSourceFactory;
import com.calbenor.android.player.exo.datasource.load.VideoLoadManager;
import com.calbenor.android.player.exo.a.PlaybackReporter;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.log.Logger;

public class ExoPlayerImpl implements VideoPlayer {
    private ExoPlayer player;
    private ExoEventDispatcher dispatcher;
    private PlaybackReporter sessionHelper;
    private String sourceUrl;
    private boolean playing = false;

    /**
     * The ExoPlayer is built first because the dispatcher's constructor adds its listeners through
     * getPlayer().
     */
    public ExoPlayerImpl(Context context) {
        DefaultTrackSelector selector = new DefaultTrackSelector(context, new AdaptiveTrackSelection.Factory());
        this.player = new ExoPlayer.Builder(context, new DefaultRenderersFactory(context))
                .setTrackSelector(selector)
                .setBandwidthMeter(new DefaultBandwidthMeter.Builder(context).build())
                .build();
        // Playback begins only after start() sets playWhenReady.
        player.setPlayWhenReady(false);
        Logger.error("PlaySoundTrack", "exo init");
        this.dispatcher = new ExoEventDispatcher(this);
        this.sessionHelper = new PlaybackReporter(this);
    }

    @Override public void setPreparedListener(PreparedListener listener) {
        dispatcher.setPreparedListener(listener);
    }

    @Override public void setCompletionListener(CompletionListener listener) {
        dispatcher.setCompletionListener(listener);
    }

    @Override public void setBufferingListener(BufferingListener listener) {
        dispatcher.setBufferingListener(listener);
    }

    @Override public void setErrorListener(ErrorListener listener) {
        dispatcher.setErrorListener(listener);
    }

    @Override public void setInfoListener(InfoListener listener) {
        dispatcher.setInfoListener(listener);
    }

    @Override public void setSeekCompleteListener(SeekCompleteListener listener) {
        dispatcher.setSeekCompleteListener(listener);
    }

    @Override public void setVideoSizeListener(VideoSizeListener listener) {
        dispatcher.setVideoSizeListener(listener);
    }

    /**
     * Only rewinds to 0; the source, the listeners and the playing flag are kept.
     */
    @Override public void reset() {
        player.seekTo(0L);
    }

    @Override public void setDataSource(String url)
            throws IllegalStateException, IllegalArgumentException, SecurityException {
        this.sourceUrl = url;
        MediaSource source;
        if (isHttpUrl(url)) {
            if (hasFreeStorage()) {
                VideoLoadManager.getInstance().requestPlay(url);
                source = new ProgressiveMediaSource.Factory(new CacheHttpDataSourceFactory())
                        .createMediaSource(MediaItem.fromUri(Uri.parse(url)));
            } else {
                source = new ProgressiveMediaSource.Factory(new DefaultHttpDataSource.Factory().setUserAgent("mage"))
                        .createMediaSource(MediaItem.fromUri(Uri.parse(url)));
            }
        } else {
            source = new ProgressiveMediaSource.Factory(new FileDataSource.Factory())
                    .createMediaSource(MediaItem.fromUri(Uri.parse(url)));
        }

        // The prepared listener is notified right after prepare is requested, not when the
        // ExoPlayer reaches a ready state.
        player.prepare(source);
        dispatcher.prepare();
    }

    private boolean isHttpUrl(String url) {
        return url.startsWith("http://") || url.startsWith("https://");
    }

    private boolean hasFreeStorage() {
        long freeSize = Environment.getExternalStorageDirectory().getFreeSpace();
        // 20 * 1024 * 1024 / 2 = 10,485,760 bytes, measured on the external storage directory.
        if (freeSize < (20 * 1024 * 1024 / 2)) { // 10M
            return false;
        } else {
            return true;
        }
    }

    @Override public int getCurrentPosition() {
        return (int) player.getCurrentPosition();
    }

    public int getDuration() {
        return (int)player.getDuration();
    }

    @Override public boolean isPlaying() {
        // True only when the ExoPlayer is in state 3 (ready) and start() was called more recently
        // than pause(). For example, right after start() while still buffering it returns false.
        return player.getPlaybackState() == 3 && playing;
    }

    @Override public void seekTo(int msec) {
        player.seekTo((long) msec);
    }

    @Override public void start() {
        Logger.error("PlaySoundTrack", "exo start");
        playing = true;
        player.setPlayWhenReady(true);
        // Every call marks a start on the reporter, including repeated calls while already
        // playing.
        sessionHelper.markStart();
    }

    @Override public void pause() {
        Logger.error("PlaySoundTrack", "exo pause");
        // The reporter is not told about pauses; in this class only start and release reach it.
        playing = false;
        player.setPlayWhenReady(false);

    }

    /**
     * The order matters: the download is stopped, the end status is recorded and the player is
     * released before stats are handed to the statistic listener. After reportStatistics, any later
     * errors report 1.
     */
    @Override public void release() {
        // Same scheme test as isHttpUrl, so a stop is requested for any http or https URL, even
        // when setDataSource took the low-storage branch and never called requestPlay.
        if (!CollectionUtils.isEmpty(sourceUrl)
                && (sourceUrl.startsWith("http://") || sourceUrl.startsWith("https://"))) {
            VideoLoadManager.getInstance().requestStop(sourceUrl);
        }
        sessionHelper.recordEndStatus();
        player.release();
        dispatcher.reportStatistics(sessionHelper.buildParams());
    }

    @Override public void setKeepScreenOn(boolean keepScreenOn) {
    }

    @Override public void setDisplay(SurfaceHolder sh) {
        player.setVideoSurfaceHolder(sh);
    }

    @Override public void setSurface(Surface surface) {
        // An invalid surface is ignored and the previously set surface stays attached.
        if (surface.isValid()) {
            player.setVideoSurface(surface);
        }
    }

    @Override public void prepareAsync() {
    }

    @Override public int getVideoWidth() {
        return dispatcher.getVideoWidth();
    }

    @Override public int getVideoHeight() {
        return dispatcher.getVideoHeight();
    }

    /**
     * Matches the info code ExoEventDispatcher sends on entering buffering; the 702 below is what
     * it sends on leaving buffering.
     */
    @Override public int getBufferingStartCode() {
        return 701;
    }

    @Override public int getBufferingEndCode() {
        return 702;
    }

    @Override public void setAudioStream(int streamType) {
        // Maps the legacy stream type to a usage and a content type; the false argument keeps
        // ExoPlayer from handling audio focus.
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(Util.getAudioUsageForStreamType(streamType))
                .setContentType(Util.getAudioContentTypeForStreamType(streamType))
                .build(), false);
    }

    @Override public void releaseSurface() {
        player.clearVideoSurface();
    }

    @Override public Bitmap getCurrentFrame() {
        return null;
    }

    @Override public void setStatisticListener(final StatisticListener listener) {
        dispatcher.setStatisticListener(listener);
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    @Override public void setLooping(boolean looping) {
        // ExoPlayer repeat modes: 2 repeats the whole playlist and 0 turns repeat off.
        player.setRepeatMode(looping ? 2 : 0);
    }

    /**
     * ExoEventDispatcher uses this to register its listeners and to read the buffered percentage.
     */
    public ExoPlayer getPlayer() {
        return player;
    }
}
