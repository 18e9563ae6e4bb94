/*
 * Checks whether the microphone can deliver audio. It opens a 44.1 kHz stereo 16-bit PCM
 * AudioRecord, tries to start it and reads one 1024-byte block, then releases the recorder before
 * it returns.
 */
package com.ali.android.record.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class AudioRecordChecker {
    public static boolean isAudioAvailable() {
        int sampleRate = 44100;

        int channelConfig = AudioFormat.CHANNEL_IN_STEREO;

        int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

        int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);

        AudioRecord recorder =
                new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig, audioFormat, minBufferSize);


        try {
            // A failure to start is only logged, and the state check below decides the result.
            recorder.startRecording();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if ((recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)
                || (recorder.getRecordingState() == AudioRecord.STATE_INITIALIZED)) {

            byte[] bytes = new byte[1024];
            int read = recorder.read(bytes, 0, 1024);
            // -3 is AudioRecord.ERROR_INVALID_OPERATION
            if (read != -3 && read > 0) {
                recorder.stop();
                recorder.release();

                return true;
            }
        }
        recorder.release();
        return false;
    }
}
