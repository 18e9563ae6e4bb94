/*
 * Helpers for MediaExtractor track selection and AAC encoding: they build an AAC-LC MediaFormat
 * from an AudioConfig, round sizes up to multiples of 16, and write the 7-byte ADTS header placed
 * before each raw AAC frame. createAudioConfig stores a channel mask in bitDepth, and
 * createAacFormat reads that field back to choose one or two channels.
 */
package com.garbeto.media.nier.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.garbeto.media.config.AudioConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class MediaUtils {

    /**
     * A null format, a missing mime or profile key, a non-AAC mime or any profile other than LC
     * gives false.
     */
    public static boolean isAacLc(MediaFormat format) {
        return format != null
                && format.containsKey(MediaFormat.KEY_MIME)
                && format.getString(MediaFormat.KEY_MIME).equals(MediaFormat.MIMETYPE_AUDIO_AAC)
                && format.containsKey("aac-profile")
                && format.getInteger("aac-profile") == MediaCodecInfo.CodecProfileLevel.AACObjectLC;
    }

    /**
     * 宽、高必须被16整除
     */
    public static int alignTo16(int x) {
        // Dividing in double lets ceil round up: 1080 gives 67.5, ceil 68, result 1088, while 1920
        // stays 1920.
        return (int) Math.ceil(x / 16.) * 16;
    }

    public static String getMime(MediaFormat format) {
        return format.getString(MediaFormat.KEY_MIME);
    }

    /**
     * Selects only the first track whose mime starts with "video/" and returns its index; with no
     * match nothing is selected and -1 comes back. The extractor needs its data source set first.
     */
    public static int selectVideoTrack(MediaExtractor extractor) {
        int numTracks = extractor.getTrackCount();
        for (int i = 0; i < numTracks; i++) {
            if (isVideoFormat(extractor.getTrackFormat(i))) {
                extractor.selectTrack(i);
                return i;
            }
        }
        return -1;
    }

    public static int selectAudioTrack(MediaExtractor extractor) {
        for (int i = 0; i < extractor.getTrackCount(); ++i) {
            if (isAudioFormat(extractor.getTrackFormat(i))) {
                extractor.selectTrack(i);
                return i;
            }
        }
        return -1;
    }

    private static boolean isVideoFormat(final MediaFormat format) {
        return getMime(format).startsWith("video/");
    }

    private static boolean isAudioFormat(final MediaFormat format) {
        return getMime(format).startsWith("audio/");
    }

    public static MediaExtractor createExtractor(String path) throws IOException {
        File file = new File(path);
        // Fails with FileNotFoundException before any MediaExtractor is allocated; the returned
        // extractor belongs to the caller, who must release it.
        if (!file.canRead()) {
            throw new FileNotFoundException("Unable to read " + file);
        }
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(file.toString());
        return extractor;
    }

    public static MediaFormat createAacFormat(AudioConfig audioConfig) {
        int channelCount = 2;
        // bitDepth holds the channel mask set by createAudioConfig, so any value other than
        // CHANNEL_IN_STEREO gives mono.
        if (audioConfig.bitDepth != AudioFormat.CHANNEL_IN_STEREO) {
            channelCount = 1;
        }
        MediaFormat format =
                MediaFormat.createAudioFormat(
                        MediaFormat.MIMETYPE_AUDIO_AAC, audioConfig.sampleRate, channelCount);

        format.setInteger(
                MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        // The config's bit rate is in kbps, so the default 128 becomes 128000.
        format.setInteger(MediaFormat.KEY_BIT_RATE, audioConfig.bitRate * 1000);
        format.setInteger(MediaFormat.KEY_SAMPLE_RATE, audioConfig.sampleRate);
        // Input buffers get room for twice AudioRecord's minimum buffer size for this config.
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, getMinBufferSize(audioConfig) * 2);
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, channelCount);
        return format;
    }

    private static int getMinBufferSize(AudioConfig audioConfig) {
        return AudioRecord.getMinBufferSize(
                audioConfig.sampleRate, audioConfig.bitDepth, audioConfig.channelCount);
    }

    public static AudioConfig createAudioConfig(int sampleRate, int bitDepth) {
        AudioConfig.Builder builder = new AudioConfig.Builder();
        final int DEFAULT_AUDIO_BIT_RATE = 128;
        // Only 1 maps to CHANNEL_IN_MONO; every other value, including 0 or 2, becomes
        // CHANNEL_IN_STEREO.
        if (bitDepth != 1) {
            bitDepth = AudioFormat.CHANNEL_IN_STEREO;
        } else {
            bitDepth = AudioFormat.CHANNEL_IN_MONO;
        }
        builder.setSampleRate(sampleRate)
                .setBitDepth(bitDepth)
                .setBitRate(DEFAULT_AUDIO_BIT_RATE);
        return builder.build();
    }

    public static void writeAdtsHeader(byte[] packet, int sampleRate, int channel,int packetLen) {
        // Writes nothing unless the array is exactly 7 bytes. The ADTS frame length counts the 7
        // header bytes as well, so a 1000-byte payload gives 1007.
        if (packet.length == 7) {
            // fill in ADTS data
            int frameLength = packetLen + 7;
            int sampleIndex = samplingFrequencyIndex(sampleRate);
            packet[0] = (byte) 0xFF;
            packet[1] = (byte) 0xF9;
            // For 44100 Hz stereo (index 4, channel 2): LC profile 2 minus 1, shifted left by 6,
            // is 64, plus 4<<2 = 16, plus 2>>2 = 0, giving 80.
            packet[2] = (byte) (((MediaCodecInfo.CodecProfileLevel.AACObjectLC - 1) << 6) + (sampleIndex << 2) + (channel >> 2));
            // The 13-bit frame length is split over bytes 3 to 5: for 1007, byte 3 gets 1007>>11 =
            // 0 after the channel bits, byte 4 gets 125 and byte 5 gets (7<<5)+0x1F = 255.
            packet[3] = (byte) (((channel & 3) << 6) + (frameLength >> 11));
            packet[4] = (byte) ((frameLength & 0x7FF) >> 3);
            packet[5] = (byte) (((frameLength & 7) << 5) + 0x1F);
            packet[6] = (byte) 0xFC;
        }
    }

    /**
     * Rates not listed return 0xF; 44100 returns 0x4.
     */
    private static int samplingFrequencyIndex(int sampleRate) {
        switch (sampleRate) {
            case 96000:
                return 0x0;
            case 88200:
                return 0x1;
            case 64000:
                return 0x2;
            case 48000:
                return 0x3;
            case 44100:
                return 0x4;
            case 32000:
                return 0x5;
            case 24000:
                return 0x6;
            case 22050:
                return 0x7;
            case 16000:
                return 0x8;
            case 12000:
                return 0x9;
            case 11025:
                return 0xA;
            case 8000:
                return 0xB;
            case 7350:
                return 0xC;
        }
        return 0xF;
    }
}
