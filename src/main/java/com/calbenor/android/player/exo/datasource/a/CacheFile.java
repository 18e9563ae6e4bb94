/*
 * Coordinates one writer and any number of readers over a single on-disk cache file, with two
 * in-memory block layers. The writer writes to disk. Bytes that land in the first block are also
 * mirrored into a process-wide LRU keyed by path, on Lollipop and later only. Readers try that
 * shared head block first, then a per-instance LRU of blocks indexed by offset / BLOCK_SIZE, which
 * fillBlock refills from disk. isInUse reports whether a reader or writer is still open. Instance
 * state is guarded by the CacheFile monitor and block bytes by each block's lock.
 */
package com.calbenor.android.player.exo.datasource.a;

import android.os.Build;
import android.util.LruCache;

import com.calbenor.android.player.exo.ExoLog;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.IoUtils;

import java.io.Closeable;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CacheFile {

    /**
     * 512 KiB on Lollipop and later, 24 KiB before; it is also the unit for both LRU limits.
     */
    public static final int BLOCK_SIZE = isLollipopOrLater() ? (512 * 1024) : (24 * 1024);
    /**
     * Static, so shared by every CacheFile; holds one head block per path, and since each entry
     * weighs its capacity, at most four paths stay cached.
     */
    private static final LruCache<String, Block> blockCache
            = new LruCache<String, Block>(BLOCK_SIZE * 4) {
        @Override
        protected int sizeOf(String key, Block value) {
            return blockSize(key, value);
        }

        protected int blockSize(String key, Block value) {
            return value.capacity;
        }
    };
    /**
     * Per-instance cache sized for two blocks, so at most two block indexes of this file stay in
     * memory.
     */
    private LruCache<Integer, Block> blockCacheByIndex
            = new LruCache<Integer, Block>(BLOCK_SIZE * 2) {
        @Override
        protected int sizeOf(Integer key, Block value) {
            return blockSize(key, value);
        }

        protected int blockSize(Integer key, Block value) {
            return value.capacity;
        }
    };
    private String filePath;

    private Writer writer = null;
    private List<Reader> readers = new ArrayList<>();

    CacheFile(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Quietly closes any previous writer first, so a file has at most one open writer.
     */
    synchronized Writer newWriter() throws IOException {
        IoUtils.closeQuietly(writer);
        writer = new Writer();
        return writer;
    }

    synchronized Reader newReader() {
        Reader reader = new Reader();
        readers.add(reader);
        return reader;
    }

    synchronized boolean isInUse() {
        return !CollectionUtils.isEmpty(readers) || writer != null;
    }

    /**
     * Identity check so that a writer closed after it was replaced does not clear the current one.
     */
    private synchronized void onWriterClosed(Writer writer) {
        if (writer == this.writer) {
            this.writer = null;
        }
    }

    private synchronized void onReaderClosed(Reader reader) {
        Iterator<Reader> iterator = readers.iterator();
        while (iterator.hasNext()) {
            Reader existed = iterator.next();
            // Reader does not override equals, so this matches the exact instance and removes only
            // that one.
            if (existed.equals(reader)) {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * Finds or creates the block for this offset and reads from disk into its unfilled tail,
     * continuing from startOffset + validLength. With 512 KiB blocks, offset 600000 maps to index
     * 1 with startOffset 524288. A short read fills part of the tail and a later call continues
     * from there. An IOException is logged and leaves the block unchanged.
     */
    private synchronized void fillBlock(long offset) {
        int index = (int) (offset / BLOCK_SIZE);
        Block block = blockCacheByIndex.get(index);
        if (block == null) {
            block = new Block(BLOCK_SIZE);
            block.startOffset = (long) index * BLOCK_SIZE;
            block.validLength = 0;
            blockCacheByIndex.put(index, block);
        }

        // Zero once the block is full, so further calls read nothing.
        int length = block.capacity - block.validLength;
        long position = block.startOffset + block.validLength;
        RandomAccessFile raf = null;

        try {
            raf = new RandomAccessFile(filePath, "r");
            raf.seek(position);
            int size = raf.read(block.data, block.validLength, length);
            // -1 at end of file leaves validLength unchanged.
            if (size != -1) {
                block.validLength += size;
            }
        } catch (IOException e) {
            ExoLog.logError(e);
        } finally {
            IoUtils.closeQuietly(raf);
        }
    }

    private synchronized Block getBlock(long position) {
        int index = (int) (position / BLOCK_SIZE);
        return blockCacheByIndex.get(index);
    }

    /**
     * Accepts only writes that start exactly at validLength, so the head block always holds
     * contiguous bytes from offset 0; out-of-order writes are dropped. The source bytes are taken
     * from data index 0.
     */
    private static void writeToBlockCache(String filePath, byte[] data, int offset, int length) {
        if (!isLollipopOrLater()) {
            return;
        }

        Block block;
        synchronized (blockCache) {
            block = blockCache.get(filePath);
            if (block == null) {
                block = new Block(BLOCK_SIZE);
                block.startOffset = 0;
                block.validLength = 0;
                blockCache.put(filePath, block);
            }
        }

        synchronized (block.lock) {
            if (offset != block.validLength) {
                return;
            }

            // Truncates at the block end: with 512 KiB blocks, offset 524000 and length 1000 copy
            // 288 bytes.
            int writeLength = Math.min(length, block.capacity - block.validLength);
            System.arraycopy(data, 0, block.data, offset, writeLength);
            block.validLength += writeLength;
        }
    }

    /**
     * Returns -1 for a missing block or an offset beyond the valid bytes, which tells Reader.read
     * to fall back to the per-instance blocks.
     */
    private static int readFromBlockCache(String filePath, byte[] data, int offset, int destOffset, int length) {
        if (!isLollipopOrLater()) {
            return -1;
        }

        Block block;
        synchronized (blockCache) {
            block = blockCache.get(filePath);
            if (block == null) {
                return -1;
            }
        }

        synchronized (block.lock) {
            if (offset >= block.validLength) {
                return -1;
            }

            int readLength = Math.min(block.validLength - offset, length);
            System.arraycopy(block.data, offset, data, destOffset, readLength);
            return readLength;
        }
    }

    /**
     * Drops the shared head block for a path, so reads fall back to per-instance blocks until a
     * writer fills a new head block from offset 0.
     */
    public static void evict(String filePath) {
        synchronized (blockCache) {
            blockCache.remove(filePath);
        }
    }

    private static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * data[0] corresponds to file offset startOffset, and only the first validLength bytes hold
     * file content.
     */
    private static class Block {
        int capacity;
        long startOffset;
        int validLength;
        byte[] data;
        final Object lock = new Object();

        Block(int capacity) {
            this.capacity = capacity;
            data = new byte[this.capacity];
        }
    }

    public class Reader implements Closeable {

        private long position = 0;

        private Reader() {

        }

        @Override
        public void close() {
            synchronized (CacheFile.this) {
                onReaderClosed(this);
            }
        }

        /**
         * Returns the number of bytes copied, never -1. A result of 0 means the bytes are not in
         * memory yet, not end of file. Every miss and every hit triggers fillBlock, so a retry can
         * find the data.
         */
        public int read(byte[] buffer, int offset, int length) {
            synchronized (CacheFile.this) {
                long p = position;
                int r = 0;
                // Only positions inside the first block can be served from the shared head block.
                if (p < BLOCK_SIZE) {
                    r = CacheFile.readFromBlockCache(filePath, buffer, (int) p, offset, length);
                    if (r > 0) {
                        position += r;
                        return r;
                    }
                }

                Block block = getBlock(p);
                if (block == null) {
                    fillBlock(p);
                    r = 0;
                } else {
                    synchronized (block.lock) {
                        // p lies in this block's index, so bp falls in [0, BLOCK_SIZE).
                        int bp = (int) (p - block.startOffset);
                        r = Math.min(length, block.validLength - bp);
                        // Clamps to 0 when the position is past the bytes loaded so far.
                        r = Math.max(r, 0);
                        System.arraycopy(block.data, bp, buffer, offset, r);
                    }
                    position += r;
                    // Uses the pre-read position, which stays in the same block, so its tail is
                    // topped up for the next call.
                    fillBlock(p);
                }
                return r;
            }
        }

        /**
         * Also prefetches the block containing the new position.
         */
        public void seek(long position) {
            synchronized (CacheFile.this) {
                this.position = position;
                fillBlock(position);
            }
        }

    }

    public class Writer implements Closeable {

        private RandomAccessFile file;
        private long position = 0;

        /**
         * "rw" mode creates the file if it does not exist.
         */
        private Writer() throws IOException {
            this.file = new RandomAccessFile(filePath, "rw");
        }

        @Override
        public void close() throws IOException {
            synchronized (CacheFile.this) {
                // Closing twice does nothing, and the registry is notified only once.
                if (file != null) {
                    file.close();
                    file = null;
                    onWriterClosed(this);
                }
            }
        }

        public void seek(long offset) throws IOException {
            synchronized (CacheFile.this) {
                // position mirrors the file pointer so write can tell whether bytes fall in the
                // first block.
                position = offset;
                file.seek(offset);
            }

        }

        /**
         * Writes data[0..length) at the current position and advances it; throws if the writer is
         * closed.
         */
        public void write(byte[] data, int length) throws IOException {

            synchronized (CacheFile.this) {
                if (file == null) {
                    throw new IOException("the Writer is closed");
                }
                file.write(data, 0, length);
                // Example with 512 KiB blocks: position 500000 and length 40000 still mirror, but
                // only 24288 bytes fit before the block end.
                if (position < BLOCK_SIZE) {
                    CacheFile.writeToBlockCache(filePath, data, (int) position, length);
                }
                position += length;
            }
        }
    }

}
