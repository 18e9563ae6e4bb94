/*
 * Writes raw byte arrays to a file. The constructor empties the file by deleting and recreating
 * it, and close releases the stream.
 */
package com.garbeto.media.nier.mux.sync;

import com.garbeto.media.nier.util.ResourceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ByteFileWriter {
    private FileOutputStream out;

    public ByteFileWriter(String path) throws IOException {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        file.createNewFile();
        out = new FileOutputStream(path);
    }

    /**
     * An IOException is printed and not rethrown, so the caller gets no failure signal.
     */
    public void write(byte[] data) {
        try {
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void close() {
        ResourceUtils.closeQuietly(out);
    }
}
