/*
 * Runs a voice-over recording panel over the video player. As the slide-in starts, it creates and
 * starts a new AudioRecorder on a new audio file. Pressing the record button toggles video
 * playback and resumes the recorder, and releasing it stops the video and pauses the recorder.
 * Confirming, or the button reaching its limit, stops the recorder and passes the path and
 * recorded milliseconds to the VoiceEditListener. Close, the area above the panel and cancel stop
 * it without a result, and delete swaps in a fresh recorder and restarts the video.
 */
package com.ali.android.record.ui.widget;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.ali.android.R;
import com.ali.android.record.audio.AudioFileOutput;
import com.ali.android.record.audio.AudioRecorder;
import com.ali.android.record.controller.edit.PlayerController;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.utils.RecordAnalytics;
import com.ali.android.record.utils.StoragePaths;
import com.calbenor.base.app.AppContext;

/**
 * 配音 声音留痕
 */
public class VoiceRecordPanel {

    private View rootView;
    private TextView timeText;
    private VoiceRecordButton recordButton;
    private ImageView deleteButton;
    private ImageView confirmButton;
    private ImageView closeButton;
    private View boardUpView;
    private Animation inAnimation;
    private Animation outAnimation;
    private VoiceEditListener callback;
    private PlayerController playerController;

    /**
     * Limit in milliseconds: 15000, or the player's getDuration when a controller exists.
     * resetState sets it on each show.
     */
    private long maxDuration;
    /**
     * Set once the button reports the limit, so any pause callback after that skips
     * pauseRecording; the next progress report clears it.
     */
    private boolean stopped;
    private long recordedTime;
    private AudioRecorder recorder;
    private Video video;

    /**
     * File of the current recorder. Each startRecording replaces it, so after a delete the result
     * names the new file.
     */
    private String recordPath;

    public VoiceRecordPanel(View rootView, Video video, PlayerController playerController) {
        this.playerController = playerController;
        this.rootView = rootView;
        this.video = video;
        bindViews();
        bindListeners();
    }

    private void bindViews() {
        boardUpView = rootView.findViewById(R.id.edit_voice_board_up);
        timeText = rootView.findViewById(R.id.edit_voice_time);
        recordButton = rootView.findViewById(R.id.edit_voice_btn);
        closeButton = rootView.findViewById(R.id.edit_voice_close);
        deleteButton = rootView.findViewById(R.id.edit_voice_delete);
        confirmButton = rootView.findViewById(R.id.edit_voice_confirm);
    }

    /**
     * The listener is attached only when the animation is first loaded, but it stays on the reused
     * animation, so every show starts a new recording and resets the views as the slide-in begins.
     */
    public void show() {
        rootView.setVisibility(View.VISIBLE);
        if (inAnimation == null) {
            inAnimation = AnimationUtils.loadAnimation(rootView.getContext(), R.anim.in_from_top);
            inAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    startRecording();
                    resetState();
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        rootView.startAnimation(inAnimation);
    }

    /**
     * The view is gone at once, and the callback runs when the slide-out ends, so the cleanup
     * callers pass in happens after the panel has left the screen. Each call sets a new listener,
     * replacing the previous callback.
     */
    private void hide(HideCallback hideCallback) {
        rootView.setVisibility(View.GONE);
        if (outAnimation == null) {
            outAnimation = AnimationUtils.loadAnimation(rootView.getContext(), R.anim.out_to_top);
        }
        outAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (hideCallback != null) {
                    hideCallback.onHidden();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        rootView.startAnimation(outAnimation);
    }

    public boolean isShowing() {
        return rootView.getVisibility() == View.VISIBLE;
    }

    /**
     * Does nothing unless the panel is visible. Otherwise it acts like the close button: onCancel
     * is sent at once and the recorder is stopped after the animation.
     */
    public void cancel() {
        if (rootView.getVisibility() == View.VISIBLE) {
            hide(() -> {
                recordButton.reset();
                recorder.stop(null);
            });
            if (callback != null) {
                callback.onCancel();
            }
        }
    }

    public void setCallback(VoiceEditListener callback) {
        this.callback = callback;
    }

    /**
     * Each call makes a new path and recorder and drops the earlier reference; delete calls it
     * only from the old recorder's stop callback.
     */
    private void startRecording() {
        recordPath = StoragePaths.newAudioPath();
        recorder = new AudioRecorder(new AudioFileOutput(recordPath, false), AudioRecorder.Channel.STEREO);
        recorder.prepare();
        recorder.start();
    }

    /**
     * Sets maxDuration before updateTime and setMaxTime read it.
     */
    private void resetState() {
        maxDuration = 15000;
        if (playerController != null) {
            maxDuration = playerController.getDuration();
        }
        updateTime(0);
        recordButton.setMaxTime(maxDuration);
        confirmButton.setVisibility(View.GONE);
        closeButton.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.GONE);
    }

    private void showRecordingState() {
        closeButton.setVisibility(View.GONE);
        confirmButton.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.GONE);
    }

