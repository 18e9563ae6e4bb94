/*
 * One decoded buffer slice with its byte range, codec flags and presentation time in microseconds.
 */
package com.uc.falcon.decoder;

import java.nio.ByteBuffer;

public class MediaFrame {
    public ByteBuffer data;
    public int size, offset, flags;
    public long timeUs;
}
