/*
 * A growable byte FIFO: bytes are appended at nextWritePosition and removed from the front, and
 * compact shifts the rest down, so size() is simply the write position.
 */
package com.uc.falcon.sound;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ByteQueue {

    private ByteBuffer buffer;

    private int dataLength = 0;

    private int capacity = 0;

    private int nextWritePosition = 0;

    private byte[] temp;

    public ByteQueue(int initSize) {
        buffer = ByteBuffer.allocate(initSize);
    }

    public void pushBytes(byte[] bytes, int offset, int length) {
        // Grows to the larger of the exact size needed and double the capacity; for example, with
        // capacity 8, 6 bytes used and 5 pushed, the new capacity is max(11, 16) = 16.
        if (length > buffer.capacity() - nextWritePosition) {
            ByteBuffer newBuffer = ByteBuffer.allocate(Math.max(buffer.capacity() + (length - (buffer.capacity() - nextWritePosition)), buffer.capacity() * 2));
            ((Buffer) buffer).position(0);
            newBuffer.put(buffer);
            buffer = newBuffer;
        }
        ((Buffer) buffer).position(nextWritePosition);
        buffer.put(bytes, offset, length);
        nextWritePosition = buffer.position();
    }

    public void pushBytes(byte[] bytes) {
        pushBytes(bytes, 0, bytes.length);
    }

    public int size() {
        return nextWritePosition;
    }

    public void popBytes(byte[] bytes, int offset, int length) {
        ((Buffer) buffer).position(0);
        buffer.get(bytes, offset, length);
        // compact moves the unread bytes to the front so the next push continues right after them.
        buffer.compact();
        nextWritePosition -= length;
    }

    public void popBytes(byte[] bytes) {
        ((Buffer) buffer).position(0);
        buffer.get(bytes, 0, Math.min(bytes.length, buffer.capacity()));
        buffer.compact();
        // Resets the size to zero, so any queued bytes beyond bytes.length are dropped.
        nextWritePosition = 0;
    }

    public void clear() {
        ((Buffer) buffer).clear();
        nextWritePosition = 0;
    }


}
