/*
 * Records stereo audio through AudioRecorder into a file on external storage, and plays that file
 * back once recording stops. onCreate builds the file output and the recorder and prepares the
 * recorder before wiring the start, pause and stop buttons, so every handler can assume the
 * recorder exists. The recording indicator is shown while recording and hidden on pause or stop.
 * Stopping passes a callback that creates a MediaPlayer for the same file, and onDestroy stops the
 * recorder and releases the player if one was made.
 */
package com.calbenor.android.test.activity;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.ali.android.record.audio.AudioFileOutput;
import com.ali.android.record.audio.AudioRecorder;
import com.calbenor.android.R;

import java.io.File;
import java.io.IOException;

public class AudioRecordTestActivity extends AppCompatActivity {

    private AudioRecorder recorder;
    private MediaPlayer mediaPlayer;
    private View recordingView;

    private View.OnClickListener startListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            recordingView.setVisibility(View.VISIBLE);
            recorder.start();
            // Each press calls start and then resumeRecording, while pause only calls
            // pauseRecording, so this pairing is what leaves the paused state.
            recorder.resumeRecording();
        }
    };

    private View.OnClickListener pauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            recordingView.setVisibility(View.INVISIBLE);
            recorder.pauseRecording();
        }
    };

    private View.OnClickListener stopListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            recordingView.setVisibility(View.INVISIBLE);
            // Playback runs in the completion callback of stop, so the player opens the file only
            // after the recorder is done with it.
            recorder.stop(() -> {
                playRecording();
            });
            Toast.makeText(getApplicationContext(), "Save to /AppAudioTest/a.aac", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Plays the file the encoder writes, so this path must match the one given to AudioFileOutput in
     * onCreate.
     */
    private void playRecording() {
        try {
            // A new player is made on every stop; the field keeps only the latest one for
            // onDestroy to release.
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(this, Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/AppAudioTest/a.aac")));
            // prepareAsync returns at once, so start is left to the prepared listener rather than
            // called here.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(player -> mediaPlayer.start());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AudioFileOutput encoder = new AudioFileOutput(Environment.getExternalStorageDirectory() + "/AppAudioTest/a.aac", false);
        recorder = new AudioRecorder(encoder, AudioRecorder.Channel.STEREO);
        // The recorder is prepared before any button gets a listener, so no click can reach a null
        // or unprepared recorder.
        recorder.prepare();

        setContentView(R.layout.activity_audio_test);
        recordingView = findViewById(R.id.recording);
        findViewById(R.id.button_start).setOnClickListener(startListener);
        findViewById(R.id.button_stop).setOnClickListener(stopListener);
        findViewById(R.id.button_pause).setOnClickListener(pauseListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null callback is passed, so tearing down the screen does not start playback.
        recorder.stop(null);
        try {
            mediaPlayer.stop();
            mediaPlayer.release();
        } catch (Exception e) {
            // the player may never have been created or started
        }
    }
}
