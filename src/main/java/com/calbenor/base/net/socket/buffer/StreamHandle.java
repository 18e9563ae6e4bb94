/*
 * Closeable marker type that BufferReader extends; it adds no methods.
 */
package com.calbenor.base.net.socket.buffer;

import java.io.Closeable;

public interface StreamHandle extends Closeable {
}
