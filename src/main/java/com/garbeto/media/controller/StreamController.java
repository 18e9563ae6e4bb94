/*
 * Runs a recording session by sending start, stop and release requests to a dedicated handler
 * thread, where doStart, doStop and doRelease run one at a time in the order they were posted.
 * While recording, encoded video buffers from the FrameSource and encoded audio buffers from an
 * AudioRecorder are forwarded with their formats to the Recorder. Lifecycle events and
 * once-per-session first-frame events are posted to the main looper and delivered to the
 * RecordListener. Both handlers share handleMessage, and their message codes do not overlap. An
 * AudioRecorder prepared in the background is handed to the first start under the controller's
 * monitor lock through the audioRecorderReady flag.
 */
package com.garbeto.media.controller;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.garbeto.media.common.SourceListener;
import com.garbeto.media.nier.TimeTracer;
import com.garbeto.media.nier.record.Recorder;
import com.garbeto.media.nier.record.audio.AudioRecorder;
import com.garbeto.media.nier.util.WorkThreadPool;
import com.garbeto.media.video.FrameListener;

import java.nio.ByteBuffer;

public class StreamController implements Handler.Callback, FrameListener {
    private enum State {
        INIT, PREPARE, START, PAUSE
    }

    private AudioRecorder audioRecorder;
    private Handler mainHandler;
    private HandlerThread streamThread;
    private Handler streamHandler;
    private FrameSource source;
    private boolean videoEnabled = true;
    private boolean audioEnabled = true;
    private boolean videoFrameNeeded = true;
    private boolean audioFrameNeeded = true;
    private float gain = 1.0f;
    private State state = State.INIT;
    private RecordListener listener;
    private Recorder recorder;
    private  final int MSG_RECORD_START = 1;
    private  final int MSG_RECORD_STOP = 2;
    private  final int MSG_RECORD_RELEASE = 5;
    private  final int MSG_ON_STARTED = 11;
    private  final int MSG_ON_STOPPED = 12;
    private  final int MSG_ON_RECORD_AUDIO_FRAME = 15;
    private  final int MSG_ON_RECORD_VIDEO_FRAME = 16;
    private  final int MSG_ON_RECORD_AUDIO_FORMAT = 17;
    private  final int MSG_ON_RECORD_VIDEO_FORMAT = 18;
    private  final int MSG_ON_ERROR = 31;
    private boolean audioRecorderReady;

    /**
     * State is set to PREPARE before the background audio preparation finishes, so an early start
     * may create its own AudioRecorder instead of waiting for it.
     */
    public StreamController(FrameSource source) {
        this.source = source;
        // Both handlers use this object as their callback, so handleMessage receives commands on
        // the stream thread and notifications on the main thread, and msg.what selects between
        // them.
        mainHandler = new Handler(Looper.getMainLooper(), this);
        streamThread = new HandlerThread("StreamThread");
        streamThread.start();
        streamHandler = new Handler(streamThread.getLooper(),
                this);
        state = State.PREPARE;
        initAudioRecorder();
    }

    // Prepares an audio recorder in the background so that the first start can reuse it.
    private void initAudioRecorder() {
        // Holds the controller's lock, so doStart sees either a fully prepared recorder with the
        // flag set, or no flag at all. If prepare fails, the field is cleared and doStart later
        // builds a fresh instance.
        WorkThreadPool.execute(new Runnable() {

            @Override
            public void run() {
                synchronized (StreamController.this) {
                    audioRecorder = new AudioRecorder();
                    if (!audioRecorder.prepare()) {
                        audioRecorder = null;
                    } else {
                        audioRecorderReady = true;
                    }
                }
            }
        }, false);
    }

    public void setRecordListener(RecordListener listener) {
        this.listener = listener;
    }

