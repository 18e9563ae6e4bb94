/*
 * One fixed-size block in RingBuffer's circular doubly linked list. A data node owns an 8192-byte
 * heap ByteBuffer whose position serves as the block's write mark; readers move the position
 * temporarily and then restore it. The head node has no ByteBuffer and only anchors the circle.
 */
package com.calbenor.base.net.socket.buffer;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class BufferNode {

    // 单位是字节
    private static int blockSize = 8192;

    // 数据存储容量
    private ByteBuffer data;

    // 链表结构
    private BufferNode next;
    private BufferNode prev;

    /**
     * A head node leaves data null, so the data accessors must not be called on it; each new node
     * starts linked to itself, which makes a lone head an empty circle.
     */
    public BufferNode(boolean isHead) {
        if (!isHead) {
            data = ByteBuffer.allocate(blockSize);
        }
        this.next = this;
        this.prev = this;
    }

    public void setNext(BufferNode next) {
        this.next = next;
    }

    public void setPrev(BufferNode prev) {
        this.prev = prev;
    }

    public static int getBlockSize() {
        return blockSize;
    }

    public BufferNode getNext() {
        return next;
    }

    public BufferNode getPrev() {
        return prev;
    }

    public ByteBuffer getData() {
        return data;
    }

    public boolean hasRemaining() {
        return data.hasRemaining();
    }

    public int getRemaining() {
        return data.remaining();
    }

    public int getPosition() {
        return data.position();
    }

    /**
     * Moves the shared position that RingBuffer uses both as the write mark and as a temporary
     * read cursor; a value past the limit throws IllegalArgumentException.
     */
    public void setPosition(int position) {
        ((Buffer) data).position(position);
    }

    /**
     * Copies count bytes from the current position and advances it; throws
     * BufferUnderflowException if fewer bytes remain.
     */
    public void readInto(byte[] buffer, int offset, int count) {
        data.get(buffer, offset, count);
    }

    /**
     * Advances the position by count; throws BufferOverflowException if count exceeds the
     * remaining room.
     */
    public void writeFrom(byte[] buffer, int offset, int count) {
        data.put(buffer, offset, count);
    }

}
