/*
 * Growable byte store made of fixed 8192-byte BufferNode blocks in a circular doubly linked list
 * behind a data-less head node. readIndex and writeIndex are byte offsets counted from the first
 * retained block, so the byte at index i lives in block i / 8192 at offset i % 8192. readFrom and
 * write append to the last block and add blocks as it fills, leaving each block's position at its
 * write mark. read, readBytes and readString copy from readIndex and advance it, restoring block
 * positions afterwards. extractBuffer copies the unread bytes without moving readIndex, and
 * discardReadBlocks drops fully read leading blocks and shifts both indices down.
 */
package com.calbenor.base.net.socket.buffer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;

public class RingBuffer implements BufferReader, BufferWriter {

    /**
     * Sentinel node: head.getNext() is the first data block and head.getPrev() the last; when
     * empty, both point back to head.
     */
    private BufferNode head;

    // 读写指针，记录位置
    private int readIndex;
    /**
     * Total bytes written, counted from the first retained block.
     */
    private int writeIndex;

    public RingBuffer() {
        this.head = new BufferNode(true);// 头节点
    }

    /**
     * Walks the whole circle on every call, and each nodeAt call runs it; the head is not counted.
     */
    private synchronized int countNodes() {
        BufferNode p = head;
        int nodeCount = 0;
        while (p.getNext() != head) {
            p = p.getNext();
            nodeCount++;
        }
        return nodeCount;
    }

    /**
     * Returns the last block if it still has room, otherwise links a fresh block between the old
     * last node and head; the lastNode == head check runs first, so hasRemaining is never called
     * on the data-less head.
     */
    private BufferNode getWritableNode() {
        BufferNode lastNode = head.getPrev();
        if (lastNode == head || !lastNode.hasRemaining()) {
            BufferNode node = new BufferNode(false);
            lastNode.setNext(node);
            head.setPrev(node);
            node.setNext(head);
            node.setPrev(lastNode);
        }
        return head.getPrev();
    }

    /**
     * For example, readIndex 9000 selects block 9000 / 8192 = 1.
     */
    private BufferNode getReadNode() {
        return nodeAt(getReadIndex() / BufferNode.getBlockSize());
    }

    /**
     * get the nth block node
     */
    public BufferNode nodeAt(int n) {
        // An index at or beyond the block count returns null.
        if (n >= countNodes()) {
            return null;
        }
        BufferNode node = head.getNext();
        int index = 0;
        while (node != head && index != n) {
            node = node.getNext();
            index++;
        }
        return node;
    }

    /**
     * Fills only the free room of one block, so a single call reads at most 8192 bytes; writeIndex
     * grows by the change in that block's position.
     */
    public void readFrom(SocketChannel channel) throws IOException {
        BufferNode node = getWritableNode();
        // 记录块原始写指针
        int prevWriteIndex = node.getPosition();
        int readCount = channel.read(node.getData());
        // -1 means end of stream and becomes an IOException; a read of 0 bytes leaves writeIndex
        // unchanged.
        if (readCount < 0) {
            throw new IOException("channel read return -1, reset!");
        }
        writeIndex += (node.getPosition() - prevWriteIndex);
    }

    public ByteBuffer extractBuffer() throws IOException {
        int validBytes = writeIndex - readIndex;
        // Returns null when there are no unread bytes.
        if (validBytes <= 0) {
            return null;
        }
        byte[] buffer = new byte[validBytes];
        // For example, readIndex 100 and writeIndex 8292 give start block 0 and end block 1; when
        // writeIndex sits exactly on a block boundary, nodeAt returns null for the end block, and
        // the loop below stops at head instead.
        int startBlockIndex = readIndex / BufferNode.getBlockSize();
        int endBlockIndex = writeIndex / BufferNode.getBlockSize();
        BufferNode startNode = nodeAt(startBlockIndex);
        BufferNode endNode = nodeAt(endBlockIndex);
        // Within one block, the unread bytes are the validBytes just below the write position:
        // with position 500 and 200 valid bytes, bytes 300 to 499 are copied and the position is
        // put back to 500.
        if (startNode == endNode) {
            int nodePosition = startNode.getPosition();
            startNode.setPosition(nodePosition - validBytes);
            startNode.readInto(buffer, 0, validBytes);
            startNode.setPosition(nodePosition);
        } else {
            BufferNode node = startNode;
            int byteRead = 0, byteCopied;
            while (node != endNode && node != head) {
                if (node == startNode) {
                    // The first block is copied from readIndex % 8192 up to its 8192 limit,
                    // because the ByteBuffers are never flipped.
                    int overhead = readIndex % BufferNode.getBlockSize();
                    int nodePosition = node.getPosition();
                    node.setPosition(overhead);
                    byteCopied = node.getRemaining();
                    node.readInto(buffer, byteRead, byteCopied);
                    node.setPosition(nodePosition);
                } else {
                    int nodePosition = node.getPosition();
                    node.setPosition(0);
                    byteCopied = node.getRemaining();
                    node.readInto(buffer, byteRead, byteCopied);
                    node.setPosition(nodePosition);
                }
                byteRead += byteCopied;
                node = node.getNext();
            }

            if (node == endNode) {
                int nodePosition = node.getPosition();
                node.setPosition(0);
                // The last block contributes exactly its write position's worth of bytes.
                byteCopied = nodePosition;
                node.readInto(buffer, byteRead, byteCopied);
                node.setPosition(nodePosition);
            }
        }
        return ByteBuffer.wrap(buffer);
    }

