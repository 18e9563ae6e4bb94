/*
 * Runs a video encoder that takes input through a surface and drains its output on a separate
 * thread. The constructor derives the size and bit rate from the probed source and the transcode
 * limits, then configures the codec with key frame interval 1. It creates the input surface and
 * starts the codec, so callers can render into getInputSurface right after construction. run
 * repeats drainEncoder until an end-of-stream buffer, forwarding format and data packets to the
 * sink, then releases the codec and the surface. requestStop leads to that end by signalling end
 * of input.
 */
package com.garbeto.media.nier.mux.encode;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import com.garbeto.media.config.VideoConfig;
import com.garbeto.media.util.Logger;
import com.garbeto.media.nier.mediacodec.CodecFactory;
import com.garbeto.media.nier.mediacodec.CodecWrapper;
import com.garbeto.media.nier.mediacodec.EncodedPacket;
import com.garbeto.media.nier.mux.MuxExecutor.VideoTranscodeArgs;
import com.garbeto.media.nier.mux.ProviderInfo;
import com.garbeto.media.nier.mux.UnitCallback;
import com.garbeto.media.nier.util.ResourceUtils;

import java.io.IOException;
import java.nio.ByteBuffer;

public class VideoEncodeThread extends Thread {

  private final UnitCallback sink;
  private VideoConfig encodeParams;
  private final CodecWrapper encoder;
  private Surface inputSurface;

  VideoEncodeThread(ProviderInfo probeInfo, VideoTranscodeArgs transcodeArgs,
      UnitCallback sink) throws IOException {
    super("VideoEncode");
    this.sink = sink;

    this.encodeParams = createEncodeParams(probeInfo, transcodeArgs);
    MediaFormat outputFormat = CodecFactory.createVideoFormat(
        CodecFactory.VideoFormatBuilder.newBuilder()
            .setHeight(encodeParams.height)
            .setWidth(encodeParams.width)
            .setBitRate(encodeParams.bitRate)
            .setKeyFrameInterval(1)
            .build());

    encoder = new CodecWrapper(true, outputFormat);
    // MediaCodec requires createInputSurface between configure and start.
    encoder.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
    inputSurface = encoder.createInputSurface();
    encoder.start();
  }

  public VideoConfig getEncodeParams() {
    return encodeParams;
  }

  public Surface getInputSurface() {
    return inputSurface;
  }

