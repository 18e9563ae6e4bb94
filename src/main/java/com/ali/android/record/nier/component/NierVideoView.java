/*
 * A TextureView that plays one video URI with MediaPlayer, fits it inside the view and can turn it
 * by quarter turns. The video opens only once both a URI and a Surface exist: setVideoUri and
 * onSurfaceTextureAvailable each try openVideo, which prepares asynchronously, and onPrepared then
 * applies a pending seek and the stored rotation and starts playback. A state field gates every
 * player call through isReadyToPlay. While playing, a handler ticks about every 30 ms to report
 * progress.
 */
package com.ali.android.record.nier.component;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.ali.android.record.RecordLogger;
import com.ali.android.record.utils.AudioFocusHelper;
import com.calbenor.base.util.DeviceUtils;
import com.calbenor.base.util.log.Logger;

import java.io.IOException;

public class NierVideoView extends TextureView {

  /**
   * Set together when the texture becomes available and freed together by releaseSurface;
   * openVideo needs surface to be non-null.
   */
  private SurfaceTexture surfaceTexture;
  private Surface surface;
  private MediaPlayer mediaPlayer;

  private Uri videoUri;
  private MediaPlayer.OnPreparedListener preparedListener;
  private MediaPlayer.OnCompletionListener completionListener;
  private MediaPlayer.OnVideoSizeChangedListener sizeChangedListener;
  private ProgressListener progressListener;

  /**
   * videoWidth and videoHeight are the decoder frame size, fitted sizes are the video rectangle
   * inside the view from onMeasure, and measured sizes are the view's own size; applyRotation uses
   * the fitted and measured pairs.
   */
  private int videoWidth;
  private int videoHeight;
  private int fittedWidth;
  private int fittedHeight;
  private int measuredWidth;
  private int measuredHeight;
  /**
   * Degrees. Only 0, 90, 180 and 270 change the transform, and 90 or 270 swap the video sides in
   * onMeasure.
   */
  private int rotation = 0;
  private boolean fillView = true;
  private float speed = 1.0f;
  private boolean looping;

  /**
   * Message 1 is the progress tick; it reaches progressListener only while the player exists and
   * is ready.
   */
  private Handler handler = new Handler(new Handler.Callback() {
      @Override public boolean handleMessage(Message msg) {
          switch (msg.what) {
              case 1: {
                  if (isReadyToPlay() && mediaPlayer != null && progressListener != null) {
                      progressListener.onProgress(mediaPlayer.getCurrentPosition(), getDuration());
                  }
                  break;
              }
          }
          return true;
      }
  });
  private ProgressTask progressTask;

  /**
   * The single task instance is reused so that removeCallbacks in stopProgressUpdates finds the
   * pending post. The task reschedules itself, so ticks continue until they are removed or the
   * player stops being ready.
   */
  private void startProgressUpdates() {
      if (progressTask == null) {
          progressTask = new ProgressTask();
      }
      handler.postDelayed(progressTask, 30);
  }

  private void stopProgressUpdates() {
      handler.removeCallbacks(progressTask);
  }

  private class ProgressTask implements Runnable {
      @Override public void run() {
          // The message is sent before the ready check, so one last tick may be sent after the
          // state changes; the handler's own ready check then skips it.
          handler.sendMessage(handler.obtainMessage(1));
          if (isReadyToPlay()) {
              startProgressUpdates();
          }
      }
  }

  public interface ProgressListener {
      void onProgress(int cur_time, int total_time);
  }

  private final TextureView.SurfaceTextureListener surfaceListener =
          new TextureView.SurfaceTextureListener() {

      // If setVideoUri ran before the texture existed, the video opens now. The null check keeps
      // an already open player from being replaced.
      @Override
      public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
          RecordLogger.info("onSurfaceTextureAvailable -> width is %d, height is %d", width, height);
          NierVideoView.this.surface = new Surface(surface);
          surfaceTexture = surface;
          if (videoUri != null && mediaPlayer == null) {
              openVideo();
          }
      }