    public synchronized void discardReadBlocks() {
        // For example, readIndex 17000 drops 2 blocks, and both indices fall by 16384, so
        // readIndex becomes 616.
        int discardBlockCount = readIndex / BufferNode.getBlockSize();
        if (discardBlockCount > 0) {
            BufferNode unnode = head.getNext();
            int count = 0;
            while (count < discardBlockCount) {
                BufferNode node = unnode.getNext();
                head.setNext(node);

                node.setPrev(head);

                // Detached blocks have their links cleared; the next one to drop is always
                // head.getNext().
                unnode.setNext(null);
                unnode.setPrev(null);
                unnode = head.getNext();
                count++;
            }
            readIndex -= count * BufferNode.getBlockSize();
            writeIndex -= count * BufferNode.getBlockSize();
        }
    }

    /**
     * Not range-checked; SocketManager sets it to 0 to decode the same frame again.
     */
    public void setReadIndex(int readIndex) {
        this.readIndex = readIndex;
    }

    public int getReadIndex() {
        return readIndex;
    }


    public int getWriteIndex() {
        return writeIndex;
    }

    /**
     * Fills the last block's room, then continues in new blocks: 10000 bytes into an empty buffer
     * go 8192 to the first block and 1808 to a second. The loop always runs once, so a zero-length
     * write can append an empty block when the last one is full.
     */
    private void writeBytes(byte[] buffer, int offset, int length) {
        int byteWrite;
        do {
            BufferNode node = getWritableNode();
            byteWrite = node.getRemaining();
            if (length <= byteWrite) {
                byteWrite = length;
            }
            node.writeFrom(buffer, offset, byteWrite);
            offset += byteWrite;
            length -= byteWrite;
            writeIndex += byteWrite;
        } while (length > 0);
    }

    /**
     * read block by block
     */
    @Override
    public int read(byte[] buffer, int offset, int length) {
        // Reads only up to the unread bytes and returns that count, which may be 0. Block
        // positions are restored to their write marks.
        int validBytesToRead = Math.min(writeIndex - readIndex, length);
        int endIndex = readIndex + validBytesToRead;
        while (readIndex < endIndex) {
            BufferNode node = getReadNode();
            int byteRead = endIndex - readIndex;
            // After the position is set to the offset, the remaining room runs to the block's end,
            // which caps each pass: reading 500 bytes from readIndex 8000 takes 192 from block 0,
            // then 308 from block 1.
            int blockOffset = readIndex % BufferNode.getBlockSize();
            int nodePosition = node.getPosition();
            node.setPosition(blockOffset);
            byteRead = Math.min(byteRead, node.getRemaining());
            node.readInto(buffer, offset, byteRead);
            node.setPosition(nodePosition);
            offset += byteRead;
            readIndex += byteRead;
        }
        // If readIndex is past writeIndex, nothing is copied and the returned count is negative.
        return validBytesToRead;
    }

    /**
     * close and flush do nothing; the buffer holds no external resource.
     */
    @Override
    public void close() throws IOException {
    }

    @Override
    public RingBuffer getBuffer() {
        return this;
    }

    @Override
    public void write(byte[] buffer) throws IOException {
        writeBytes(buffer, 0, buffer.length);
    }

    @Override
    public byte[] readBytes() throws IOException {
        int validBytes = writeIndex - readIndex;
        // A negative unread count, possible after setReadIndex, raises an IOException.
        if (validBytes < 0) {
            throw new IOException("buffer read > buffer write");
        }
        byte[] buffer;

        if (validBytes == 0) {
            buffer = new byte[0];
        } else {
            buffer = new byte[writeIndex - readIndex];
            // Consumes every unread byte, leaving readIndex equal to writeIndex.
            read(buffer, 0, buffer.length);
        }

        return buffer;
    }

    @Override
    public String readString() throws IOException {
        byte[] bytes = readBytes();
        // Consumes all unread bytes and decodes them as UTF-8.
        return new String(bytes, Charset.forName("UTF-8"));
    }

    @Override
    public void flush() throws IOException {

    }
}
