/*
 * Wraps another OutputStream, forwards each write to it and keeps a running total of bytes
 * written, passing the new total to an optional listener after each write; AudioDecodeResampler
 * turns this total into resample progress.
 */
package com.garbeto.media.shortvideo.transcode;

import java.io.IOException;
import java.io.OutputStream;

public class CountingOutputStream extends OutputStream {

    private OutputStream outputStream;
    /**
     * Cumulative across all writes and never reset, so the listener gets the total since
     * construction, not the size of the last write.
     */
    private long writtenBytes;
    private ByteCountListener listener;

    public CountingOutputStream(OutputStream outputStream) {
        this.outputStream = outputStream;
    }

    public void setListener(ByteCountListener listener) {
        this.listener = listener;
    }

    @Override
    public void close() throws IOException {
        if (outputStream != null) {
            outputStream.close();
        }
    }

    @Override
    public void flush() throws IOException {
        if (outputStream != null) {
            outputStream.flush();
        }
    }

    @Override
    public void write(int oneByte) throws IOException {
        // With a null delegate every write is silently dropped, and neither the count nor the
        // listener is touched.
        if (outputStream != null) {
            // The count is raised before the delegate write, so a write that throws still counts
            // its bytes, and the listener is then not called.
            writtenBytes++;
            outputStream.write(oneByte);

            if (listener != null) {
                listener.onBytesWritten(writtenBytes);
            }
        }
    }

    @Override
    public void write(byte[] buffer) throws IOException {
        if (outputStream != null) {
            writtenBytes += buffer.length;
            outputStream.write(buffer);

            if (listener != null) {
                listener.onBytesWritten(writtenBytes);
            }
        }
    }

    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        if (outputStream != null) {
            writtenBytes += count;
            outputStream.write(buffer, offset, count);

            if (listener != null) {
                listener.onBytesWritten(writtenBytes);
            }
        }
    }

    public interface ByteCountListener {
        /**
         * Callback for reporting the number of bytes written to the OutputStream
         */
        void onBytesWritten(long writtenBytes);
    }
}
