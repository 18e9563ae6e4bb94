/*
 * Records through AudioRecordTestActivity on the JVM and checks both the file it writes and that
 * closing the screen ends recording. A shadow AudioRecord supplies input timed like a device, and
 * a registered encoder copies bytes through. This lets the app's own path run end to end: start, a
 * short wait, stop, then a check of the AAC file for an ADTS header. The second test destroys the
 * activity mid-recording and waits until no thread named AudioRecorder remains.
 */
package com.calbenor.android.test.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioRecord;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Environment;

import com.calbenor.android.R;
import com.calbenor.android.testing.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AudioRecordTestActivityTest.ShadowMicrophone.class)
public class AudioRecordTestActivityTest {

    /**
     * The host has no microphone: this one gives 44.1 kHz 16-bit stereo in real time, and a minimum buffer of whole
     * frames as a device does (Robolectric's own counts one channel). The host has no AAC encoder either: the
     * encoder hands its input on as it is. One second of the recording then takes 44100 * 4 bytes of the file.
     */
    @Implements(AudioRecord.class)
    public static class ShadowMicrophone {
        @Implementation
        protected static int native_get_min_buff_size(int sampleRateInHz, int channelCount, int audioFormat) {
            // For 44100 Hz stereo this gives 44100 / 10 * 2 * 2 = 17640 bytes, a tenth of a second
            // of 16-bit frames. Dividing the rate first keeps the result a whole number of frames.
            return sampleRateInHz / 10 * channelCount * 2;
        }

        @Implementation
        protected int native_read_in_byte_array(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
            try {
                // Sleeps as long as the requested bytes would take to arrive; for example, 17640 *
                // 1000 / 176400 = 100 ms. The long literal keeps the product from overflowing int.
                // The buffer is left as it was.
                Thread.sleep(sizeInBytes * 1000L / (44100 * 4));
            } catch (InterruptedException e) {
                // An interrupt ends the read with 0 bytes read.
                return 0;
            }
            return sizeInBytes;
        }
    }

    /**
     * Each test registers this encoder before building the activity. The two 65536 values are the
     * codec's input and output buffer sizes, and the codec copies its input buffer to its output.
     */
    public static void standInEncoder() {
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC,
                new ShadowMediaCodec.CodecConfig(65536, 65536, (in, out) -> out.put(in)));
    }

    @Test
    public void startThenStopWritesTheRecordingToExternalStorage() throws Exception {
        standInEncoder();
        File file = new File(Environment.getExternalStorageDirectory(), "AppAudioTest/a.aac");
        // Registers media info for the output file's source, which ShadowMediaPlayer otherwise
        // would not know.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(file)),
                new ShadowMediaPlayer.MediaInfo());
        AudioRecordTestActivity activity = Robolectric.setupActivity(AudioRecordTestActivity.class);

        activity.findViewById(R.id.button_start).performClick();
        // At 100 ms per read, 300 ms gives the recorder a few buffers before stop.
        Thread.sleep(300);
        activity.findViewById(R.id.button_stop).performClick();
        // The file's length is polled, because it may still be empty when the stop click returns.
        Backend.waitFor(() -> file.length() > 0);

        byte[] aac = Files.readAllBytes(file.toPath());
        // An ADTS frame starts with its sync word.
        assertEquals((byte) 0xFF, aac[0]);
        assertEquals((byte) 0xF1, aac[1]);
        // The file must be longer than the 7-byte ADTS header, so some data follows it.
        assertTrue(aac.length > 7);
    }

    @Test
    public void closingTheScreenWhileRecordingStopsTheMicrophone() throws Exception {
        standInEncoder();
        ActivityController<AudioRecordTestActivity> controller = Robolectric.buildActivity(AudioRecordTestActivity.class).setup();

        controller.get().findViewById(R.id.button_start).performClick();
        // Runs pause, stop and destroy in the lifecycle order while recording is still on.
        controller.pause().stop().destroy();

        // The recording thread is found by name and must end once the screen is destroyed.
        Backend.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> thread.getName().equals("AudioRecorder")));
    }
}
