/*
 * Re-encodes video by drawing each decoded frame with OpenGL into the input surface of a
 * VideoEncodeThread. init builds that thread, an EGL window surface on its input surface, a
 * FrameFilter that draws the external texture and a DisplayRenderer that scales or crops to the
 * encoder size, then registers a frame listener on the ExternalTexture. Each packet that is not
 * end of stream waits for the listener's signal, draws the frame through the optional RenderChain
 * and effects, stamps the presentation time and swaps buffers. setRenderer must be called before
 * init, which reads the renderer's texture.
 */
package com.garbeto.media.nier.mux.encode;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.opengl.EGLSurface;
import android.os.Build;

import com.garbeto.media.config.VideoConfig;
import com.garbeto.media.facade.DeviceCapability;
import com.garbeto.media.util.Logger;
import com.garbeto.media.nier.NierConfig;
import com.garbeto.media.nier.bean.effect.EffectTypeUris;
import com.garbeto.media.nier.bean.effect.FilterEffectList;
import com.garbeto.media.nier.bean.render.RenderChain;
import com.garbeto.media.nier.effect.EffectManager;
import com.garbeto.media.nier.mediacodec.EncodedPacket;
import com.garbeto.media.nier.mux.MuxExecutor.VideoTranscodeArgs;
import com.garbeto.media.nier.mux.ProviderInfo;
import com.garbeto.media.nier.mux.UnitCallback;
import com.garbeto.media.nier.util.CollectionUtils;
import com.garbeto.media.nier.util.MediaUtils;
import com.garbeto.media.opengl.DisplayRenderer;
import com.garbeto.media.opengl.EglHelper;
import com.garbeto.media.opengl.ExternalTexture;
import com.garbeto.media.opengl.FrameFilter;
import com.garbeto.media.opengl.GlGeometry;

