package com.garbeto.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Message;

import com.garbeto.media.facade.effect.SlowEffect;
import com.garbeto.media.jni.LFGlJni;
import com.garbeto.media.nier.mediacodec.EncodedPacket;
import com.garbeto.media.nier.statemachine.State;
import com.garbeto.media.nier.statemachine.StateMachine;
import com.garbeto.media.shortvideo.audio.SoundTouch;
import com.garbeto.media.shortvideo.metadata.MediaInfo;
import com.garbeto.media.shortvideo.transcode.math.AudioResampleWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaCoreTest {

    @Test
    public void mediaInfoReadsSizeRotationAndDuration() {
        String path = "/sdcard/clip.mp4";
        MediaFormat video = MediaFormat.createVideoFormat("video/avc", 720, 1280);
        video.setInteger(MediaFormat.KEY_ROTATION, 90);
        video.setLong(MediaFormat.KEY_DURATION, 3_500_000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), video, new byte[16]);
        MediaInfo info = new MediaInfo(path, false);
        assertEquals(720, info.getWidth());
        assertEquals(1280, info.getHeight());
        assertEquals(90, info.getRotation());
        assertEquals(3500, info.getDurationMs());
        assertEquals(0, new MediaInfo("/sdcard/none.mp4", false).getWidth());
    }

    private static byte[] tone(int frames) {
        byte[] pcm = new byte[frames * 2];
        for (int i = 0; i < frames; i++) {
            short sample = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 44100.0));
            pcm[2 * i] = (byte) sample;
            pcm[2 * i + 1] = (byte) (sample >> 8);
        }
        return pcm;
    }

    private static int stretchedBytes(float speed, byte[] input) {
        SoundTouch soundTouch = new SoundTouch(1, 1, 44100, 2, 1.0f, 1.0f);
        soundTouch.setSpeed(speed);
        soundTouch.init();
        soundTouch.putSamples(input, input.length);
        soundTouch.finish();
        byte[] out = new byte[4096];
        int total = 0;
        int n;
        while ((n = soundTouch.receiveSamples(out)) > 0) {
            total += n;
        }
        return total;
    }

    @Test
    public void soundTouchChangesTheTempo() {
        byte[] input = tone(44100);
        int normal = stretchedBytes(1.0f, input);
        int fast = stretchedBytes(2.0f, input);
        int slow = stretchedBytes(0.5f, input);
        assertEquals(1.0, normal / (double) input.length, 0.1);
        assertEquals(0.5, fast / (double) normal, 0.05);
        assertEquals(2.0, slow / (double) normal, 0.1);
    }

    @Test
    public void resamplerConvertsTheRate() throws IOException {
        byte[] input = tone(44100);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new AudioResampleWriter(new ByteArrayInputStream(input), out, 44100, 22050, 2, 2, 1, Integer.MAX_VALUE, 0, 0, true);
        assertEquals(input.length / 2, out.size(), 4);
    }

    @Test
    public void rgbaBecomesYuv420() {
        byte[] white = new byte[4 * 4 * 4];
        java.util.Arrays.fill(white, (byte) 255);
        byte[] i420 = LFGlJni.convertRGBA2I420(white, 4, 4, 4, 4, false, 0);
        assertEquals(24, i420.length);
        assertEquals(235, i420[0] & 0xff);
        assertEquals(128, i420[16] & 0xff);
        // a larger output is padded with black
        byte[] nv12 = LFGlJni.convertRGBA2NV12(white, 4, 4, 8, 4, false, 0);
        assertEquals(48, nv12.length);
        assertEquals(16, nv12[4] & 0xff);
    }

    @Test
    public void packetsCopyTheirBytesAndMarkTheEnd() {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        info.set(2, 3, 40, 0);
        ByteBuffer buffer = ByteBuffer.wrap(new byte[]{9, 9, 1, 2, 3, 9});
        EncodedPacket copy = new EncodedPacket(buffer, info, "Audio").copy();
        assertEquals(3, copy.getBufferInfo().size);
        assertEquals(1, copy.getBuffer().get(0));
        assertFalse(EncodedPacket.isInvalid(buffer, info));
        info.set(4, 3, 40, 0);
        assertTrue(EncodedPacket.isInvalid(buffer, info));
        EncodedPacket end = EncodedPacket.endOfStream("Video");
        assertTrue(end.isEndOfStream() && end.hasData());
        assertFalse(EncodedPacket.empty().hasData());
        assertTrue(new EncodedPacket(MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1), "Audio").isFormatChanged());
    }

    static class Machine extends StateMachine {
        final List<String> log = new ArrayList<>();
        final State idle = new State() {
            @Override
            public boolean processMessage(Message msg) {
                if (msg.what == 2) {
                    deferMessage(msg);
                    return true;
                }
                if (msg.what == 1) {
                    transitionTo(running);
                    return true;
                }
                return false;
            }
        };
        final State running = new State() {
            @Override
            public void enter() {
                log.add("enter running");
            }

            @Override
            public boolean processMessage(Message msg) {
                log.add("running " + msg.what);
                return true;
            }
        };

        Machine() {
            super("test");
            addState(idle);
            addState(running);
            setInitialState(idle);
        }
    }

    @Test
    public void stateMachineHandsDeferredMessagesToTheNextState() throws InterruptedException {
        Machine machine = new Machine();
        machine.start();
        machine.sendMessage(2);
        machine.sendMessage(1);
        for (int i = 0; i < 2000 && machine.log.size() < 2; i++) {
            Thread.sleep(10);
        }
        assertEquals(machine.running, machine.getCurrentState());
        assertEquals("[enter running, running 2]", machine.log.toString());
    }

    @Test
    public void slowEffectStretchesItsRamp() {
        SlowEffect effect = new SlowEffect();
        effect.setStartTime(4_000_000L);
        effect.setTotalDuration(10_000_000L);
        assertEquals(666_666L, effect.getSlowDuration());
        assertEquals(3 * 666_666L, effect.getPlayDuration(), 2);
    }
}
