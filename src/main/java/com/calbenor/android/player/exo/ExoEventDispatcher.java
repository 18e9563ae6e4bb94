/*
 * Turns ExoPlayer callbacks into the VideoPlayer listener calls of one ExoPlayerImpl. The
 * constructor registers two Player.Listener objects on the wrapped ExoPlayer. The first records
 * the video size and signals the first rendered frame. The second turns state changes, errors and
 * position jumps into info, buffering, completion, error and seek-complete calls. Each target
 * listener sits in a field set by its setter and is skipped while null. The owning player calls
 * prepare() and reportStatistics() directly, and the flag set by reportStatistics changes what
 * later errors report.
 */
package com.calbenor.android.player.exo;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.video.VideoSize;
import com.calbenor.android.player.PlayerHost;
import com.calbenor.android.player.engine.VideoPlayer;
import com.calbenor.android.player.exo.datasource.CacheFileNames;
import com.calbenor.android.player.exo.datasource.a.CacheFile;
import com.calbenor.base.account.ServiceRegistry;

import java.util.Map;

public class ExoEventDispatcher {

    private ExoPlayerImpl player;

    private VideoPlayer.StatisticListener statisticListener;
    private VideoPlayer.BufferingListener bufferingListener;
    private VideoPlayer.PreparedListener preparedListener;
    private VideoPlayer.CompletionListener completionListener;
    private VideoPlayer.InfoListener infoListener;
    private VideoPlayer.SeekCompleteListener seekCompleteListener;
    private VideoPlayer.VideoSizeListener videoSizeListener;
    private VideoPlayer.ErrorListener errorListener;

    /**
     * Last size seen in onVideoSizeChanged; both stay 0 until the first such callback.
     */
    private int videoWidth;
    private int videoHeight;

    public void setStatisticListener(VideoPlayer.StatisticListener listener) {
        this.statisticListener = listener;
    }

    public void setBufferingListener(VideoPlayer.BufferingListener listener) {
        this.bufferingListener = listener;
    }

    public void setCompletionListener(VideoPlayer.CompletionListener listener) {
        this.completionListener = listener;
    }

    public void setErrorListener(VideoPlayer.ErrorListener listener) {
        this.errorListener = listener;
    }

    public void setInfoListener(VideoPlayer.InfoListener listener) {
        this.infoListener = listener;
    }

    public void setPreparedListener(VideoPlayer.PreparedListener listener) {
        this.preparedListener = listener;
    }

    public void setSeekCompleteListener(VideoPlayer.SeekCompleteListener listener) {
        this.seekCompleteListener = listener;
    }