      @Override
      public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
          RecordLogger.info("onSurfaceTextureSizeChanged -> width is %d, height is %d", width, height);
      }

      // The player is always released here. Per the TextureView contract, returning true lets the
      // view free the texture; the usual false, while surfaceTexture is still held, leaves it for
      // releaseSurface.
      @Override
      public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
          RecordLogger.info("onSurfaceTextureDestroyed");
          releasePlayer();
          if (DeviceUtils.isLollipopOrAbove() && surfaceTexture == null) {
              return true;
          }
          return false;
      }

      @Override
      public void onSurfaceTextureUpdated(SurfaceTexture surface) {
      }
  };

  /**
   * Below M the call is ignored and the speed is not stored. On M and above the value is kept for
   * start to apply, and it is pushed at once only while playing.
   */
  public void setSpeed(float speed) {
      if (speed != this.speed) {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
              this.speed = speed;
              if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                  mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speed));
              }
          }
      }
  }

  public NierVideoView(Context context) {
      this(context, null, 0);
  }

  public NierVideoView(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
  }

  public NierVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      // The surface callbacks drive openVideo, so the listener is attached before the view can get
      // a texture.
      setSurfaceTextureListener(surfaceListener);

      setFocusable(true);
      setFocusableInTouchMode(true);
      requestFocus();
      state = STATE_IDLE;
  }

  public void setFillView(boolean fill) {
      fillView = fill;
  }

  public void setLoop(boolean loop) {
      looping = loop;
  }

  @Override
  protected void onDetachedFromWindow() {
      super.onDetachedFromWindow();
      // Below Lollipop the surface is freed on detach; on Lollipop and above release does it
      // instead.
      if (!DeviceUtils.isLollipopOrAbove()) {
          releaseSurface();
      }
  }

  public void setPrepareListener(MediaPlayer.OnPreparedListener listener) {
      preparedListener = listener;
  }

  public void setCompletionListener(MediaPlayer.OnCompletionListener listener) {
      completionListener = listener;
  }

  public void setSizeChangeListener(MediaPlayer.OnVideoSizeChangedListener listener) {
      sizeChangedListener = listener;
  }

  public void setProgressListener(ProgressListener listener) {
      progressListener = listener;
  }

  public void setVideoUri(Uri uri) {
      videoUri = uri;
      Logger.debug("set Uri to %s, begin to play.", uri.toString());
      // Clears a seek meant for the previous video and drops the current player. If no surface
      // exists yet, openVideo returns and the texture callback opens the video later.
      pendingSeek = 0;
      releasePlayer();
      openVideo();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // The view keeps the default size as its measured size, and the fitted size is the largest
      // video-shaped rectangle inside it. Example: a 1920x1080 video at rotation 90 in an exact
      // 1080x1440 view swaps to 1080x1920. Because 0.5625 is below 0.75, the height stays 1440 and
      // the width becomes 1440/1920*1080 = 810, so the fitted size is 810x1440.
      boolean swapSide = rotation == 90 || rotation == 270;
      int defaultWidth = getDefaultSize(swapSide ? videoHeight : videoWidth, widthMeasureSpec);
      int defaultHeight = getDefaultSize(swapSide ? videoWidth : videoHeight, heightMeasureSpec);

      measuredWidth = defaultWidth;
      measuredHeight = defaultHeight;

      RecordLogger.info("onMeasure: width is %d, height is %d", defaultWidth, defaultHeight);

      // Fit Video to default Size
      if (videoWidth > 0 && videoHeight > 0) {
          int fittedWidth = videoWidth;
          int fittedHeight = videoHeight;

          if (swapSide) {
              int temp = fittedWidth;
              fittedWidth = fittedHeight;
              fittedHeight = temp;
          }

          // If the video is relatively taller than the view, the height is kept and the width
          // scaled, otherwise the reverse. With fillView false, the kept side is first capped at
          // the video's own size, so small videos are not enlarged.
          if ((float) fittedWidth / fittedHeight < (float) defaultWidth / defaultHeight) {
              if (!fillView) {
                  defaultHeight = Math.min(fittedHeight, defaultHeight);
              }
              defaultWidth = (int) ((float) defaultHeight / fittedHeight * fittedWidth);
          } else {
              if (!fillView) {
                  defaultWidth = Math.min(fittedWidth, defaultWidth);
              }
              defaultHeight = (int) ((float) defaultWidth / fittedWidth * fittedHeight);
          }
          RecordLogger.info("onMeasure(Video): width is %d, height is %d", defaultWidth, defaultHeight);
      }
      setMeasuredDimension(measuredWidth, measuredHeight);
      // Before the video size is known, the fitted size equals the measured size.
      this.fittedWidth = defaultWidth;
      this.fittedHeight = defaultHeight;
  }

  private void openVideo() {
      // Both a surface and a URI are required, so whichever arrives second triggers the open.
      if (surface == null) {
          return;
      }

      if (videoUri == null) {
          return;
      }

      // Audio focus is requested on each open and abandoned in releasePlayer.
      AudioFocusHelper.requestFocus(getContext());

      try {
          mediaPlayer = new MediaPlayer();
          mediaPlayer.setOnPreparedListener(internalPreparedListener);
          mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
          mediaPlayer.setOnCompletionListener(internalCompletionListener);
          mediaPlayer.setOnErrorListener(errorListener);

          mediaPlayer.setSurface(surface);
          mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
          mediaPlayer.setScreenOnWhilePlaying(true);
          mediaPlayer.setDataSource(getContext(), videoUri);
          mediaPlayer.prepareAsync();

          // prepareAsync returns at once, and PREPARING blocks every gated player call until
          // onPrepared sets PREPARED.
          state = STATE_PREPARING;
      } catch (IOException e) {
          e.printStackTrace();
          // A failed setDataSource goes through the same listener as player errors, so the state
          // becomes ERROR and isReadyToPlay stays false.
          errorListener.onError(mediaPlayer, 1, 0);
      }
  }

  private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
      @Override public boolean onError(MediaPlayer mp, int frame_error, int impl_error) {
          RecordLogger.error("Error: frame_error is %d, impl_error is %d, uri is %s", frame_error,
                  impl_error, String.valueOf(videoUri));
          state = STATE_ERROR;
          // Returning true marks the error as handled, so MediaPlayer does not go on to call the
          // completion listener.
          return true;
      }
  };

  private MediaPlayer.OnVideoSizeChangedListener videoSizeListener
          = new MediaPlayer.OnVideoSizeChangedListener() {

      @Override
      public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
          RecordLogger.info("OnVideoSizeChange: width is %d, height is %d", width, height);
          // Sizes are read from the player. A zero side skips the outside listener, the buffer
          // resize and the relayout that lets onMeasure fit the new aspect ratio.
          videoWidth = mp.getVideoWidth();
          videoHeight = mp.getVideoHeight();
          if (videoWidth != 0 && videoHeight != 0) {
              if (sizeChangedListener != null) {
                  sizeChangedListener.onVideoSizeChanged(mediaPlayer, width, height);
              }
              if (getSurfaceTexture() != null) {
                  getSurfaceTexture().setDefaultBufferSize(videoWidth, videoHeight);
                  requestLayout();
              }
          }
          // Playback is started here whenever the player reports a size and is not playing.
          if (!isPlaying()) {
              start();
          }
      }
  };

  /**
   * ERROR, IDLE and PREPARING block playback calls; PREPARED, PLAYING, PAUSED and
   * PLAYBACK_COMPLETED allow them.
   */
  private int state;
  private static final int STATE_ERROR = -1;
  private static final int STATE_IDLE = 0;
  private static final int STATE_PREPARING = 1;
  private static final int STATE_PREPARED = 2;
  private static final int STATE_PLAYING = 3;
  private static final int STATE_PAUSED = 4;
  private static final int STATE_PLAYBACK_COMPLETED = 5;

  /**
   * Milliseconds stored by seekTo before the player is ready and applied in onPrepared; 0 means no
   * seek, and setVideoUri resets it.
   */
  private int pendingSeek;

  private MediaPlayer.OnPreparedListener internalPreparedListener
          = new MediaPlayer.OnPreparedListener() {
      @Override
      public void onPrepared(MediaPlayer mp) {
          // PREPARED is set first so that seekTo, setVideoRotation and start, all gated by
          // isReadyToPlay, reach the player.
          state = STATE_PREPARED;
          videoWidth = mp.getVideoWidth();
          videoHeight = mp.getVideoHeight();
          RecordLogger.info("onPrepared: width is %d, height is %d", videoWidth, videoHeight);
          if (preparedListener != null) {
              preparedListener.onPrepared(mediaPlayer);
          }
          int seekToPosition = pendingSeek;
          if (seekToPosition != 0) {
              seekTo(seekToPosition);
          }
          setSpeed(speed);

          // Rotation and playback start here only for a nonzero frame size; otherwise the
          // size-change callback starts playback.
          if (videoWidth != 0 && videoHeight != 0) {
              setVideoRotation(rotation);
              start();
          }
      }
  };

  private MediaPlayer.OnCompletionListener internalCompletionListener
          = new MediaPlayer.OnCompletionListener() {
      @Override
      public void onCompletion(MediaPlayer mp) {
          state = STATE_PLAYBACK_COMPLETED;
          // PLAYBACK_COMPLETED still counts as ready, so seekTo(0) and start restart the same
          // player. The outside listener runs only when not looping.
          if (looping) {
              seekTo(0);
              start();
          } else {
              if (completionListener != null) {
                  completionListener.onCompletion(mediaPlayer);
              }
          }
      }
  };

  public boolean isPlaying() {
      return isReadyToPlay() && mediaPlayer.isPlaying();
  }

  /**
   * Does nothing before prepare finishes or after an error. Otherwise it reapplies the stored
   * speed on M and above and begins the progress ticks.
   */
  public void start() {
      if (isReadyToPlay()) {
          mediaPlayer.start();
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
              mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speed));
          }
          startProgressUpdates();
          state = STATE_PLAYING;
      }
  }

  public void pause() {
      if (isReadyToPlay()) {
          mediaPlayer.pause();
          stopProgressUpdates();
          state = STATE_PAUSED;
      }
  }

  public int getDuration() {
      // Returns -1 while not ready, so progress callers get no duration before prepare.
      return isReadyToPlay() ? mediaPlayer.getDuration() : -1;
  }

  public int getCurrentPosition() {
      return isReadyToPlay() ? mediaPlayer.getCurrentPosition() : 0;
  }

  /**
   * Before the player is ready, the position is held in pendingSeek for onPrepared.
   */
  public void seekTo(int msec) {
      if (isReadyToPlay()) {
          mediaPlayer.seekTo(msec);
      } else {
          pendingSeek = msec;
      }
  }

  /**
   * A volume set before the player is ready is not kept.
   */
  public void setVolume(float volume) {
      if (isReadyToPlay()) {
          mediaPlayer.setVolume(volume, volume);
      }
  }

  public void release() {
      releasePlayer();
      // On Lollipop and above the surface is freed here rather than on detach.
      if (DeviceUtils.isLollipopOrAbove()) {
          releaseSurface();
      }
  }

  public void setVideoRotation(int degree) {
      // The rotation is always stored, but it is applied only when the player is ready, a surface
      // exists and a fitted size has been measured.
      rotation = degree;
      if (isReadyToPlay() && surface != null && fittedWidth != 0 && fittedHeight != 0) {
          applyRotation(degree);
      }
  }

  private void applyRotation(final int degree) {
      // The matrix is built in a posted runnable after a layout request, so it reads the measured
      // and fitted sizes from the coming layout pass.
      requestLayout();
      post(() -> {
          // Each array lists four corners in the order top-left, top-right, bottom-right,
          // bottom-left. viewRect covers the whole view.
          float[] viewRect = {
                  0, 0,
                  measuredWidth, 0,
                  measuredWidth, measuredHeight,
                  0, measuredHeight};
          // The fitted rectangle is centered in the view; halves use integer division before
          // becoming floats. With a 1080x1440 view and an 810x1440 fit, x runs from 135 to 945 and
          // y from 0 to 1440.
          float[] f0 = {
                  (measuredWidth - fittedWidth) / 2, (measuredHeight - fittedHeight) / 2,
                  (measuredWidth + fittedWidth) / 2, (measuredHeight - fittedHeight) / 2,
                  (measuredWidth + fittedWidth) / 2, (measuredHeight + fittedHeight) / 2,
                  (measuredWidth - fittedWidth) / 2, (measuredHeight + fittedHeight) / 2};
          // f90, f180 and f270 are the same rectangle with its corners shifted by one, two and
          // three places. The view's top-left corner therefore lands on the fitted top-right,
          // bottom-right or bottom-left corner.
          float[] f90 = {
                  (measuredWidth + fittedWidth) / 2, (measuredHeight - fittedHeight) / 2,
                  (measuredWidth + fittedWidth) / 2, (measuredHeight + fittedHeight) / 2,
                  (measuredWidth - fittedWidth) / 2, (measuredHeight + fittedHeight) / 2,
                  (measuredWidth - fittedWidth) / 2, (measuredHeight - fittedHeight) / 2};
          float[] f180 = {
                  (measuredWidth + fittedWidth) / 2, (measuredHeight + fittedHeight) / 2,
                  (measuredWidth - fittedWidth) / 2, (measuredHeight + fittedHeight) / 2,
                  (measuredWidth - fittedWidth) / 2, (measuredHeight - fittedHeight) / 2,
                  (measuredWidth + fittedWidth) / 2, (measuredHeight - fittedHeight) / 2};
          float[] f270 = {
                  (measuredWidth - fittedWidth) / 2, (measuredHeight + fittedHeight) / 2,
                  (measuredWidth - fittedWidth) / 2, (measuredHeight - fittedHeight) / 2,
                  (measuredWidth + fittedWidth) / 2, (measuredHeight - fittedHeight) / 2,
                  (measuredWidth + fittedWidth) / 2, (measuredHeight + fittedHeight) / 2};
          float[] srcRect = viewRect;
          float[] dstRect;
          switch (degree) {
              case 0:
                  dstRect = f0;
                  break;
              case 90:
                  dstRect = f90;
                  break;
              case 180:
                  dstRect = f180;
                  break;
              case 270:
                  dstRect = f270;
                  break;
              default:
                  // Any other angle maps the view onto itself, which gives an identity transform.
                  dstRect = viewRect;
                  break;
          }
          Matrix matrix = new Matrix();
          matrix.setPolyToPoly(srcRect, 0, dstRect, 0, 4);
          setTransform(matrix);
      });
  }

  /**
   * Ready means a player exists and prepare finished without error.
   */
  private boolean isReadyToPlay() {
      return mediaPlayer != null
              && state != STATE_ERROR
              && state != STATE_IDLE
              && state != STATE_PREPARING;
  }

  private void releasePlayer() {
      if (mediaPlayer != null) {
          // Whether or not a player exists, the state always ends IDLE, ticks stop and audio focus
          // is given back.
          mediaPlayer.reset();
          mediaPlayer.release();
          mediaPlayer = null;
      }
      state = STATE_IDLE;
      stopProgressUpdates();
      AudioFocusHelper.abandonFocus(getContext());
  }

  /**
   * After this, openVideo returns early until a new texture arrives.
   */
  private void releaseSurface() {
      if (surfaceTexture != null) {
          surfaceTexture.release();
          surfaceTexture = null;
      }

      if (surface != null) {
          surface.release();
          surface = null;
      }
  }
}