    /**
     * The flags are read again in doStart and doStop, so changing them during a session also
     * changes which parts doStop stops. A Recorder that is already set receives them at once.
     */
    public void setTracksEnabled(boolean video, boolean audio) {
        videoEnabled = video;
        audioEnabled = audio;
        if (recorder != null) {
            recorder.setTracksEnabled(video, audio);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_RECORD_START:
                doStart();
                break;
            case MSG_RECORD_STOP:
                doStop();
                break;
            case MSG_RECORD_RELEASE:
                doRelease();
                break;
            case MSG_ON_STARTED:
                if (listener != null) {
                    listener.onRecordStart();
                }
                break;
            case MSG_ON_STOPPED:
                if (listener != null) {
                    listener.onRecordStop();
                }
                break;
            case MSG_ON_RECORD_AUDIO_FRAME:
                if (listener != null) {
                    listener.onFirstAudioFrame();
                }
                break;
            case MSG_ON_RECORD_VIDEO_FRAME:
                if (listener != null) {
                    listener.onFirstVideoFrame();
                }
                break;
            case MSG_ON_RECORD_AUDIO_FORMAT:
                if (listener != null) {
                    listener.onAudioFormatReady();
                }
                break;
            case MSG_ON_RECORD_VIDEO_FORMAT:
                if (listener != null) {
                    listener.onVideoFormatReady();
                }
                break;
        }
        return false;
    }

    public void setSourceListener(SourceListener listener) {
        source.setSourceListener(listener);
    }

    public void setRecorder(Recorder recorder) {
        this.recorder = recorder;
    }

    /**
     * Only queues the request. After release has run, streamHandler is null and the call is
     * ignored.
     */
    public void start() {
        if (streamHandler != null) {
            streamHandler.obtainMessage(MSG_RECORD_START).sendToTarget();
        }
    }

    /**
     * Does nothing unless state is PREPARE and a Recorder has been set. The first-frame flags are
     * reset and the listener is attached, then the Recorder is started before either source begins
     * producing buffers.
     */
    private void doStart() {
        if (state != State.PREPARE) {
            return;
        }
        if (null == recorder) {
            return;
        }
        videoFrameNeeded = true;
        audioFrameNeeded = true;
        source.setFrameListener(this);
        recorder.start();
        if (audioEnabled) {
            TimeTracer.begin();
            synchronized (StreamController.this) {
                // Reuse the recorder prepared in the background, otherwise create a new one.
                if (audioRecorderReady) {
                    // Clearing the flag means the background instance is used only once; a start
                    // after a later stop creates and prepares a new AudioRecorder.
                    audioRecorderReady = false;
                } else{
                    audioRecorder = new AudioRecorder();
                    if (!audioRecorder.prepare()) {
                        // On failure, an error message is posted, the Recorder is stopped and the
                        // method returns with state still PREPARE. The video source is not
                        // started.
                        if (mainHandler != null) {
                            mainHandler.obtainMessage(MSG_ON_ERROR).sendToTarget();
                        }
                        recorder.stop();
                        return;
                    }
                }
            }
            audioRecorder.setGain(gain);
            audioRecorder.setListener(new AudioCallback());
            audioRecorder.start();
            TimeTracer.end("Record init AudioRecord instance and prepare it for recording");
        }
        if (videoEnabled) {
            source.start();
        }
        if (mainHandler != null) {
            mainHandler.obtainMessage(MSG_ON_STARTED).sendToTarget();
        }
        // State changes only after every enabled part has started, so doStop ignores a start that
        // failed partway.
        state = State.START;
    }

    public void stop() {
        if (streamHandler != null) {
            streamHandler.obtainMessage(MSG_RECORD_STOP).sendToTarget();
        }
    }