    public void setVideoSizeListener(VideoPlayer.VideoSizeListener listener) {
        this.videoSizeListener = listener;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    /**
     * getPlayer() reads the ExoPlayer out of the wrapper, so the wrapper must build its ExoPlayer
     * before creating this dispatcher, as the ExoPlayerImpl constructor does.
     */
    public ExoEventDispatcher(ExoPlayerImpl player) {
        super();
        this.player = player;
        getPlayer().addListener(new Player.Listener() {
            @Override
            public void onVideoSizeChanged(VideoSize videoSize) {
                // The size is stored before the listener is called, so getVideoWidth and
                // getVideoHeight already return the new values inside that callback.
                videoWidth = videoSize.width;
                videoHeight = videoSize.height;
                if (videoSizeListener != null) {
                    videoSizeListener.onVideoSizeChanged(player, videoSize.width, videoSize.height);
                }
            }

            @Override
            public void onRenderedFirstFrame() {
                if (infoListener != null) {
                    infoListener.onInfo(player, 3, 0);
                }
            }
        });
        final ExoPlayerImpl playerRef = player;
        getPlayer().addListener(new Player.Listener() {

            // the first seek-processed event is not reported
            boolean firstSeek = true;

            @Override public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override public void onTimelineChanged(Timeline timeline, int reason) {

            }

            @Override public void onTracksChanged(Tracks tracks) {

            }

            @Override public void onIsLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Buffering start and end are sent only on a change into or out of state 2
                // (buffering). For example, states 3, 2, 2, 3 send 701 once at the first 2 and 702
                // once at the final 3; the repeated 2 sends nothing. These are the codes
                // getBufferingStartCode and getBufferingEndCode return.
                int lastState = ExoEventDispatcher.this.playbackState;
                ExoEventDispatcher.this.playbackState = playbackState;

                if (lastState != 2 && ExoEventDispatcher.this.playbackState == 2 && infoListener != null) {
                    infoListener.onInfo(playerRef, 701, 0);
                }

                if (ExoEventDispatcher.this.playbackState != 2 && lastState == 2 && infoListener != null) {
                    infoListener.onInfo(playerRef, 702, 0);
                }

                // Unlike the info codes, this switch acts on every callback reporting state 2 or
                // 4, so a playWhenReady change while buffering or ended repeats the buffering
                // update or the completion call.
                switch (playbackState) {
                    case 2:
                        if (bufferingListener != null) {
                            bufferingListener.onBufferingUpdate(playerRef, getPlayer().getBufferedPercentage());
                        }
                        break;
                    case 4:
                        if (completionListener != null) {
                            completionListener.onCompletion(playerRef);
                        }
                        break;
                    default:
                }

            }

            @Override public void onRepeatModeChanged(int repeatMode) {

            }

            @Override public void onPlayerError(PlaybackException error) {
                error.printStackTrace();
                // Before the error listener hears of it, the screen is kept on through the
                // PlayerHost service and CacheFile.evict is given the cache path built from the
                // current source URL.
                ServiceRegistry.getService(PlayerHost.class).setKeepScreenOn(true);
                CacheFile.evict(CacheFileNames.getCachePath(playerRef.getSourceUrl()));
                if (errorListener != null) {
                    // The third argument is 1 once reportStatistics has run for this dispatcher,
                    // otherwise 0.
                    errorListener.onError(playerRef, ((ExoPlaybackException) error).type, statisticsReported ? 1 : 0, error);
                }
            }

            @Override public void onPositionDiscontinuity(int reason) {
                // Only reason 0 is reported, as info code 609; other reasons pass silently.
                if (reason == 0) {
                    if (infoListener != null) {
                        infoListener.onInfo(playerRef, 609, 0);
                    }
                }
            }

            @Override public void onPositionDiscontinuity(Player.PositionInfo oldPosition,
                    Player.PositionInfo newPosition, int reason) {
                // Non-seek jumps neither report nor use up the first-seek skip.
                if (reason != Player.DISCONTINUITY_REASON_SEEK) {
                    return;
                }
                // firstSeek belongs to this listener instance, so the skip happens once per
                // dispatcher, not once per data source.
                if (firstSeek) {
                    firstSeek = false;
                } else {
                    if (ExoEventDispatcher.this.seekCompleteListener != null) {
                        ExoEventDispatcher.this.seekCompleteListener.onSeekComplete(playerRef);
                    }
                }
            }
        });
    }

    /**
     * Though declared after the constructor, this initializer runs before the constructor body, so
     * the state starts at 1 and the first callback reporting 2 counts as entering buffering.
     */
    private int playbackState = 1;
    private ExoPlayer getPlayer() {
        return player.getPlayer();
    }

    /**
     * ExoPlayerImpl.setDataSource calls this right after player.prepare, so onPrepared fires
     * synchronously, before the ExoPlayer has loaded any media.
     */
    public void prepare() {
        if (preparedListener != null) {
            preparedListener.onPrepared(player);
        }
    }

    /**
     * Written by reportStatistics and read in onPlayerError; volatile so the read sees the write
     * across threads. Nothing sets it back to false.
     */
    private volatile boolean statisticsReported = false;

    /**
     * The flag is set before the listener check, so it is set even when no statistic listener is
     * registered.
     */
    public void reportStatistics(Map<String, String> statistics) {
        statisticsReported = true;

        if (statisticListener != null) {
            statisticListener.onStatistics(statistics);
        }
    }

}
