/*
 * Records microphone audio on a background thread and feeds it to a MediaEncoder, reporting format
 * changes, encoded buffers and errors to an EncoderListener. prepare must run first: it gets the
 * minimum buffer size from AudioCapture and builds the encoder. start then creates a RecordThread
 * that opens the shared AudioCapture recorder. stop interrupts that thread, and the thread
 * releases the recorder and the encoder itself when its loop ends. When speed is not 1, raw PCM
 * goes through a SoundTouch instance before encoding, and timestamps are stretched by dividing
 * elapsed time by speed.
 */
package com.garbeto.media.nier.record.audio;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.garbeto.media.config.AudioConfig;
import com.garbeto.media.nier.mediacodec.ByteChunk;
import com.garbeto.media.nier.mediacodec.EncodedPacket;
import com.garbeto.media.nier.mediacodec.MediaEncoder;
import com.garbeto.media.nier.mux.UnitCallback;
import com.garbeto.media.nier.util.ResourceUtils;
import com.garbeto.media.nier.util.SdkUtils;
import com.garbeto.media.shortvideo.audio.SoundTouch;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class AudioEncoder {
    private MediaEncoder encoder;
    private RecordThread recordThread;
    private int bufferSize;
    private EncoderListener listener;
    private float speed = 1.0f;
    /**
     * When true, each read buffer is zeroed before encoding, so timestamps keep advancing but the
     * encoded audio is silent.
     */
    private boolean silenced = false;

    public void setListener(EncoderListener listener) {
        this.listener = listener;
    }

    public boolean prepare() {
        boolean prepared = false;



        try {
            // The same size sets the AudioRecord buffer and the byte array that each read fills in
            // RecordThread.
            bufferSize = AudioCapture.getMinBufferSize();

        } catch (IOException e) {
            e.printStackTrace();

            // Returns false with the encoder left unbuilt, so start must not be called after this.
            return prepared;
        }

        try {
            // The sample rate matches the 44100 Hz that AudioCapture records at.
            encoder = new MediaEncoder(AudioConfig.Builder.create()
                    .setBitRate(128)
                    .setChannelConfig(16)
                    .setEncoding(2)
                    .setSampleRate(44100)
                    .build());
            prepared = true;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return prepared;

    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }


    public void start() {

        // speed is read here, so setSpeed must be called before start to affect this recording.
        recordThread = new RecordThread(encoder, bufferSize, speed);
        recordThread.setSpeed(speed);
        recordThread.start();
    }

    public void stop() {
        if(recordThread != null) {
            // Only signals the thread, which checks isInterrupted between steps and then cleans
            // up. This call returns before the recorder and encoder are released.
            recordThread.interrupt();
        }
    }


    private class RecordThread extends Thread {
        private final byte[] buffer;
        private final  int bufferSize;
        private long startTimeUs = 0;
        private MediaEncoder encoder;
        private float speed;
        private SoundTouch soundTouch;

        /**
         * Routes encoder output to the outer listener: format-change packets go to
         * onFormatChanged, packets with data go to onEncodedData, and any other packet is dropped.
         */
        private UnitCallback frameListener = new UnitCallback() {
            @Override
            public void onData(EncodedPacket frame) {
                if (frame.isFormatChanged()) {
                    listener.onFormatChanged(frame.getFormat());
                } else if (frame.hasData()) {
                    listener.onEncodedData(frame.getBuffer(), frame.getBufferInfo());
                }
            }

            @Override
            public void onError(int errorCode) {

                listener.onError();
            }
        };


        private RecordThread(MediaEncoder encoder, int bufferSize, float speed) {
            super("AudioRecordThread");
            // Opening the recorder in the constructor ensures it exists before start checks
            // isInitialized.
            AudioCapture.getInstance().createRecorder(bufferSize);
            this.encoder = encoder;
            this.buffer = new byte[bufferSize];
            this.bufferSize = bufferSize;
            this.speed = speed;
        }

        public void setSpeed(float speed) {
            this.speed = speed;
        }

        @Override
        public synchronized void start() {
            // If the recorder failed to open, the thread body never runs and the only effect is
            // onError on the caller's thread.
            if(!AudioCapture.getInstance().isInitialized()) {
                listener.onError();
                return;
            }
            if(speed != 1.0f) {
                soundTouch = createSoundTouch();
                soundTouch.setSpeed(speed);
                soundTouch.init();
            }

            // The encoder starts only after recording has started, and the thread body runs only
            // after both.
            if(AudioCapture.getInstance().startRecording()) {
                encoder.start();
                super.start();

            } else {
                listener.onError();
            }
        }

        private SoundTouch createSoundTouch() {
            return new SoundTouch(1, 1, 44100, 2, 1.0f, 1.0f);

        }


        @Override
        public void run() {

            // readAndEncode returns false once the thread is interrupted. Any exception also ends
            // the loop and is reported through onError.
            try {
                while (readAndEncode()); //loop
            } catch (Exception e) {
                e.printStackTrace();
                if(listener != null) {
                    listener.onError();
                }
            }
            // This cleanup runs after both a normal stop and an exception. SoundTouch is finished
            // and released first, then the shared recorder, then the encoder.
            if(soundTouch != null) {
                soundTouch.finish();
                soundTouch.release();
                soundTouch = null;
            }
            AudioCapture.getInstance().release();
            ResourceUtils.releaseRecorder(encoder);
        }

        private boolean readAndEncode() {
            boolean onWorking = false;

            if (!isInterrupted()) {
                int size = AudioCapture.getInstance().readData(buffer, 0, bufferSize);

                // Before Lollipop a negative read size ends the loop through run's catch. On later
                // versions a negative size goes on to the encoder.
                if (!SdkUtils.isLollipop() && size < 0) {

                    throw new RuntimeException("No audio data received, permission may be invalid");
                }

                if(AudioEncoder.this.silenced) {
                    Arrays.fill(buffer, (byte) 0);
                }

                // Timestamps come from the clock at read time, not from the count of samples read.
                long now = (System.nanoTime() / 1000);

                if (startTimeUs == 0) {
                    startTimeUs = now;
                }

                // elapsed time is scaled by the recording speed
                long elapsedUs = (long)((now - startTimeUs) / speed);

                // With speed 2, startTimeUs 1000000 and now 3000000, elapsedUs is 1000000 and the
                // timestamp is 2000000.
                long presentationTimeUs = (startTimeUs + elapsedUs);

                // Checked again so that no data is pushed to the encoder after stop has
                // interrupted the thread.
                if(!isInterrupted()) {
                    if(speed == 1.0f) {
                        encoder.process(new EncodedPacket(new ByteChunk(buffer, 0, size, presentationTimeUs), "Audio"), frameListener);

                    } else {
                        soundTouch.putSamples(buffer, size);

                        // receiveSamples writes back into the read buffer, and the loop drains it
                        // until it returns 0 or less. Every chunk from one read shares the same
                        // presentationTimeUs.
                        int len = soundTouch.receiveSamples(buffer);
                        while (len > 0) {
                            ByteChunk input = new ByteChunk(buffer, 0, len, presentationTimeUs);
                            encoder.process(new EncodedPacket(input, "Audio"), frameListener);

                            len = soundTouch.receiveSamples(buffer);
                        }
                    }
                    // The loop continues only if the thread was not interrupted during encoding.
                    if(!isInterrupted()) {
                        onWorking = true;
                    }
                }

            }
            return onWorking;
        }

    }

    /**
     * onFormatChanged, onEncodedData and onError are called on the record thread, but onError can
     * also come from start on the caller's thread.
     */
    public interface EncoderListener {

        void onFormatChanged(MediaFormat format);

        void onEncodedData(ByteBuffer data, MediaCodec.BufferInfo info);

        void onError();
    }
}
