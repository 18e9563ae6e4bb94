/*
 * Drives a VideoEncoder for recording. prepare builds the encoder from the current VideoConfig,
 * start attaches a callback that forwards format changes and encoded buffers to an
 * EncoderCallback, and encodeFrame passes frames to the encoder with a timestamp. Unless
 * setTimestampSource supplies one, the first encodeFrame creates an ElapsedTimestamp from
 * frameRate, which acts here as a speed factor: above 1 it both drops frames and compresses
 * timestamps. setSize must come before prepare, and setFrameRate before the first encodeFrame, to
 * take effect.
 */
package com.garbeto.media.nier.record.video;

import com.garbeto.media.config.VideoConfig;
import com.garbeto.media.nier.mediacodec.EncodedPacket;
import com.garbeto.media.nier.mediacodec.VideoEncoder;
import com.garbeto.media.nier.mux.UnitCallback;
import com.garbeto.media.nier.record.timestamp.ElapsedTimestamp;
import com.garbeto.media.nier.record.timestamp.TimestampSource;
import com.garbeto.media.video.EncoderCallback;

import java.io.IOException;

public class VideoRecorder {
    private VideoEncoder encoder;
    private EncoderCallback listener;
    private int frameCounter = 0;
    private TimestampSource timestampSource;
    private float frameRate = 1.0f;
    private VideoConfig config;

    public VideoRecorder(VideoConfig config) {
        this.config = config;
    }

    /**
     * Keeps the bitrate, frame rate and key-frame interval, and affects only an encoder that
     * prepare builds later.
     */
    public void setSize(int width, int height) {
        this.config =  new VideoConfig.Builder()
                .setSize(width, height)
                .setBitRate(config.bitRate)
                .setFrameRate(config.frameRate)
                .setKeyFrameInterval(config.keyFrameInterval)
                .build();
    }


    public boolean prepare() {
        boolean prepared = false;

        // Returns false both on failure and when an encoder already exists, so a second call
        // reports not prepared.
        if(encoder == null) {

            try {
                encoder = new VideoEncoder(config);
                prepared = true;

            } catch (IOException e) {
               e.printStackTrace();
            }

        }
        return prepared;
    }

    public void setListener(EncoderCallback listener) {
        this.listener = listener;
    }


    public void start() {
        if(encoder != null) {

            // Encoder errors reach this callback, which drops them without telling the listener.
            encoder.setCallback(new UnitCallback() {
                @Override
                public void onData(EncodedPacket packet) {
                    if(VideoRecorder.this.listener != null) {
                        if (packet.isFormatChanged()) {
                            VideoRecorder.this.listener.onOutputFormatChanged(packet.getFormat());
                        } else if (packet.hasData()) {
                            VideoRecorder.this.listener.onOutputBuffer(packet.getBuffer(), packet.getBufferInfo());
                        }
                    }
                }

                @Override
                public void onError(int errorCode) {

                }
            });
            encoder.start();
        }
    }

    public void setFrameRate(float frameRate) {
        this.frameRate = frameRate;
    }

    public void encodeFrame(VideoEncoder.FrameInput frame) {
        if(encoder != null) {

            // Created on the first frame, so frameRate at that moment fixes the time scaling, and
            // later setFrameRate calls change only frame dropping.
            if (timestampSource == null) {
                timestampSource = new ElapsedTimestamp(frameRate);
            }


            // above 1x only every (int) frameRate-th frame is encoded
            if (frameRate > 1) {
                frameCounter++;

                // With frameRate 3, counts 1 and 2 are dropped and 3 is encoded. A rate of 2.5
                // truncates to 2 and keeps every second frame.
                if (frameCounter % (int) frameRate != 0) {
                    return;
                }
            }

            encoder.encode(timestampSource.getTimestampUs(), frame);
        }
    }


    public void stop() {
        if(encoder != null) {
            encoder.stop();
            // The counter restarts, but timestampSource is kept, so a restarted recording
            // continues from the same clock start.
            frameCounter = 0;
        }
    }

    public void setTimestampSource(TimestampSource timestampSource) {
        this.timestampSource = timestampSource;
    }


}