    /**
     * Runs only from START or PAUSE. It stops the video source and the audio recorder before the
     * Recorder, then resets the first-frame flags and returns to PREPARE so start can run again.
     */
    private void doStop() {
        if (state != State.START && state != State.PAUSE) {
            return;
        }
        if (videoEnabled) {
            source.stop();
        }
        if (audioEnabled && audioRecorder != null) {
            audioRecorder.stop();
        }
        if (recorder != null) {
            recorder.stop();
        }
        if (mainHandler != null) {
            mainHandler.obtainMessage(MSG_ON_STOPPED).sendToTarget();
        }
        audioFrameNeeded = true;
        videoFrameNeeded = true;
        state = State.PREPARE;
    }

    public void release() {
        if (streamHandler != null) {
            streamHandler.obtainMessage(MSG_RECORD_RELEASE).sendToTarget();
        }
    }

    /**
     * After stopping the session, it stops a background-prepared recorder that was never used.
     * Removing all messages from both handlers drops queued requests and notifications that have
     * not yet been handled. Quitting the thread and nulling the handlers makes later start, stop
     * and release calls no-ops.
     */
    private void doRelease() {
        doStop();
        synchronized (StreamController.this) {
            if (audioRecorderReady && audioRecorder != null) {
                audioRecorder.stop();
            }
            audioRecorderReady = false;
        }
        if (streamHandler != null) {
            streamHandler.removeCallbacksAndMessages(null);
            streamHandler = null;
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }
        if (streamThread != null) {
            streamThread.quit();
            streamThread = null;
        }
        state = State.INIT;
    }

    /**
     * The value is stored so that doStart can apply it to a newly created AudioRecorder, and it is
     * also forwarded to the parts running now.
     */
    public void setGain(float gain) {
        this.gain = gain;
        if (audioEnabled && audioRecorder != null) {
            audioRecorder.setGain(gain);
        }
        if (videoEnabled) {
            source.setGain(gain);
        }
    }

    /**
     * Every buffer goes to the Recorder, but the first-video-frame event fires only once per
     * session. For example, a codec-config buffer of size 30 is written without an event; the next
     * buffer of size 4000 with no flags posts the event and clears videoFrameNeeded.
     */
    @Override
    public void onVideoBuffer(ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo) {
        if (null != recorder) {
            recorder.writeVideoData(byteBuffer, bufferInfo);
        }
        if (isValidFrame(bufferInfo) && videoFrameNeeded && mainHandler != null) {
            mainHandler.obtainMessage(MSG_ON_RECORD_VIDEO_FRAME).sendToTarget();
            videoFrameNeeded = false;
        }
    }

    // A frame counts only if it carries data and is not codec config.
    private boolean isValidFrame(MediaCodec.BufferInfo bufferInfo){
        return bufferInfo.size != 0
                && (bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0;
    }

    /**
     * Unlike the frame event, this notification is posted each time a format is reported.
     */
    @Override
    public void onVideoFormat(MediaFormat mediaFormat) {
        if (null != recorder) {
            recorder.setVideoFormat(mediaFormat);
        }
        if (mainHandler != null) {
            mainHandler.obtainMessage(MSG_ON_RECORD_VIDEO_FORMAT).sendToTarget();
        }
    }

    /**
     * Mirrors the video path for the audio track: format and data go to the Recorder, and the
     * first buffer that isValidFrame accepts posts one event per session.
     */
    private class AudioCallback implements AudioRecorder.AudioRecorderListener{

        @Override
        public void onAudioFormat(MediaFormat mediaFormat) {
            if (null != recorder) {
                recorder.setAudioFormat(mediaFormat);
            }
            if (mainHandler != null) {
                mainHandler.obtainMessage(MSG_ON_RECORD_AUDIO_FORMAT).sendToTarget();
            }
        }

        @Override
        public void onAudioBuffer(ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo) {
            if (null != recorder) {
                recorder.writeAudioData(byteBuffer, bufferInfo);
            }
            if (isValidFrame(bufferInfo)) {
                if (audioFrameNeeded && mainHandler != null) {
                    mainHandler.obtainMessage(MSG_ON_RECORD_AUDIO_FRAME).sendToTarget();
                    audioFrameNeeded = false;
                }
            }
        }
    }
}
