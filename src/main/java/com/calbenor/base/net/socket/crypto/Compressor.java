/*
 * Compresses and decompresses byte arrays in the zlib deflate format from java.util.zip, and never
 * throws. Any failure is logged and returns EmptyBytes.EMPTY. The output of compress is the input
 * decompress expects. The streams are released in finally through IoUtils.close.
 */
package com.calbenor.base.net.socket.crypto;

import com.calbenor.base.net.socket.EmptyBytes;
import com.calbenor.base.util.IoUtils;
import com.calbenor.base.util.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public class Compressor {
    public static byte[] compress(byte[] bytes) {
        ByteArrayOutputStream bos = null;
        DeflaterOutputStream dos = null;
        try {
            // The capacity is only a first guess at a quarter of the input and grows as needed. A
            // zero-length input gives capacity 0, which still works.
            bos = new ByteArrayOutputStream(bytes.length / 4);
            dos = new DeflaterOutputStream(bos);
            dos.write(bytes);
            // finish() flushes the remaining deflated data and the zlib trailer. Reading bos
            // before it would return a truncated stream that decompress cannot read.
            dos.finish();
            dos.close();
            return bos.toByteArray();
        } catch (Exception e) {
            Logger.error("compress ex" + e.getMessage());
            return EmptyBytes.EMPTY;
        } finally {
            IoUtils.close(bos);
            IoUtils.close(dos);
        }
    }

    public static byte[] decompress(byte[] bytes) {
        ByteArrayInputStream bis = null;
        InflaterInputStream iis = null;
        ByteArrayOutputStream bos = null;
        try {
            bis = new ByteArrayInputStream(bytes);
            iis = new InflaterInputStream(bis);
            // The first guess is four times the compressed size. The buffer grows if the data
            // inflates further.
            bos = new ByteArrayOutputStream(bytes.length * 4);
            byte[] buffer = new byte[1024];
            int length;
            // Reads in 1024-byte chunks until the inflater reports end of stream with -1. Corrupt
            // input raises a ZipException, which the catch turns into an empty result.
            while ((length = iis.read(buffer)) != -1) {
                bos.write(buffer, 0, length);
            }
            return bos.toByteArray();
        } catch (Exception e) {
            Logger.error("decompress ex" + e.getMessage());
            return EmptyBytes.EMPTY;
        } finally {
            IoUtils.close(bis);
            IoUtils.close(iis);
            IoUtils.close(bos);
        }
    }
}
