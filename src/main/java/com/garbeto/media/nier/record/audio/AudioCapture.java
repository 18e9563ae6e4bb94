/*
 * Keeps one process-wide AudioRecord, reached through getInstance, that records mono 16-bit PCM
 * from the microphone at 44100 Hz. Callers size the buffer with getMinBufferSize, then call
 * createRecorder, check isInitialized, call startRecording, pull bytes with readData and finish
 * with release. createRecorder releases any earlier recorder first, so at most one AudioRecord is
 * held at a time. Methods that need a recorder log and return false or 0 when none exists.
 */
package com.garbeto.media.nier.record.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.garbeto.media.util.Logger;
import com.garbeto.media.nier.util.ResourceUtils;

import java.io.IOException;

public class AudioCapture {
    /**
     * Created eagerly, so every caller shares this one object and its single recorder field.
     */
    private static AudioCapture audioCapture = new AudioCapture();
    private AudioRecord audioRecord;


    public static AudioCapture getInstance() {
        return audioCapture;
    }


    public static int getMinBufferSize() throws IOException {
        int bufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // Both codes are negative errors from AudioRecord, so they become an IOException instead
        // of being returned as a size.
        if(bufferSize == AudioRecord.ERROR_BAD_VALUE || bufferSize == AudioRecord.ERROR) {
            Logger.log("get MinBufferSize failed");

            throw new IOException("Failed to get record min buffer size");
        }
        return bufferSize;
    }


    public boolean isInitialized() {
        boolean isInit = false;

        // A failed constructor leaves the field null, while STATE_UNINITIALIZED means the object
        // exists but cannot record, so both cases count as not initialized.
        if (audioRecord != null && audioRecord.getState() != AudioRecord.STATE_UNINITIALIZED) {
            isInit = true;
        }
        return isInit;
    }


    public void createRecorder(int bufferSize) {
        // Frees any previous recorder before a new one replaces the field.
        release();

        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100
                    , AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);

        } catch (IllegalArgumentException e) {
            // On a bad argument the field stays null because release cleared it, and isInitialized
            // then reports false.
            e.printStackTrace();
        }
    }


    public boolean startRecording() {
        boolean started = false;


        if(audioRecord == null) {
            Logger.log("try to start recording when {AudioRecord} is not ready");
        } else {

            try {
                audioRecord.startRecording();
                started = true;

            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        return started;
    }


    public int readData(byte[] buffer, int offsetInBytes, int sizeInBytes) {
        int len = 0;
        if(audioRecord == null) {
            Logger.log("try to record data when {AudioRecord} is not ready");
        } else {
            // Returns the number of bytes read or a negative AudioRecord error code, so callers
            // must check it before using the buffer.
            len = audioRecord.read(buffer, offsetInBytes, sizeInBytes);

        }
        return len;
    }


    public void release() {
        if(audioRecord != null) {
            ResourceUtils.releaseAudioRecord(audioRecord);
            // Clearing the field lets isInitialized, startRecording and readData see that no
            // recorder exists.
            audioRecord = null;
        }
    }

}
