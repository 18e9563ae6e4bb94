/*
 * Implements Encoder on top of PtsSync. Format-change packets set a track format, data packets are
 * checked and queued for interleaving, and release stops the mux thread.
 */
package com.garbeto.media.nier.mux.sync;

import android.media.MediaFormat;

import com.garbeto.media.nier.mediacodec.EncodedPacket;
import com.garbeto.media.nier.mux.ProviderInfo;
import com.garbeto.media.nier.mux.UnitCallback;
import com.garbeto.media.nier.mux.encode.Encoder;

/**
 * Audio/Visual PTS synchronized media muxer.
 */

public class SyncMuxer implements Encoder {
    private final PtsSync ptsSync;
    private final boolean enableVideo;
    private final boolean enableAudio;
    private UnitCallback errorListener;

    public SyncMuxer(String outputPath, boolean enableVideo, boolean enableAudio) {
        this.ptsSync = new PtsSync(outputPath);
        this.enableVideo = enableVideo;
        this.enableAudio = enableAudio;
    }

    @Override
    public boolean init(
            ProviderInfo providerInfo,
            MediaFormat videoFormat,
            MediaFormat audioFormat,
            UnitCallback callback) {
        if (!enableVideo && videoFormat != null) {
            ptsSync.setVideoFormat(videoFormat);
        }
        if (!enableAudio && audioFormat != null) {
            ptsSync.setAudioFormat(audioFormat);
        }
        // process calls this listener on a bad data packet, so init must run before the first data
        // packet arrives.
        this.errorListener = callback;
        return true;
    }

    @Override
    public boolean process(EncodedPacket packet) {
        boolean validData = true;
        // Format changes are forwarded only for tracks enabled in the constructor. A format for a
        // disabled track is ignored.
        if (packet.isFormatChanged()) {
            if ("Video".equals(packet.getTrackType()) && enableVideo) {
                ptsSync.setVideoFormat(packet.getFormat());
            } else if ("Audio".equals(packet.getTrackType()) && enableAudio) {
                ptsSync.setAudioFormat(packet.getFormat());
            }
        } else if (packet.hasData()) {
            // End-of-stream packets skip the buffer check, so the finish signal still reaches
            // PtsSync. An invalid packet reports 70009 and returns false without being queued.
            if (!packet.isEndOfStream() && EncodedPacket.isInvalid(packet.getBuffer(), packet.getBufferInfo())) {
                errorListener.onError(70009);
                return false;
            }
            ptsSync.enqueue(packet);
        } else {
            // A packet that is neither a format change nor carries data returns false.
            validData = false;
        }
        return validData;
    }

    @Override
    public void release(boolean success) {
        // true interrupts the mux thread at once; false blocks until both tracks have delivered
        // end of stream.
        ptsSync.stop(success);
    }
}
