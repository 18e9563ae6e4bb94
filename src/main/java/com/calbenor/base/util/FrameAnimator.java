/*
 * Plays a frame sequence in an ImageView by chaining delayed posts: each frame shows a numbered
 * PNG from a folder and then schedules the next one. Setting the stopped flag halts the chain at
 * its next step, and start resumes from frame 0. Listener callbacks mark the first frame, each
 * loop and the end of a non-looping run.
 */
package com.calbenor.base.util;

import android.net.Uri;
import android.widget.ImageView;

import java.io.File;

public class FrameAnimator {
  private ImageView imageView;
  private String folderPath;
  private int frameDelay;
  private int frameCount;
  private boolean loop;
  private FrameListener listener;
  private boolean stopped;
  private int pausedIndex;

  public FrameAnimator(ImageView imageView, String folderPath, int frameCount, int frameDelay,
      boolean loop) {
    this.imageView = imageView;
    this.folderPath = folderPath;
    this.frameDelay = frameDelay;
    this.frameCount = frameCount;
    this.loop = loop;
  }

  /**
   * Every frame, including the first after start, waits frameDelay milliseconds. When stopped, the
   * pending step records its index and posts nothing more.
   */
  private void showFrame(final int index) {
    imageView.postDelayed(() -> {
      if (stopped) {
        pausedIndex = index;
      } else {
        if (index == 0 && listener != null) {
          listener.onStart();
        }
        imageView.setImageURI(Uri.fromFile(new File(
            folderPath + "/" + ((index < 10 ? "0" + index : "" + index) + ".png"))));
        if (index == frameCount - 1) {
          if (loop) {
            if (listener != null) {
              listener.onLoop();
            }
            showFrame(0);
          } else {
            if (listener != null) {
              listener.onFinish();
            }
          }
        } else {
          showFrame(index + 1);
        }
      }
    }, frameDelay);
  }

  public void setListener(FrameListener listener) {
    this.listener = listener;
  }

  public void stop() {
    setStopped();
  }

  public void setStopped() {
    stopped = true;
  }

  public void start() {
    stopped = false;
    showFrame(0);
  }

  public interface FrameListener {
    void onStart();
    void onLoop();
    void onFinish();
  }
}
