/*
 * Builds MediaFormats and CodecWrappers for H.264 video and AAC audio. Video settings flow from a
 * VideoConfig through VideoFormatBuilder into createVideoFormat, which also applies the shared
 * bitrate mode. The creation methods configure the codec and leave starting it to the caller.
 * selectColorFormat and isFormatSupported query the device's codec list instead of creating
 * codecs.
 */
package com.garbeto.media.nier.mediacodec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

import com.garbeto.media.config.AudioConfig;
import com.garbeto.media.config.VideoConfig;
import com.garbeto.media.nier.util.MediaUtils;

import java.io.IOException;

/**
 * Creates the H.264 and AAC codecs of the library, configured but not started.
 */
public class CodecFactory {
    public static final String VIDEO_MIME = MediaFormat.MIMETYPE_VIDEO_AVC;

    /**
     * 0 leaves the encoder's default; 1 constant quality, 2 variable, 3 constant bitrate.
     */
    private static int bitrateMode = 0;

    /**
     * Static and shared, so every format built afterwards, from any caller, uses the new mode.
     */
    public static void setBitrateMode(int mode) {
        bitrateMode = mode;
    }

    /**
     * Width, height and bitrate (in kbit/s when below 100000) of a video format.
     */
    public static class VideoFormatBuilder {
        /**
         * Defaults used when a setter is not called: 960x540, 30 fps, one-second key-frame
         * interval and surface input.
         */
        private int width = 960;
        private int height = 540;
        private int bitRate = 3000;
        private int frameRate = 30;
        private int keyFrameInterval = 1;
        private int colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface;

        public static VideoFormatBuilder newBuilder() {
            return new VideoFormatBuilder();
        }

        public VideoFormatBuilder setWidth(int width) {
            this.width = width;
            return this;
        }

        public VideoFormatBuilder setHeight(int height) {
            this.height = height;
            return this;
        }

        public VideoFormatBuilder setBitRate(int bitRate) {
            this.bitRate = bitRate;
            return this;
        }

        public VideoFormatBuilder setFrameRate(int frameRate) {
            this.frameRate = frameRate;
            return this;
        }

        public VideoFormatBuilder setKeyFrameInterval(int keyFrameInterval) {
            this.keyFrameInterval = keyFrameInterval;
            return this;
        }

        public VideoFormatBuilder setColorFormat(int colorFormat) {
            this.colorFormat = colorFormat;
            return this;
        }

        /**
         * Returns the same builder; nothing is checked or copied.
         */
        public VideoFormatBuilder build() {
            return this;
        }
    }

    public static MediaFormat createVideoFormat(VideoFormatBuilder spec) {
        MediaFormat format = MediaFormat.createVideoFormat(VIDEO_MIME, spec.width, spec.height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, spec.colorFormat);
        // 3000 becomes 3,000,000 bit/s, while 2,000,000 is at least 100000 and stays as it is.
        format.setInteger(MediaFormat.KEY_BIT_RATE, spec.bitRate < 100000 ? spec.bitRate * 1000 : spec.bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, spec.frameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, spec.keyFrameInterval);
        if (bitrateMode > 0) {
            // Shifted down by one to the MediaFormat bitrate-mode constants, so mode 1 sends 0.
            format.setInteger(MediaFormat.KEY_BITRATE_MODE, bitrateMode - 1);
        }
        return format;
    }

    private static MediaFormat createVideoFormat(VideoConfig config, int colorFormat) {
        // The builder is passed without build(), which makes no difference because build returns
        // the same object.
        return createVideoFormat(VideoFormatBuilder.newBuilder()
                .setWidth(config.width)
                .setHeight(config.height)
                .setBitRate(config.bitRate)
                .setFrameRate(config.frameRate)
                .setKeyFrameInterval(config.keyFrameInterval)
                .setColorFormat(colorFormat));
    }

    /**
     * An H.264 encoder fed through its input surface, which is created here.
     */
    public static CodecWrapper create(VideoConfig config) throws IOException {
        // Surface colour format, since frames reach this encoder through the input surface instead
        // of byte buffers.
        MediaFormat format = createVideoFormat(config, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        CodecWrapper wrapper = new CodecWrapper(true, format);
        try {
            wrapper.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // Must follow configure and precede start, as MediaCodec requires.
            wrapper.createInputSurface();
        } catch (RuntimeException e) {
            // Releases the codec and any surface before rethrowing, so a failed setup leaks
            // neither.
            wrapper.release();
            throw e;
        }
        return wrapper;
    }

    /**
     * An H.264 encoder fed with YUV buffers of the given colour format.
     */
    public static CodecWrapper createEncoder(VideoConfig config, int colorFormat) throws IOException {
        MediaFormat format = createVideoFormat(config, colorFormat);
        CodecWrapper wrapper = new CodecWrapper(true, format);
        wrapper.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        return wrapper;
    }

    public static CodecWrapper createEncoder(AudioConfig config) throws IOException {
        MediaFormat format = MediaUtils.createAacFormat(config);
        CodecWrapper wrapper = new CodecWrapper(true, format);
        wrapper.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        return wrapper;
    }

    /**
     * A decoder for the format, configured without an output surface.
     */
    public static CodecWrapper createDecoder(MediaFormat format) throws IOException {
        CodecWrapper wrapper = new CodecWrapper(false, format);
        wrapper.configure(format, null, null, 0);
        return wrapper;
    }

    private static MediaCodecInfo findEncoder(String mime) {
        // Walks the regular codecs in list order and returns the first encoder that names the
        // mime, ignoring case.
        MediaCodecInfo[] infos = new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos();
        for (MediaCodecInfo info : infos) {
            if (!info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase(mime)) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * The YUV 4:2:0 buffer layout (planar or semi-planar) the H.264 encoder accepts.
     */
    public static int selectColorFormat() throws CodecException.FormatNotSupportException, CodecException.MimeNotSupportException {
        MediaCodecInfo info = findEncoder(VIDEO_MIME);
        if (info == null) {
            throw new CodecException.MimeNotSupportException("no encoder for " + VIDEO_MIME);
        }
        // Takes the first planar or semi-planar entry in the encoder's own order; only the first
        // matching encoder is consulted.
        for (int format : info.getCapabilitiesForType(VIDEO_MIME).colorFormats) {
            if (format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar
                    || format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                return format;
            }
        }
        throw new CodecException.FormatNotSupportException("no YUV420 input for " + info.getName());
    }

    /**
     * Whether an encoder exists for the format of an "Audio" or "Video" track.
     */
    public static boolean isFormatSupported(MediaFormat format, String trackType) {
        String mime = format.getString(MediaFormat.KEY_MIME);
        // Any trackType other than "Audio" is checked as video; a missing or mismatched mime fails
        // before the codec list is queried.
        if (mime == null || !mime.startsWith("Audio".equals(trackType) ? "audio/" : "video/")) {
            return false;
        }
        // findEncoderForFormat gives a codec name or null, so true means some encoder accepts the
        // whole format.
        return new MediaCodecList(MediaCodecList.REGULAR_CODECS).findEncoderForFormat(format) != null;
    }
}