    private void showConfirmState() {
        closeButton.setVisibility(View.GONE);
        confirmButton.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.VISIBLE);
    }

    private void showIdleState() {
        closeButton.setVisibility(View.VISIBLE);
        confirmButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        updateTime(0);
    }

    /**
     * Shows the remaining whole seconds, rounded up and capped at 15. With maxDuration 20000 and
     * 3200 ms recorded, 16800 is capped to 15000 and shows 15; at 9100 ms, 10900 shows 11.
     */
    private void updateTime(long currentTime) {
        long remain = maxDuration - currentTime;
        int showTime = (int) Math.ceil((remain > 15000 ? 15000 : remain) / 1000.0);
        timeText.setText(String.format(rootView.getResources().getString(R.string.voice_current_time), showTime));
    }

    private void bindListeners() {
        boardUpView.setOnClickListener(v -> {
            hide(() -> {
                recordButton.reset();
                recorder.stop(null);
            });
            if (callback != null) {
                callback.onCancel();
            }
        });

        closeButton.setOnClickListener(v -> {
            hide(() -> {
                recordButton.reset();
                recorder.stop(null);
            });
            if (callback != null) {
                callback.onCancel();
            }
        });

        // Delete creates the new recorder only after the old one reports it has stopped; meanwhile
        // the countdown returns to full, the button rewinds and the video restarts.
        deleteButton.setOnClickListener(v -> {
            if (recorder != null) {
                recorder.stop(() -> {
                    startRecording();
                });
            }
            showIdleState();
            recordButton.startRewind();
            if (playerController != null) {
                playerController.restart();
            }
        });

        // Hiding and stopping run side by side: the result is sent from the recorder's stop
        // callback, while the views are reset and playback is toggled when the slide-out ends.
        confirmButton.setOnClickListener(v -> {
            hide(() -> {
                showIdleState();
                recordButton.reset();
                if (playerController != null) {
                    playerController.togglePlay();
                }
            });
            if (recorder != null) {
                recorder.stop(() -> {
                    if (callback != null) {
                        callback.onVoiceRecorded(recordPath, 0, (int) recordedTime);
                    }
                });
            }

        });

        recordButton.setProcessListener(new VoiceRecordButton.ProcessListener() {
            @Override
            public void onProgressChanged(long millis) {
                stopped = false;
                recordedTime = millis;
                // The posted task reads recordedTime when it runs, so it shows the newest value at
                // that moment.
                AppContext.postToMain(() -> updateTime(recordedTime));
            }

            @Override
            public void onRecordFinished() {
                // Reaching the limit ends the session like confirm: stopped is set before the
                // recorder stops and the result is sent. Unlike confirm, it does not toggle the
                // player.
                AppContext.postToMain(() -> {
                    stopped = true;

                    hide(() -> {
                        showIdleState();
                        recordButton.reset();
                    });
                    if (recorder != null) {
                        recorder.stop(() -> {
                            if (callback != null) {
                                callback.onVoiceRecorded(recordPath, 0, (int) recordedTime);
                            }
                        });
                    }

                });
            }
        });

        recordButton.setOnVoiceTouchListener(new VoiceRecordButton.VoiceTouchListener() {
            @Override
            public void onRecordStart() {
                showRecordingState();
                if (playerController != null) {
                    playerController.togglePlay();
                }
                if (recorder != null) {
                    recorder.resumeRecording();
                }
                RecordAnalytics.reportMusicDetail("tap", video, "short");
            }

            @Override
            public void onRecordPause() {
                showConfirmState();
                if (playerController != null) {
                    playerController.stop();
                }

                if (recorder != null && !stopped) {
                    recorder.pauseRecording();
                }
            }

            @Override
            public void onLongPressStart() {
                showRecordingState();
                if (playerController != null) {
                    playerController.togglePlay();
                }
                if (recorder != null) {
                    recorder.resumeRecording();
                }
                RecordAnalytics.reportMusicDetail("tap", video, "long");
            }

            @Override
            public void onLongPressEnd() {
                showConfirmState();
                if (playerController != null) {
                    playerController.stop();
                }

                if (recorder != null && !stopped) {
                    recorder.pauseRecording();
                }
            }
        });
    }

    public interface HideCallback {
        void onHidden();
    }

    /**
     * onVoiceRecorded gets the recording path, 0 as the second argument from every call here, and
     * the length in milliseconds from the button; onCancel fires when the panel closes without a
     * result.
     */
    public interface VoiceEditListener {
        void onVoiceRecorded(String pcmFile, int i, int length);

        void onCancel();
    }
}
