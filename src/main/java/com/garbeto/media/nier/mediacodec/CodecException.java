/*
 * Checked failure for setting up the library's codecs. CodecFactory.selectColorFormat throws the
 * mime subclass when no H.264 encoder exists, and the format subclass when that encoder lacks a
 * planar or semi-planar YUV input.
 */
package com.garbeto.media.nier.mediacodec;

/**
 * Why no codec could be set up for a format.
 */
public class CodecException extends Exception {
    public CodecException(String message) {
        super(message);
    }

    /**
     * The codec exists but offers no usable colour format.
     */
    public static class FormatNotSupportException extends CodecException {
        public FormatNotSupportException(String message) {
            super(message);
        }
    }

    /**
     * No codec handles the mime type.
     */
    public static class MimeNotSupportException extends CodecException {
        public MimeNotSupportException(String message) {
            super(message);
        }
    }
}