  private VideoConfig createEncodeParams(ProviderInfo probeInfo,
      VideoTranscodeArgs transcodeArgs) {
    final VideoConfig.Builder builder = new VideoConfig.Builder();

    int videoWidth;
    int videoHeight;

    // The size starts in display orientation: a 1920x1080 source with rotation 90 becomes
    // 1080x1920.
    int rotation = probeInfo.getRotation();
    if (rotation == 90 || rotation == 270) {
      videoWidth = probeInfo.getHeight();
      videoHeight = probeInfo.getWidth();
    } else {
      videoWidth = probeInfo.getWidth();
      videoHeight = probeInfo.getHeight();
    }

    int outMax = Math.max(videoWidth, videoHeight);
    int outMin = Math.min(videoWidth, videoHeight);
    int inMax = Math.max(transcodeArgs.getMaxWidth(), transcodeArgs.getMaxHeight());
    int inMin = Math.min(transcodeArgs.getMaxWidth(), transcodeArgs.getMaxHeight());
    // Long side is compared with long limit and short side with short limit; if either exceeds,
    // both sides are divided by the larger ratio and truncated. With 1920x1080 and limits 960x960
    // the ratios are 2.0 and 1.125, giving 960x540.
    if (outMax > inMax || outMin > inMin) {
      float ratioHorizontal = (float) outMax / inMax;
      float ratioPortrait = (float) outMin / inMin;

      float ratio =
          ratioHorizontal < ratioPortrait ? ratioPortrait : ratioHorizontal;
      outMin = (int) (outMin / ratio);
      outMax = (int) (outMax / ratio);

      // The scaled sides go back to the orientation found above; equal sides take the portrait
      // branch, where order does not matter.
      if (videoWidth > videoHeight) {
        videoWidth = outMax;
        videoHeight = outMin;
      } else {
        videoWidth = outMin;
        videoHeight = outMax;
      }
    }

    // The three XORs swap width and height for a quarter-turn total. A source at rotation 90 with
    // no requested rotation is therefore swapped back, so 1080x1920 returns to 1920x1080.
    int rotationSum = (probeInfo.getRotation() + transcodeArgs.getRotation()) % 360;
    if (rotationSum == 90 || rotationSum == 270) {
      videoWidth = videoHeight ^ videoWidth;
      videoHeight = videoWidth ^ videoHeight;
      videoWidth = videoHeight ^ videoWidth;
    }

    if (transcodeArgs.isSquareVideo()) {
      // Square output uses the longer side for both, so 1280x720 becomes 1280x1280.
      videoWidth = videoHeight = Math.max(videoWidth, videoHeight);
    }

    // A positive maximum caps the source rate, and 1000 is added. A source of 4,000,000 with max
    // 2,000,000 gives 2,001,000; with max 0 the source rate applies, giving 4,001,000.
    int srcBitrate = probeInfo.getBitrate();
    int newBitrate = transcodeArgs.getMaxBitrate() > 0 ? transcodeArgs.getMaxBitrate() : srcBitrate;
    int bitrate = Math.min(srcBitrate, newBitrate) + 1000;

    builder.setSize(videoWidth, videoHeight)
        .setBitRate(bitrate)
        .setKeyFrameInterval(1);

    return builder.build();
  }

  public void requestStop() {
    // After this, the codec eventually emits an end-of-stream buffer, which ends the loop in run.
    encoder.signalEndOfInputStream();
  }

  @Override
  public void run() {
    MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

    // Keeps draining until drainEncoder sees end of stream. Encoder and surface are released on
    // this thread afterwards. The output buffers are fetched for each pass, so a change the codec
    // reports is picked up.
    while (drainEncoder(encoder.getOutputBuffers(), info)) {
      //empty
    }

    ResourceUtils.releaseWorker(encoder);
    ResourceUtils.releaseSurface(inputSurface);
  }

  /**
   * Passes all pending encoder output to the sink. Returns false once the end-of-stream buffer
   * has been received, true otherwise.
   */
  private boolean drainEncoder(ByteBuffer[] outputBuffers, MediaCodec.BufferInfo info) {
    boolean result = true;
    // Only the first dequeue of a pass waits, up to 12,000 µs. A format change is emitted as a
    // format packet and ends the pass at once.
    int index = encoder.dequeueOutputBuffer(info, 12_000L);
    if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
      Logger.debug("surface encode format type changed.");
      MediaFormat nwFormat = encoder.getOutputFormat();
      emitBuffer(new EncodedPacket(nwFormat, "Video"), sink);
      return true;
    }

    // Later dequeues do not wait, so the loop stops at the first negative index, which includes
    // timeouts and other info codes.
    while (index >= 0) {
      ByteBuffer buffer = outputBuffers[index];
      // The end flag sends an end packet to the sink and makes drainEncoder return false, which
      // ends run's loop.
      if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
        Logger.debug("Encoder receive stop flag");
        result = false;
        emitBuffer(EncodedPacket.endOfStream("Video"), sink);
        break;
      } else if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
        Logger.debug("receive codec config flag");
      } else if (info.size != 0) {
        emitBuffer(new EncodedPacket(buffer, info, "Video"), sink);
      } else {
        Logger.warn("Encoder receive empty data");
      }
      encoder.releaseOutputBuffer(index, false);

      index = encoder.dequeueOutputBuffer(info, 0L);
    }

    return result;
  }

  private void emitBuffer(EncodedPacket packet, UnitCallback sink) {
    // A null sink or packet is dropped without error.
    if (sink == null || packet == null) {
      return;
    }
    sink.onData(packet);
  }
}