import java.io.IOException;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class TranscodeEncoder implements Encoder {

  /**
   * True only when the config has a non-empty effect list; it also guards the single EffectManager
   * release.
   */
  private boolean effectsEnabled;
  private EGLSurface eglSurface;
  private VideoEncodeThread encodeThread;

  private EglHelper eglCore;
  private UnitCallback sink;
  private VideoTranscodeArgs config;

  private ExternalTexture renderer;
  private FrameFilter textureDrawer;
  private DisplayRenderer viewport;
  private RenderChain filter;
  /**
   * Set once the encode thread has been started, by the first process call or by release.
   */
  private boolean started;
  /**
   * Passed to renderer.updateTexture and then to drawFrame for every frame; it starts as the
   * identity matrix.
   */
  private float[] texMatrix = GlGeometry.createIdentityMatrix();

  /**
   * lock and frameReady form a handshake: the listener sets the flag and wakes waiters, and
   * awaitFrame clears it. A second signal before the pending frame is consumed throws, so at most
   * one frame is ever pending.
   */
  private final Object lock = new Object();
  private boolean frameReady;
  private SurfaceTexture.OnFrameAvailableListener frameListener =
      surfaceTexture -> {
        synchronized (lock) {
          if (frameReady) {
            throw new RuntimeException("frameAvailable already set, frame could be dropped");
          }
          frameReady = true;
          lock.notifyAll();
        }
      };

  /**
   * configure runs here, so effects are initialised and the RenderChain is built before init.
   */
  public TranscodeEncoder(VideoTranscodeArgs config) {
    this.config = config;
    configure();
  }

  public void setRenderer(ExternalTexture renderer) {
    this.renderer = renderer;
  }

  private void configure() {
    effectsEnabled = config.getFilterEffectList() != null && !CollectionUtils.isEmpty(config.getFilterEffectList().effects);
    if (effectsEnabled) {
      EffectManager.getInstance().initEffect(NierConfig.getContext(), "effect");
    }
    if (!CollectionUtils.isEmpty(config.getRenderTasks())) {
      if (filter != null) {
        filter.reset();
        filter = null;
      }

      filter = new RenderChain();
      filter.setRenderTasks(config.getRenderTasks());
    }
  }

  private boolean initPipeline(ProviderInfo info) {
    // When the device check fails, nothing is created and init returns false.
    if (!DeviceCapability.isSurfaceFormatSupported(NierConfig.getContext())) {
      return false;
    }

    try {
      // The thread's constructor sets up the encoder, and an IOException from it makes init return
      // false.
      this.encodeThread = new VideoEncodeThread(info, config, sink);
    } catch (IOException e) {
      e.printStackTrace();
      return false;
    }

    eglCore = new EglHelper();
    eglSurface = eglCore.createWindowSurface(this.encodeThread.getInputSurface());

    // The GL objects are created while the new surface is current; the context is then released,
    // since renderFrame makes it current again for each frame.
    eglCore.makeCurrent(eglSurface);
    setupDrawer(info, renderer.getTextureId());
    setupViewport(info, this.encodeThread.getEncodeParams());
    eglCore.makeNothingCurrent();

    // The listener is attached last, after every drawing object it leads to already exists.
    renderer.setFrameListener(frameListener);
    return true;
  }

  private void setupDrawer(ProviderInfo info, int inputTexture) {
    textureDrawer = new FrameFilter();
    textureDrawer.setInputTexture(inputTexture);
    textureDrawer.setSize(info.getWidth(), info.getHeight());
    // Below Lollipop the drawer counter-rotates by the source rotation; from Lollipop on it gets
    // no rotation here.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      textureDrawer.setRotation(-info.getRotation());
    }
    textureDrawer.init();
  }

  private void setupViewport(ProviderInfo info, VideoConfig encodeParams) {
    // The output size swaps the encoder dimensions: encode params of 1280x720 give alignTo16(720)
    // by alignTo16(1280).
    int viewWidth = MediaUtils.alignTo16(encodeParams.height);
    int viewHeight = MediaUtils.alignTo16(encodeParams.width);
    int realRotation = (info.getRotation() + this.config.getRotation()) % 360;

    viewport = new DisplayRenderer();
    viewport.setOutputSize(viewWidth, viewHeight);
    if (this.config.isSquareVideo()) {
      int scaledWidth;
      int scaledHeight;
      // Integer division happens before alignment. For example, viewWidth 1280 and a 1920x1080
      // source give scaledWidth alignTo16(1280*1080/1920) = alignTo16(720) and scaledHeight 1280.
      // A source with equal sides takes the else branch.
      if (info.getWidth() > info.getHeight()) {
        scaledWidth = MediaUtils.alignTo16(viewWidth * info.getHeight() / info.getWidth());
        scaledHeight = viewWidth;
      } else {
        scaledWidth = viewHeight;
        scaledHeight = MediaUtils.alignTo16(viewHeight * info.getWidth() / info.getHeight());
      }

      viewport.setFlipY(true);
      viewport.setInputSize(viewWidth, viewWidth);
      // Landscape sources at a quarter-turn rotation, or portrait sources at 0 or 180, get a crop
      // offset horizontally by half the side difference, with the short side as its width. All
      // other sources get a crop offset vertically: scaled sides of 1280 and 720 give offset 280
      // and a 1280x720 crop.
      if (info.getWidth() > info.getHeight() && (realRotation == 90 || realRotation == 270)
          || info.getWidth() < info.getHeight() && (realRotation == 0 || realRotation == 180)) {
        viewport.setCropRect(Math.abs(scaledHeight - scaledWidth) / 2, 0, Math.min(scaledHeight, scaledWidth),
            Math.max(scaledHeight, scaledWidth));
      } else {
        viewport.setCropRect(0, Math.abs(scaledHeight - scaledWidth) / 2, Math.max(scaledHeight, scaledWidth),
            Math.min(scaledHeight, scaledWidth));
      }
    } else {
      // Without square output, the input size is the source size, swapped when the combined
      // rotation is 90 or 270.
      if (realRotation == 90 || realRotation == 270) {
        viewport.setInputSize(info.getHeight(), info.getWidth());
      } else {
        viewport.setInputSize(info.getWidth(), info.getHeight());
      }
    }

    viewport.setInputTexture(textureDrawer.getOutputTexture());
    viewport.init();
  }

  @Override
  public boolean init(ProviderInfo probeInfo, MediaFormat videoFormat, MediaFormat audioFormat, UnitCallback sink) {
    this.sink = sink;
    if (!initPipeline(probeInfo)) {
      Logger.warn("TranscodeProcessor failed to init from given video format");
      return false;
    }
    return true;
  }

  @Override
  public boolean process(EncodedPacket packet) {
    // eglSurface stays null when init failed and is cleared by release, so those packets are
    // refused.
    if (this.eglSurface == null) {
      return false;
    }
    // The encode thread is started lazily, on the first accepted packet, and only once.
    if (!started) {
      started = true;
      this.encodeThread.start();
    }

    // An end-of-stream packet renders nothing; every other packet renders one frame and counts as
    // handled.
    if (packet.isEndOfStream()) {
      finishEncoder();
    } else {
      renderFrame(packet.getBufferInfo());
    }

    return true;
  }

  /**
   * requestStop signals end of input, and join waits until run has drained the remaining output.
   * The sink therefore gets all encoded video before the end packet sent here. An interrupt during
   * join is only printed, and the end packet is still sent.
   */
  private void finishEncoder() {
    if (this.encodeThread != null) {
      this.encodeThread.requestStop();
      try {
        this.encodeThread.join();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
    sink.onData(EncodedPacket.endOfStream("Video"));
  }

  /**
   * Render a single frame. We wait for a frame to await in {@code awaitFrame}, render it to a
   * texture, draw to a viewport, then pump the output to the input of the encoder.
   */
  private void renderFrame(MediaCodec.BufferInfo info) {
    eglCore.makeCurrent(eglSurface);

    // Blocks until the listener has signalled a frame; the timed wait only rechecks the flag and
    // never gives up.
    awaitFrame(texMatrix);
    textureDrawer.drawFrame(texMatrix);
    int texId = textureDrawer.getOutputTexture();
    // The RenderChain takes the drawer's output at the drawer's size and timestamp and returns the
    // texture used from here on.
    if (filter != null) {
      texId = filter.renderFrame(textureDrawer.getWidth(),
          textureDrawer.getHeight(),
          texId,
          info.presentationTimeUs);
    }

    if (this.effectsEnabled) {
      // Effects are looked up in milliseconds, so a frame at 2,500,000 µs asks for position 2500.
      // A found effect is processed at the viewport output size.
      FilterEffectList.EffectPosition current = config.getFilterEffectList().findEffectAt(info.presentationTimeUs / 1_000L);
      if (current != null) {
        EffectManager.getInstance().setEffect(EffectTypeUris.uriOf(current.type), "effect");
        texId = EffectManager.getInstance().process(viewport.getOutputWidth(), viewport.getOutputHeight(), texId, "effect");
      }
    }

    viewport.setInputTexture(texId);
    viewport.draw();
    // The EGL presentation time is in nanoseconds, so 2,500,000 µs becomes 2,500,000,000 ns.
    eglCore.setPresentationTime(eglSurface, info.presentationTimeUs * 1_000L);
    eglCore.swapBuffers(eglSurface);

    eglCore.makeNothingCurrent();
  }

  @Override
  public void release(boolean flush) {
    if (encodeThread != null) {
      // The thread releases its codec and input surface when it stops, so it is started if needed.
      if (!started) {
        started = true;
        encodeThread.start();
      }
      // If run has already ended after an end-of-stream buffer, the thread is not alive, and no
      // second stop is requested.
      if (encodeThread.isAlive()) {
        encodeThread.requestStop();
        try {
          encodeThread.join();
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
      encodeThread = null;
    }
    // EGL teardown happens only when init got far enough to create the window surface.
    if (eglSurface != null) {
      eglCore.destroySurface(eglSurface);
      eglCore.makeNothingCurrent();
      eglCore.release();
      eglSurface = null;
    }
    if (filter != null) {
      filter.reset();
      filter = null;
    }
    if (textureDrawer != null) {
      textureDrawer.release();
      textureDrawer = null;
    }

    // Clearing the flag first keeps a second release from releasing the effect again.
    if (effectsEnabled) {
      effectsEnabled = false;
      EffectManager.getInstance().releaseEffect("effect");
    }
  }

  /**
   * Latches the next buffer into the texture.
   */
  private void awaitFrame(float[] texMatrix) {
    // Waits in 500 ms slices, rechecking frameReady each time; an interrupt is printed and the
    // loop keeps waiting. Clearing the flag under the lock lets the listener signal the next
    // frame.
    synchronized (lock) {
      while (!frameReady) {
        try {
          lock.wait(500L);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
      frameReady = false;
    }

    // updateTexture runs outside the lock, after the pending flag has been consumed.
    renderer.updateTexture(texMatrix);
  }
}
