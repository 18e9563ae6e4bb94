/*
 * Adapts the imported MediaPlayer engine to the VideoPlayer interface, so it can stand wherever a
 * VideoPlayer is used, as PlayerFactory does for type 1. Each control call forwards to the engine
 * behind a null check, and getters fall back to 0, false or null. Each listener setter wraps the
 * caller's listener in an engine callback that reports this adapter, not the engine, as the
 * player. Release detaches those wrappers before freeing the engine.
 */
package com.calbenor.android.player.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.UCMobile.Apollo.MediaPlayer;

import java.io.IOException;

public class ApolloPlayer implements VideoPlayer {

    /**
     * The one engine instance behind every call; each method checks it for null before use.
     */
    private MediaPlayer player;

    /**
     * The engine is built at once from the given context; PlayerFactory passes the application
     * context here.
     */
    public ApolloPlayer(Context context) {
        player = new MediaPlayer(context);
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
            // Clears all seven callbacks installed by the listener setters first, so the engine no
            // longer holds the wrappers or the caller listeners they capture, then frees the
            // engine.
            player.setOnPreparedListener(null);
            player.setOnCompletionListener(null);
            player.setOnBufferingUpdateListener(null);
            player.setOnErrorListener(null);
            player.setOnInfoListener(null);
            player.setOnVideoSizeChangedListener(null);
            player.setOnSeekCompleteListener(null);
            player.release();
        }
    }

    @Override
    public void setKeepScreenOn(boolean on) {
        if (player != null) {
            player.setScreenOnWhilePlaying(on);
        }
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void setSurface(Surface surface) {
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public void prepareAsync() {
        if (player != null) {
            // Returns at once; the listener set through setPreparedListener reports when playback
            // can start.
            player.prepareAsync();
        }
    }

    @Override
    public int getVideoWidth() {
        return player != null ? player.getVideoWidth() : 0;
    }

    @Override
    public int getVideoHeight() {
        return player != null ? player.getVideoHeight() : 0;
    }

    @Override
    public void setPreparedListener(final PreparedListener listener) {
        if (player != null) {
            // The caller's listener is called without a null check, so it must not be null by the
            // time preparation finishes.
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    listener.onPrepared(ApolloPlayer.this);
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
                    listener.onCompletion(ApolloPlayer.this);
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
                    listener.onBufferingUpdate(ApolloPlayer.this, percent);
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
                    // The engine gives only codes, so the exception argument is always null; the
                    // caller's return value goes back to the engine as whether the error was
                    // handled.
                    return listener.onError(ApolloPlayer.this, what, extra, null);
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
                    return listener.onInfo(ApolloPlayer.this, what, extra);
                }
            });
        }
    }

    @Override
    public void setAudioStream(int stream) {
        if (player != null) {
            // Forwards the value to the engine's audio track selection, matching the interface's
            // track index meaning.
            player.setAudioTrack(stream);
        }
    }

    @Override
    public void setVideoSizeListener(final VideoSizeListener listener) {
        if (player != null) {
            // Unlike the prepared, completion, buffering, error and info wrappers, this one checks
            // the listener, so a null listener is installed but drops the events; the
            // seek-complete setter below does the same.
            player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    if (listener != null) {
                        listener.onVideoSizeChanged(ApolloPlayer.this, width, height);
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
                        listener.onSeekComplete(ApolloPlayer.this);
                    }
                }
            });
        }
    }

    @Override
    public int getBufferingStartCode() {
        // A fixed engine code for buffering start, for matching against the what value passed to
        // the info listener; 0 when there is no engine.
        return player != null ? 701 : 0;
    }

    @Override
    public int getBufferingEndCode() {
        return player != null ? 702 : 0;
    }

    @Override
    public void releaseSurface() {

    }

    @Override
    public Bitmap getCurrentFrame() {
        // Frame capture is delegated to the engine; null when there is no engine.
        return player != null ? player.getCurrentFrame() : null;
    }

    @Override
    public void setStatisticListener(final StatisticListener listener) {
        if (player != null) {
            // The lambda returns false when the listener is null, so statistics nobody takes are
            // reported as not handled.
            player.setStatisticHelper(map -> {
                return listener != null ? listener.onStatistics(map) : false;
            });
        }
    }

    @Override
    public void setLooping(boolean loop) {
        if(player != null){
            // Looping goes through the engine's string option, with 1 to loop and 0 to stop
            // looping.
            player.setOption("rw.instance.set_looping", loop ? "1" : "0");
        }
    }
}
