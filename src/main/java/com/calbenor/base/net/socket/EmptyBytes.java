/*
 * Holds one shared zero-length byte array for callers that need an empty payload.
 */
package com.calbenor.base.net.socket;

public class EmptyBytes {
    public final static byte[] EMPTY = new byte[0];
}
