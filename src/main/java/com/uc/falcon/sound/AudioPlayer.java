/*
 * Plays PCM through a streaming AudioTrack on the music stream. The setters take effect only on
 * the next start, which builds and plays a new track with the minimum buffer size. Write and stop
 * do nothing until a track exists.
 */
package com.uc.falcon.sound;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class AudioPlayer {

    private int audioRate = 44100;
    private int channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
    private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private AudioTrack track;

    public void setAudioRate(int audioRate) {
        this.audioRate = audioRate;
    }

    public void setChannelConfig(int channelConfig) {
        this.channelConfig = channelConfig;
    }

    public void setAudioFormat(int audioFormat) {
        this.audioFormat = audioFormat;
    }

    public void start() {
        // Releasing any previous track first means repeated start calls leave only one live track.
        release();
        int nSize = AudioTrack.getMinBufferSize(audioRate, channelConfig, audioFormat);
        track = new AudioTrack(AudioManager.STREAM_MUSIC, audioRate, channelConfig, audioFormat, nSize, AudioTrack.MODE_STREAM);
        track.play(); // 开始播放
    }

    public void write(byte[] loop, int offset, int length) {
        if (track != null) {
            track.write(loop, offset, length);
        }
    }

    public void stop() {
        if (track != null) {
            track.stop();//停止播放
        }
    }

    public void release() {
        if (track != null) {
            track.release();
            track = null;
        }
    }


}
