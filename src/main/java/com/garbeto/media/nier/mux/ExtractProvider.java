/*
 * Wraps a MediaExtractor on one file and hands out its samples as EncodedPackets. The type string
 * picks the tracks: "Audio", "Video" or both for "Media". getInfo must run first, because it
 * creates the extractor, selects tracks and seeks to the start bound. read then copies one sample
 * per call and rebases its time to that start. It ends the stream at the end bound or at the
 * file's end, and a bound of -1 leaves that side open.
 */
package com.garbeto.media.nier.mux;

import android.media.MediaCodec.BufferInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.garbeto.media.util.Logger;
import com.garbeto.media.nier.mediacodec.EncodedPacket;
import com.garbeto.media.nier.util.MediaUtils;
import com.garbeto.media.nier.util.ResourceUtils;
import com.garbeto.media.shortvideo.metadata.MediaInfo;

import java.io.IOException;
import java.nio.ByteBuffer;

public class ExtractProvider implements DataProvider {

  private final String path;
  private final String type;
  private final long startUs;
  private final long endUs;
  private int audioTrack = -1;
  private int videoTrack = -1;
  private MediaExtractor extractor;
  private MediaFormat audioFormat;
  private MediaFormat videoFormat;
  private int bufferSize;
  private boolean eos;

  public ExtractProvider(String path, String type) {
    this(path, type, -1, -1);
  }

  /**
   * The bounds are stored without conversion and are later compared directly with extractor sample
   * times.
   */
  public ExtractProvider(String path, String type, long startMs, long endMs) {
    this.path = path;
    this.type = type;
    this.startUs = startMs;
    this.endUs = endMs;
    // Any type other than the three listed leaves bufferSize at 0; selectTracks also rejects such
    // a type, so getInfo returns null.
    switch (type) {
      case "Audio":
        bufferSize = 5 * 1024;
        break;
      case "Video":
      case "Media":
        bufferSize = 1024 * 1024;
        break;
      default:
        break;
    }
  }

  @Override
  public ProviderInfo getInfo() {
    ProviderInfo info = null;
    try {
      extractor = MediaUtils.createExtractor(path);
    } catch (IOException e) {
      e.printStackTrace();
      Logger.error("ExtractProvider", "unable to extract file {%s}", path);
      return info;
    }
    // An info object is built only when at least one requested track was found.
    if (selectTracks(type)) {
      logFormats();
      if (startUs != -1) {
        seekTo(startUs);
      }
      info = ProviderInfo.fromSource(new MediaInfo(path,false));
      // When both bounds are set, the duration is the window length: start 1,000,000 and end
      // 4,000,000 give 3,000,000. Otherwise the file's own duration stays.
      if (startUs != -1 && endUs != -1) {
        info.setDuration(endUs-startUs);
      }
    }
    return info;
  }

  private void logFormats() {
    Logger.debug("ExtractProvider", "File path is %s", path);
    switch (type) {
      case "Audio":
        Logger.debug("ExtractProvider", "Audio Format is %s", audioFormat);
        break;
      case "Video":
        Logger.debug("ExtractProvider", "Video Format is %s", videoFormat);
        break;
      case "Media":
        Logger.debug("ExtractProvider", "Audio Format is %s", audioFormat);
        Logger.debug("ExtractProvider", "Video Format is %s", videoFormat);
        break;
      default:
        break;
    }
  }

  @Override
  public MediaFormat createFormat(String encodedFormatName) {
    MediaFormat format = null;
    switch (encodedFormatName) {
      case "Audio":
        format = audioFormat;
        break;
      case "Video":
        format = videoFormat;
        break;
      default:
        break;
    }
    return format;
  }


  @Override
  public String getTrackName() {
    return type;
  }

  /**
   * "Media" recurses for both track kinds and succeeds if either is found, so an audio-only file
   * still passes as "Media".
   */
  private boolean selectTracks(String type) {
    boolean select = false;
    switch (type) {
      case "Audio":
        audioTrack = MediaUtils.selectAudioTrack(extractor);
        if (audioTrack != -1) {
          audioFormat = extractor.getTrackFormat(audioTrack);
          select = true;
        }
        break;
      case "Video":
        videoTrack = MediaUtils.selectVideoTrack(extractor);
        if (videoTrack != -1) {
          videoFormat = extractor.getTrackFormat(videoTrack);
          select = true;
        }
        break;
      case "Media":
        boolean sa = selectTracks("Audio");
        boolean sv = selectTracks("Video");
        select = sa || sv;
        break;
      default:
        select = false;
        break;
    }
    return select;
  }

  /**
   * SEEK_TO_NEXT_SYNC lands on the first sync sample at or after the destination. Clearing eos
   * lets read resume after it had ended. This returns false before getInfo has created the
   * extractor, or when the seek throws.
   */
  public boolean seekTo(long destination) {
    if (extractor != null) {
      try {
        extractor.seekTo(destination, MediaExtractor.SEEK_TO_NEXT_SYNC);
      } catch (Exception e){
        return false;
      }
      eos = false;
      return true;
    } else {
      return false;
    }
  }

  @Override
  public EncodedPacket read() {
    if (eos || extractor == null) {
      return null;
    }
    // A fresh buffer on each call keeps packets already returned from sharing memory with later
    // samples.
    ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
    BufferInfo info = new BufferInfo();
    // When no samples are left, the extractor gives -1 for the size, the time and the track index,
    // so the track check below returns null.
    info.size = extractor.readSampleData(buffer, 0);
    long sampleTime = extractor.getSampleTime();
    // The end bound is exclusive: a sample exactly at endUs already ends the stream.
    if (endUs != -1 && sampleTime >= endUs) {
      eos = true;
      return null;
    }
    // Times are rebased to the start bound: with a start of 2,000,000, a sample at 2,500,000 goes
    // out at 500,000.
    info.presentationTimeUs = sampleTime - (startUs != -1 ? startUs : 0);
    info.offset = 0;
    try {
      // A failure to read flags is ignored, and the flags stay 0.
      info.flags = extractor.getSampleFlags();
    } catch (Exception e) {
    }
    final int dataTrackIndex = extractor.getSampleTrackIndex();
    if (dataTrackIndex == audioTrack && audioTrack != -1) {
      EncodedPacket packet = new EncodedPacket(buffer, info, "Audio");
      // eos is set as soon as advance reports no further sample, so the next read returns null
      // without touching the extractor.
      eos = !extractor.advance();
      return packet;
    } else if (dataTrackIndex == videoTrack && videoTrack != -1) {
      EncodedPacket packet = new EncodedPacket(buffer, info, "Video");
      eos = !extractor.advance();
      return packet;
    } else if (dataTrackIndex < 0) {
      return null;
    }
    // A sample from a track that was not selected gives an empty packet, and the extractor is not
    // advanced.
    return EncodedPacket.empty();
  }

  @Override
  public void releaseProvider() {
    ResourceUtils.releaseExtractor(extractor);
  }
}
