/*
 * Runs one track's processing on its own thread: it reads packets from a DataProvider and pushes
 * each through an ordered chain of Encoder processors, reporting start, progress, finish or error
 * to a listener. Before the loop, prepare() initialises each processor with the provider's info
 * and both formats, plus a downstream callback that forwards its output to the next processor.
 * Processors report failures through that callback into the shared volatile errorCode, which the
 * loop checks before every read. Processors and the listener must be set before start().
 */
package com.garbeto.media.nier.mux;

import android.media.MediaFormat;

import com.garbeto.media.util.Logger;
import com.garbeto.media.nier.mediacodec.EncodedPacket;
import com.garbeto.media.nier.mux.encode.Encoder;
import com.garbeto.media.nier.util.MainThreadPoster;

import java.util.ArrayList;
import java.util.List;

public class MuxPipeline extends Thread {

  private final DataProvider provider;
  /**
   * Order matters: prepare() links each processor's output to the one added after it.
   */
  private List<Encoder> processors;
  /**
   * Only when true does a null read send an end-of-stream packet down the chain; otherwise the
   * loop just stops.
   */
  private boolean inputFinished;
  /**
   * -1 means no error; volatile so a value set from a processor callback is seen by the read loop.
   */
  private volatile int errorCode = -1;
  /**
   * Set by prepare() from the provider info and used as the progress divisor, so it is positive
   * once the loop runs.
   */
  private long duration;
  private PipelineListener listener;

  public MuxPipeline(DataProvider provider) {
    super("Pipeline-" + provider.getTrackName());
    this.provider = provider;
    this.processors = new ArrayList<>();
  }

  public void setInputFinished(boolean inputFinished) {
    this.inputFinished = inputFinished;
  }

  public void addProcessor(Encoder processor) {
    processors.add(processor);
  }

  void setListener(PipelineListener listener) {
    this.listener = listener;
  }

  @Override
  public void run() {
    // onStart, onError and onFinish are posted through MainThreadPoster, but onProgress below is
    // called directly on this pipeline thread.
    MainThreadPoster.post(() -> {
      if (listener != null) {
        listener.onStart();
      }
    });
    // Releases as cancelled and reports 70003; onFinish is not sent on this path.
    if (!prepare()) {
      release(true);
      MainThreadPoster.post(() -> {
        if (listener != null) {
          listener.onError(70003);
        }
      });
      return;
    }
    boolean cancelled = false;
    while (true) {
      // Thread.interrupted() also clears the flag; an interrupt is treated as cancellation.
      if (Thread.interrupted()) {
        cancelled = true;
        break;
      }
      if (errorCode != -1) {
        break;
      }
      EncodedPacket packet;
      try {
        packet = provider.read();
      } catch (ProviderException e) {
        Logger.error("provider error happen at %s track", provider.getTrackName());
        e.printStackTrace();
        errorCode = 70002;
        break;
      }
      if (packet != null) {
        process(packet);
        if (listener != null) {
          // Example: a packet at 2,500,000 with duration 10,000,000 reports progress 0.25.
          listener.onProgress(packet.getBufferInfo().presentationTimeUs / (float) duration);
        }
      } else {
        if (inputFinished) {
          Logger.debug("send end flag to %s track ", provider.getTrackName());
          process(EncodedPacket.endOfStream(provider.getTrackName()));
        }
        break;
      }
    }
    // Processors are released with cancelled=true if the loop was interrupted or any error code
    // was set.
    release(cancelled || errorCode != -1);
    if (null != listener) {
      notifyFinish(cancelled);
    }
    Logger.debug("Pipeline(%s) finish! Ahhhhhh!", provider.getTrackName());
  }

  /**
   * Offers the packet to processors in order until one returns true; later processors then receive
   * data only through the downstream callbacks built in prepare().
   */
  private void process(EncodedPacket packet) {
    for (Encoder processor : processors) {
      if (!processor.process(packet)) {
        // if processor don't process unitData, then pass it to next processor
        Logger.debug("Processor don't process unitData(%s), and pass it to next processor", packet);
        continue;
      }
      break;
    }
  }

  private void notifyFinish(boolean cancelled) {
    if (null == listener) {
      return;
    }
    MainThreadPoster.post(() -> {
      // errorCode is read when the posted task runs, and an error takes precedence over onFinish.
      if (errorCode != -1) {
        listener.onError(errorCode);
      } else {
        listener.onFinish(cancelled);
      }
    });
  }

  private boolean prepare() {
    Logger.trace();
    ProviderInfo providerInfo = provider.getInfo();
    // duration is assigned inside the condition; missing info or a duration of zero or less fails
    // before any processor is initialised.
    if (providerInfo == null || (duration = providerInfo.getDuration()) <= 0) {
      return false;
    }
    Logger.info("setup " + provider);
    // Both formats are created whatever this track is, and every processor gets both.
    MediaFormat videoFormat = provider.createFormat("Video");
    MediaFormat audioFormat = provider.createFormat("Audio");
    for (int i = 0; i < processors.size(); i++) {
      Logger.trace();
      boolean setupRet;
      // The last processor gets a callback with no next processor, so its onData output goes
      // nowhere.
      if (i == processors.size() - 1) {
        setupRet = processors.get(i)
            .init(providerInfo, videoFormat, audioFormat, createDownstream(null));
      } else {
        setupRet = processors.get(i)
            .init(providerInfo, videoFormat, audioFormat,
                createDownstream(processors.get(i + 1)));
      }
      // Stops at the first failing processor; run() then releases all processors, including ones
      // never initialised.
      if (!setupRet) {
        Logger.error("Processor(%s) setup failed, pipeline stop itself!", processors.get(i));
        return false;
      }
      Logger.info("setup " + processors.get(i));
    }
    return true;
  }

  private UnitCallback createDownstream(final Encoder next) {
    return new UnitCallback() {

      @Override
      public void onData(EncodedPacket unitData) {
        if (null != next) {
          next.process(unitData);
        }
      }

      @Override
      public void onError(int errorCode) {
        // Setting the code makes the read loop stop before its next read.
        MuxPipeline.this.errorCode = errorCode;
        Logger.error("Processor run into error(%d)!", errorCode);
      }
    };
  }

  private void release(boolean cancelled) {
    for (Encoder processor : processors) {
      Logger.debug("Processor(%s) start to release.", processor);
      processor.release(cancelled);
    }
    Logger.debug("Provider(%s) start to release.", provider.getTrackName());
    provider.releaseProvider();
  }

  public interface PipelineListener {
    void onStart();

    void onFinish(boolean cancelled);

    void onProgress(float progress);

    void onError(int code);
  }

}
