/*
 * Adapts the platform android.media.MediaPlayer to the VideoPlayer interface. Control calls and
 * getters forward to the platform player behind a null check, falling back to 0 or false. Each
 * listener setter wraps the caller's listener in a platform callback that reports this adapter as
 * the player. Looping, audio stream and buffering codes map onto platform calls and constants.
 */
package com.calbenor.android.player.engine;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;

public class SystemPlayer implements VideoPlayer {

    /**
     * One platform player per adapter, created in either constructor.
     */
    private MediaPlayer player;

    public SystemPlayer() {
        player = new MediaPlayer();
    }

    public SystemPlayer(Context context) {
        player = new MediaPlayer();
    }

    @Override
    public void reset() {
        if (player != null) {
            player.reset();
        }
    }

    @Override
    public void setDataSource(String uri) throws IllegalStateException, IllegalArgumentException, SecurityException, IOException {
        if (player != null) {
            player.setDataSource(uri);
        }
    }

    @Override
    public int getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    @Override
    public boolean isPlaying() {
        return player != null ? player.isPlaying() : false;
    }

    @Override
    public void seekTo(int progress) {
        if (player != null){
            player.seekTo(progress);
        }
    }

    @Override
    public void start() {
        if (player != null){
            player.start();
        }
    }

    @Override
    public void pause() {
        if (player != null){
            player.pause();
        }
    }

    @Override
    public void release() {
        if (player != null) {
            // Unlike ApolloPlayer, listeners are not cleared first; the freed platform player must
            // not be used afterwards.
            player.release();
        }
    }

    @Override
    public void setKeepScreenOn(boolean on) {
        if (player != null) {
            // The platform applies this flag only during playback and only once a SurfaceHolder is
            // set through setDisplay.
            player.setScreenOnWhilePlaying(on);
        }
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    /**
     * The annotation only silences lint; setSurface exists from API 14 on, so the call would fail
     * on older releases.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void setSurface(Surface surface) {
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public void prepareAsync() {
        if (player != null) {
            // Returns at once; start is only valid after the prepared callback has fired.
            player.prepareAsync();
        }
    }

    @Override
    public int getVideoWidth() {
        // Reports 0 while the size is still unknown, as well as when there is no player.
        return player != null ? player.getVideoWidth() : 0;
    }

    @Override
    public int getVideoHeight() {
        return player != null ? player.getVideoHeight() : 0;
    }

    @Override
    public void setPreparedListener(final PreparedListener listener) {
        if (player != null) {
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // The listener is called unchecked, so it must not be null by the time the
                    // platform reports preparation.
                    listener.onPrepared(SystemPlayer.this);
                }
            });
        }
    }

    @Override
    public void setCompletionListener(final CompletionListener listener) {
        if (player != null) {
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    listener.onCompletion(SystemPlayer.this);
                }
            });
        }
    }

    @Override
    public void setBufferingListener(final BufferingListener listener) {
        if (player != null) {
            player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    listener.onBufferingUpdate(SystemPlayer.this, percent);
                }
            });
        }
    }

    @Override
    public void setErrorListener(final ErrorListener listener) {
        if (player != null) {
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Platform errors carry only codes, so the exception argument is null; when
                    // the listener returns false, the platform goes on to call the completion
                    // listener.
                    return listener.onError(SystemPlayer.this, what, extra, null);
                }
            });
        }
    }

    @Override
    public void setInfoListener(final InfoListener listener) {
        if (player != null) {
            player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    return listener.onInfo(SystemPlayer.this, what, extra);
                }
            });
        }
    }

    @Override
    public void setAudioStream(int stream) {
        if (player != null) {
            // The value goes to setAudioStreamType, which takes a platform stream type constant
            // rather than a track index, and only takes effect if set before preparing.
            player.setAudioStreamType(stream);
        }
    }

    @Override
    public void setVideoSizeListener(final VideoSizeListener listener) {
        if (player != null) {
            // Checks the listener, so a null one is installed and simply drops size events; the
            // seek-complete setter below does the same.
            player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    if (listener != null) {
                        listener.onVideoSizeChanged(SystemPlayer.this, width, height);
                    }
                }
            });
        }
    }

    @Override
    public void setSeekCompleteListener(final SeekCompleteListener listener) {
        if (player != null) {
            player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    if (listener != null) {
                        listener.onSeekComplete(SystemPlayer.this);
                    }
                }
            });
        }
    }

    @Override
    public int getBufferingStartCode() {
        // The platform's buffering-start info constant, the what value the info listener receives
        // when buffering begins; 0 when there is no player.
        return player != null ? MediaPlayer.MEDIA_INFO_BUFFERING_START : 0;
    }

    @Override
    public int getBufferingEndCode() {
        // The matching buffering-end constant, also 0 when there is no player.
        return player != null ? MediaPlayer.MEDIA_INFO_BUFFERING_END : 0;
    }

    @Override
    public void releaseSurface() {

    }

    @Override
    public Bitmap getCurrentFrame() {
        return null;
    }

    @Override
    public void setStatisticListener(StatisticListener listener) {

    }

    @Override
    public void setLooping(boolean loop) {
        if(player != null){
            // Uses the platform's own looping flag; while it is on, the completion listener is not
            // called at the end of the media.
            player.setLooping(loop);
        }
    }
}
