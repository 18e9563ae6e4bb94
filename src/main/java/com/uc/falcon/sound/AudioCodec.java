/*
 * Decodes the first audio track of an asset or file with MediaCodec and feeds the decoded PCM into
 * an AudioCollector. The collector converts it to the configured output rate and channel count,
 * and consumers read it through getConverter. The output rate and channel count must be set before
 * startCodec, because that is where the collector is initialised. After that the caller drives
 * decoding by calling codecStep repeatedly, and stopCodec releases the decoder and extractor.
 */
package com.uc.falcon.sound;

import android.annotation.TargetApi;
import android.content.res.AssetFileDescriptor;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import com.uc.falcon.Falcon;
import com.uc.falcon.base.model.Input;

import java.io.IOException;
import java.nio.ByteBuffer;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class AudioCodec {
    private MediaExtractor extractor;
    private MediaCodec codec;
    private boolean isCodecStarted = false;
    private boolean isPause;
    private MediaFormat format;
    /**
     * Index of the chosen audio track, -1 until startCodec finds one. It is selected again after
     * every seek.
     */
    private int musicIndex = -1;
    private MediaCodec.BufferInfo info;
    /**
     * Each dequeue call waits at most this many microseconds, so codecStep never blocks for long.
     */
    private final int TIMEOUT_US = 1000;
    /**
     * Read only by startCodec when it initialises the collector, so on a running codec a change
     * takes effect only after stopCodec and another startCodec.
     */
    private int sampleRate = 44100;
    private int channelCount = 1;
    private AudioCollector converter;
    private Input input;
    /**
     * The value -1 makes codecStep seek back to the start at end of stream. Any other value stops
     * draining there instead.
     */
    private int loop = -1;


    /**
     * Because an extractor is supplied, startCodec skips opening a data source. Path stays unset,
     * so getKey returns null for codecs built this way.
     */
    public AudioCodec(MediaExtractor extractor) {
        this.extractor = extractor;
        input = new Input("");
        info = new MediaCodec.BufferInfo();
        converter = new AudioCollector();
    }

    /**
     * The path both describes the source through Input and serves as the key returned by getKey.
     */
    public AudioCodec(String path) {
        this.path = path;
        input = new Input(path);
        info = new MediaCodec.BufferInfo();
        converter = new AudioCollector();
    }

    public void setOutputSampleRate(int outputSampleRate) {
        this.sampleRate = outputSampleRate;
    }

    public void setOutputChannelCount(int channelCount) {
        this.channelCount = channelCount;
    }

    public void setLoop(int loop) {
        this.loop = loop;
    }

    /**
     * 该音频解码器存储的key值
     */
    private String path;

    public String getKey() {
        return path;
    }

    /**
     * 将音频定位到某个位置
     * 比如 seek到第5秒，传值为5000000（微妙）
     */
    public void seekTo(long timeus) {
        // Needs a started codec, because codec is null before startCodec and after stopCodec.
        // Flushing drops what the decoder still holds, but bytes already in the collector are kept
        // and read first.
        extractor.seekTo(timeus, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        extractor.selectTrack(musicIndex);
        codec.flush();
    }


    /**
     * 启动编解码器
     */
    public void startCodec() {

        // Clearing the pause flag first makes startCodec on a running codec act as resume.
        resume();
        if (isCodecStarted) {
            return;
        }
        try {
            // A null extractor means none was supplied or stopCodec released it. One is then built
            // from the Input: assets through an asset file descriptor with its offset and length,
            // files by path.
            if (extractor == null) {
                extractor = new MediaExtractor();
                if (input.getType() == Input.Type.ASSET) {
                    AssetFileDescriptor fileDescriptor = Falcon.getAssets().openFd(input.getValue());
                    extractor.setDataSource(fileDescriptor.getFileDescriptor(),
                            fileDescriptor.getStartOffset(), fileDescriptor.getLength());
                } else if (input.getType() == Input.Type.FILE) {
                    extractor.setDataSource(input.getValue());
                }
            }
            int trackCount = extractor.getTrackCount();
            // If no track's MIME type starts with "audio", isCodecStarted stays false and
            // codecStep does nothing.
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("audio")) {
                    int inputSamplerate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    converter.init(inputSamplerate, sampleRate, format.getInteger(MediaFormat.KEY_CHANNEL_COUNT), channelCount);
                    this.format = format;
                    codec = MediaCodec.createDecoderByType(mime);
                    codec.configure(format, null, null, 0);
                    codec.start();
                    musicIndex = i;
                    extractor.selectTrack(i);
                    isCodecStarted = true;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止编解码器
     */
    public void stopCodec() {
        // Nulling both objects makes the next startCodec build a fresh extractor and decoder.
        if (isCodecStarted) {
            isCodecStarted = false;
            codec.stop();//停止解码器
            codec.release();//释放解码器
            extractor.release();//释放提取器
            codec = null;
            extractor = null;
        }
    }

    /**
     * From API 21 the per-index accessor is used, and older versions index into the buffer array;
     * getOutBuffer does the same for output.
     */
    private ByteBuffer getBuffer(MediaCodec codec, int index) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return codec.getInputBuffer(index);
        } else {
            return codec.getInputBuffers()[index];
        }
    }

    private ByteBuffer getOutBuffer(MediaCodec codec, int index) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return codec.getOutputBuffer(index);
        } else {
            return codec.getOutputBuffers()[index];
        }
    }

    /**
     * 执行一次解码
     */
    public void codecStep() {
        //缓存还足够的情况下，就不再解码
        if (isPause || !isCodecStarted || converter.remainingBytes() >= 1024 * 100) {
            // Decoding stops while 1024 * 100 = 102,400 bytes wait in the collector, which limits
            // how far it runs ahead of the reader.
            return;
        }
        //获得输入缓存索引
        int index = codec.dequeueInputBuffer(TIMEOUT_US);
        // If no input buffer frees up within the timeout, this call also drains no output.
        if (index >= 0) {
            //得到一个有效的输入缓存
            ByteBuffer inputBuffer = getBuffer(codec, index);
            //将一部分待解码数据加入缓存
            int nSize = extractor.readSampleData(inputBuffer, 0);

            if (nSize < 0) {
                // We shouldn't stop the playback at this point, just pass the EOS
                // flag to mDecoder, we will get it again from the
                // dequeueOutputBuffer
                codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            } else {
                //解码器继续解码
                codec.queueInputBuffer(index, 0, nSize, extractor.getSampleTime(), 0);
                // 读取下一帧数据
                extractor.advance();
            }


            // Drains output until the decoder reports INFO_TRY_AGAIN_LATER. Each buffer is copied
            // into a new array of info.size bytes, written to the collector and released back to
            // the decoder.
            while (true) {
                int out = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {//输出格式变化
                    Log.e("AudioCodec", "format->" + codec.getOutputFormat().toString());
                } else if (out == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    break;
                } else if (out >= 0) {
                    ByteBuffer outBuffer = getOutBuffer(codec, out);
                    byte[] data = new byte[info.size];
                    outBuffer.get(data);
                    outBuffer.clear();
                    converter.write(data, 0, data.length);
                    codec.releaseOutputBuffer(out, false);
                }
                // At end of stream with loop -1, the extractor returns to the start, the decoder
                // is flushed and draining goes on.
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    // 循环播放时回到开头继续解码
                    if (loop == -1) {
                        extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                        extractor.selectTrack(musicIndex);
                        codec.flush();
                    } else {
                        break;
                    }
                }

            }
        }

    }


    /**
     * 暂停播放音频
     */
    public void pause() {
        isPause = true;
    }

    /**
     * 结束暂停状态，继续播放
     */
    public void resume() {
        isPause = false;
    }

    public AudioCollector getConverter() {
        return converter;
    }

    public boolean isPlaying() {
        return isCodecStarted && !isPause;
    }
}
