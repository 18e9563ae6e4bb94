/*
 * Decodes the audio track of a source file over a millisecond range into raw PCM, then converts it
 * to a target channel count and sample rate. prepare() finds the audio track and creates the
 * decoder, and it must succeed before start(), which hands the decoder and extractor to an
 * AudioDecoder and opens the temp file. Decoded buffers arrive in speedCallback, which converts
 * channels and appends the data to the temp file. When decoding ends, the temp file is either
 * renamed to the target or resampled into it by resample(), and ResampleListener hears progress
 * from 0 to 1 across both passes.
 */
package com.garbeto.media.shortvideo.transcode;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import com.garbeto.media.nier.mediacodec.CodecFactory;
import com.garbeto.media.nier.mediacodec.CodecWrapper;
import com.garbeto.media.nier.util.MediaUtils;
import com.garbeto.media.shortvideo.audio.AudioSpeedCallback;
import com.garbeto.media.shortvideo.transcode.audio.AudioDecoder;
import com.garbeto.media.shortvideo.transcode.math.AudioResampleWriter;
import com.garbeto.media.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class AudioDecodeResampler {
    private final static String TAG = "AudioDecodeResampler";

    private MediaExtractor extractor;
    private MediaFormat trackFormat;
    private AudioDecoder resampler;

    private String sourcePath;
    private String targetPath;
    /**
     * Holds the decoded, channel-converted PCM during the decode pass; onEnd renames it to
     * targetPath when no resampling is needed, otherwise resample() reads it and then deletes it.
     */
    private String tempPath;

    private long startMs = 0;
    private long endMs;

    private int sampleRate;
    private int channelCount;
    private int targetSampleRate;
    private int targetChannelCount;
    /**
     * True when the decoded sample rate differs from targetSampleRate; set in prepare() from the
     * track format and again in onFormatChanged from the decoder output format, which wins because
     * it is set later.
     */
    private boolean resample;
    private FileOutputStream outputStream;
    private CountingOutputStream progressStream;
    private CodecWrapper decoder;
    private ResampleListener listener;
    private boolean prepared;
    private boolean finished;

    /**
     * Receives each decoded buffer, the end of decoding and output format changes from the
     * AudioDecoder built in start(); it writes through outputStream, so that stream must be open
     * before decoding starts.
     */
    private AudioSpeedCallback speedCallback = new AudioSpeedCallback() {
        @Override
        public void onBuffer(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {
            // Copies exactly the valid region described by bufferInfo, from offset up to offset
            // plus size, into a fresh array.
            buffer.position(bufferInfo.offset);
            buffer.limit(bufferInfo.offset + bufferInfo.size);
            byte[] bytes = new byte[bufferInfo.size];
            buffer.get(bytes);

            if (listener != null) {
                // Fraction of the requested range reached by this buffer's timestamp, with the
                // range converted from ms to µs. For a range of 0 to 10000 ms and a buffer at
                // 5,000,000 µs the fraction is 0.5, reported as 0.25 when a resample pass will
                // follow, since that pass fills the upper half of the scale.
                double presentationProgress = (double) bufferInfo.presentationTimeUs / (endMs * 1000 - startMs * 1000);
                if (resample) {
                    listener.onProgress((float) (presentationProgress / 2.0));
                } else {
                    listener.onProgress((float) presentationProgress);
                }
            }

            // Channel conversion happens here, per buffer, so the temp file already has the target
            // channel count and resample() only has to change the rate; 16 is passed as the sample
            // width on both sides.
            if (channelCount != targetChannelCount) {
                bytes = AudioConverter.convertFormat(bytes, channelCount,
                        16, targetChannelCount, 16);
            }

            try {
                outputStream.write(bytes);
            } catch (IOException e) {
                Logger.error(TAG, "write pcm data error:" + Log.getStackTraceString(e));
            }
        }

        @Override
        public void onEnd(boolean endFlag) {
            Logger.info(TAG, "audio decode finished, mResample:" + resample);
            try {
                // The stream must be closed before the temp file is renamed or reopened for
                // reading below.
                outputStream.flush();
                outputStream.close();
            } catch (IOException e) {
                Logger.error(TAG, Log.getStackTraceString(e));
            }

            if (resample) {
                resample();
            } else {
                // The rates already match, so the temp file is the finished output and is moved
                // into place instead of being copied.
                new File(tempPath).renameTo(new File(targetPath));
                if (listener != null) {
                    listener.onFinished();
                }
            }
        }

        @Override
        public void onFormatChanged(MediaFormat format) {
            // The decoder output format can differ from the container's track format, so the rate,
            // the channel count and the resample decision are refreshed here, and later buffers
            // are converted with these values.
            sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            Logger.info(TAG, "audio format changed:mAudioSampleRate=" + sampleRate + ", mAudioChannelCount=" + channelCount);
            if (sampleRate != targetSampleRate) {
                resample = true;
            } else {
                resample = false;
            }
        }
    };

    public AudioDecodeResampler(String sourcePath, String targetPath, int targetChannelCount, int targetSampleRate,
                                long startMs, long endMs) {
        this.sourcePath = sourcePath;
        this.targetPath = targetPath;
        // Decoded data goes to targetPath with .tmp appended, for example out.pcm.tmp for out.pcm.
        tempPath = targetPath + ".tmp";
        this.targetSampleRate = targetSampleRate;
        this.targetChannelCount = targetChannelCount;
        this.startMs = startMs;
        this.endMs = endMs;
    }

    public void prepare() {
        prepared = false;
        // Stays -1 when creating the extractor or selecting the track throws, so both failures
        // take the no-track branch below and leave prepared false.
        int audioTrackIndex = -1;

        try {
            extractor = MediaUtils.createExtractor(sourcePath);
            audioTrackIndex = MediaUtils.selectAudioTrack(extractor);
        } catch (Exception e) {
            Logger.error(TAG, Log.getStackTraceString(e));
        }

        if (audioTrackIndex == -1) {
            Logger.info(TAG, "prepare fail, no track");
            return;
        } else {
            trackFormat = extractor.getTrackFormat(audioTrackIndex);
            sampleRate = trackFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            channelCount = trackFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            // First guess at whether a resample pass is needed; onFormatChanged may revise it once
            // decoding starts.
            if (sampleRate != targetSampleRate) {
                resample = true;
            } else {
                resample = false;
            }

            try {
                decoder = CodecFactory.createDecoder(trackFormat);
            } catch (Exception e) {
                Logger.error(TAG, Log.getStackTraceString(e));
                // decoder is not assigned when createDecoder throws, so this only releases a codec
                // left from an earlier prepare() call.
                if (decoder != null) {
                    decoder.release();
                }
                Logger.error(TAG, "prepareAudioDecoder fail, can not init audio decode MediaCodec");
                return;
            }
        }

        prepared = true;
    }

    public void start() {
        // Without a successful prepare() there is no extractor or decoder, so start() does nothing
        // and no listener callback is made.
        if (!prepared) {
            Logger.info(TAG, "Resampler haven't prepared before.");
            return;
        }

        resampler = new AudioDecoder(decoder, extractor);
        resampler.setListener(speedCallback);
        // AudioDecoder takes its range in microseconds, hence the factor of 1000: 1500 ms becomes
        // 1,500,000.
        resampler.addTimeRange(startMs * 1000, endMs * 1000);
        resampler.setLooping(false);

        // The temp file is recreated empty so no data from an earlier run is left in it; a failure
        // here returns before the decoder starts.
        File file = new File(tempPath);
        try {
            file.delete();
            file.createNewFile();
        } catch (IOException e) {
            Logger.error(TAG, "create file [" + tempPath + "] error:" + Log.getStackTraceString(e));
            return;
        }

        try {
            outputStream = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            Logger.error(TAG, "open file [" + tempPath + "] error:" + Log.getStackTraceString(e));
            return;
        }

        // Decoding starts only after outputStream is open, because the first onBuffer writes to
        // it.
        resampler.start();
        finished = false;
    }

    public void release() {
        // progressStream exists only after a resample pass has begun; closing it closes the target
        // file stream it wraps.
        if (progressStream != null) {
            try {
                progressStream.close();
            } catch (IOException e) {
                // ignore
            }
        }

        if (resampler != null) {
            resampler.release();
        }
    }

    /**
     * Waits until the decoder has decoded the whole range and onEnd has resampled it. finished
     * is set only when resample() succeeds, so after that, pause returns at once.
     */
    public void pause() {
        if (!finished) {
            if (resampler != null) {
                resampler.waitUntilFinished();
            }
        }
    }

    public void setListener(ResampleListener listener) {
        this.listener = listener;
    }

    public boolean isPrepared() {
        return prepared;
    }

    private void resample() {
        FileInputStream fileInputStream = null;

        try {
            File pcmFile = new File(tempPath);
            File resampleFile = new File(targetPath);
            fileInputStream = new FileInputStream(pcmFile);

            // 重采样率不一样
            long expectedLength = pcmFile.length() * targetSampleRate / sampleRate;

            // 创建最终的pcm文件
            try {
                // Any existing target is replaced. When creating it fails the method returns, and
                // the finally block below still closes the input and deletes the temp file, with
                // no listener callback on this path.
                resampleFile.delete();
                resampleFile.createNewFile();
            } catch (IOException e) {
                Logger.error(TAG, "create file [" + targetPath + "] error:" + Log.getStackTraceString(e));
                return;
            }
            try {
                final FileOutputStream fout = new FileOutputStream(resampleFile);
                progressStream = new CountingOutputStream(fout);
                progressStream.setListener(new CountingOutputStream.ByteCountListener() {
                    @Override
                    public void onBytesWritten(long writtenBytes) {
                        if (listener != null) {
                            // expectedLength scales the temp file size by the rate ratio, so
                            // 441000 bytes at 44100 Hz going to 48000 Hz gives 480000. Written
                            // bytes map onto the upper half of the progress scale: 240000 of
                            // 480000 is 0.5, reported as 0.75.
                            double progress = (double) writtenBytes / (double) expectedLength;
                            listener.onProgress((float) (progress / 2.0) + 0.5f);
                        }
                    }
                });
            } catch (FileNotFoundException e) {
                Logger.error(TAG, "open file [" + targetPath + "] error:" + Log.getStackTraceString(e));
                return;
            }

            // resamples the whole temp file into progressStream
            new AudioResampleWriter(fileInputStream, progressStream, sampleRate, targetSampleRate,
                    2, 2, targetChannelCount, Integer.MAX_VALUE, 0, 0, true);
            // onFinished fires only after the writer returns, and finished is set after it, which
            // lets pause() skip waiting from then on.
            if (listener != null) {
                listener.onFinished();
            }
            finished = true;
        } catch (Exception e) {
            Logger.error(TAG, Log.getStackTraceString(e));
            if (listener != null) {
                listener.onError();
            }
        } finally {
            // Runs on success, on failure and on the early returns above: the input is closed, the
            // target stream is flushed and closed, and the temp PCM is deleted, so only targetPath
            // remains.
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            if (progressStream != null) {
                try {
                    progressStream.flush();
                    progressStream.close();
                } catch (IOException e) {
                    // ignore
                }
            }

            new File(tempPath).delete();
        }
    }

    /**
     * Progress runs from 0 to 1 over the whole job; without resampling the decode pass alone
     * covers it, otherwise decoding covers 0 to 0.5 and resampling covers 0.5 to 1.
     */
    public interface ResampleListener {
        void onFinished();

        void onProgress(float progress);

        void onError();
    }
}
