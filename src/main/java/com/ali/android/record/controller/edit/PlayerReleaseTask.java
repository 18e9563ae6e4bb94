/*
 * Wraps a MediaProcessor as a Runnable whose run calls its process method each time it runs.
 */
package com.ali.android.record.controller.edit;

import com.garbeto.media.facade.timeline.MediaProcessor;

final class PlayerReleaseTask implements Runnable {

  private final MediaProcessor wrapped;

  private PlayerReleaseTask(MediaProcessor wrapped) {
    this.wrapped = wrapped;
  }

  static Runnable of(MediaProcessor wrapped) {
    return new PlayerReleaseTask(wrapped);
  }

  @Override
  public void run() {
    wrapped.process();
  }
}
