/*
 * Marker type that joins Closeable and Flushable and adds no methods.
 */
package com.calbenor.base.net.socket.buffer;

import java.io.Closeable;
import java.io.Flushable;

public interface FlushableStream extends Closeable, Flushable {
}
