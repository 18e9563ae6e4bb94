/*
 * Plays several files back to back as one packet stream. getInfo opens the first file and adds up
 * every file's duration. read then pulls packets from the current ExtractProvider and shifts each
 * timestamp by a running offset. When a file runs dry, read releases it, opens the next path and
 * raises the offset. read uses currentProvider without a check, so getInfo must run first to open
 * it.
 */
package com.garbeto.media.nier.mux;

import android.media.MediaCodec.BufferInfo;
import android.media.MediaFormat;

import com.garbeto.media.nier.mediacodec.EncodedPacket;
import com.garbeto.media.shortvideo.metadata.MediaInfo;

import java.util.List;

public class ConcatExtractProvider implements DataProvider {

  private final List<String> paths;
  private ExtractProvider currentProvider;
  private int pathIndex;
  private long timeOffset;
  private long lastPresentationTime;
  private String path;

  public ConcatExtractProvider(List<String> paths,String path) {
    this.paths = paths;
    this.path = path;
  }

  @Override
  public ProviderInfo getInfo() {
    ProviderInfo info = null;
    if (paths == null || paths.size() == 0) {
      return info;
    }

    // Opening the first file here also moves pathIndex to 1, so read continues from the second
    // path.
    currentProvider = openProvider(paths.get(pathIndex++));
    if (currentProvider == null) {
      return info;
    }

    long totalMillis = 0;
    for (String path : paths) {
      long duration = new MediaInfo(path,false).getDurationMs();
      // A single file whose duration is -1 makes the whole result null.
      if (duration == -1) {
        return null;
      } else {
        totalMillis += duration;
      }
    }
    info = ProviderInfo.fromSource(new MediaInfo(paths.get(0),false));
    // Durations are summed in milliseconds and stored in microseconds: 3000 ms plus 2000 ms gives
    // 5,000,000.
    info.setDuration(totalMillis * 1000);
    return info;
  }

  @Override
  public EncodedPacket read() throws ProviderException {

    EncodedPacket packet = currentProvider.read();

    if (packet == null) {
      // release current provider
      currentProvider.releaseProvider();
    } else {
      if (packet.hasData()) {
        BufferInfo info = packet.getBufferInfo();
        // The largest time seen in this file is kept, not the last one, so the next file starts
        // after the file's latest packet.
        lastPresentationTime = info.presentationTimeUs > lastPresentationTime ?
            info.presentationTimeUs : lastPresentationTime;

        BufferInfo outputBufferInfo = new BufferInfo();
        outputBufferInfo.set(info.offset, info.size, info.presentationTimeUs + timeOffset,
            info.flags);
        packet = new EncodedPacket(packet.getBuffer(), outputBufferInfo, packet.getTrackType());
      }
      return packet;
    }

    // Once the last path has been used, the stream ends with null.
    if (pathIndex > paths.size() - 1) {
      return null;
    }

    currentProvider = openProvider(paths.get(pathIndex++));
    if (currentProvider == null) {
      throw new ProviderException("make extractProvider error in file " + paths.get(pathIndex - 1));
    } else {
      // shift the next file's timestamps past the end of the previous one
      timeOffset += lastPresentationTime + 9643;
      // The maximum is reset so it is measured within the new file only; for example, if the first
      // file peaked at 2,000,000 us, the offset becomes 2,009,643 and the new file's packet at 0
      // goes out at 2,009,643.
      lastPresentationTime = 0;
      packet = currentProvider.read();
      // A newly opened file that yields no packet ends the whole stream, even if more paths
      // remain.
      if (packet == null) {
        return null;
      }
    }
    if (packet.hasData()) {
      BufferInfo info = packet.getBufferInfo();
      lastPresentationTime = info.presentationTimeUs > lastPresentationTime ?
          info.presentationTimeUs : lastPresentationTime;

      BufferInfo outputBufferInfo = new BufferInfo();
      outputBufferInfo.set(info.offset, info.size, info.presentationTimeUs + timeOffset,
          info.flags);
      packet = new EncodedPacket(packet.getBuffer(), outputBufferInfo, packet.getTrackType());
    }
    return packet;
  }


  @Override
  public void releaseProvider() {
    if (currentProvider != null) {
      currentProvider.releaseProvider();
    }
  }

  @Override
  public MediaFormat createFormat(String trackName) {
    // Formats come from whichever file is open now, so after a switch they describe the newer
    // file.
    if (currentProvider != null) {
      return currentProvider.createFormat(trackName);
    }
    return null;
  }


  @Override
  public String getTrackName() {
    // This is the track type given to the constructor; openProvider passes it to each
    // ExtractProvider as that provider's type.
    return path;
  }


  /**
   * The new provider's getInfo creates its extractor and selects its tracks; if that fails, the
   * provider is released and null is returned.
   */
  private ExtractProvider openProvider(String path) {
    ExtractProvider extractProvider = new ExtractProvider(path, getTrackName());
    if (extractProvider.getInfo() != null) {
      return extractProvider;
    } else {
      extractProvider.releaseProvider();
    }
    return null;
  }

}
