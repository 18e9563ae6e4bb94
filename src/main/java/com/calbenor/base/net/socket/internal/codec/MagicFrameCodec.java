/*
 * Frames payloads on a socket channel as a fixed four-byte marker, a four-byte big-endian length
 * and the payload bytes. read appends whatever the channel has to the reader's ring buffer, slices
 * out each complete frame in order, and leaves a trailing partial frame buffered for the next
 * call. A length of 0 or less, or above 15360, aborts with IOException.
 */
package com.calbenor.base.net.socket.internal.codec;

import com.calbenor.base.net.socket.SocketLog;
import com.calbenor.base.net.socket.buffer.BufferReader;
import com.calbenor.base.net.socket.buffer.RingBuffer;
import com.calbenor.base.net.socket.crypto.ByteSearch;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;

public class MagicFrameCodec implements FrameCodec {
    private static final byte[] MAGIC = new byte[]{0x11, 0x22, 0x33, 0x44};

    @Override
    public void write(BufferReader buffer, SocketChannel channel) throws IOException {
        // Takes the reader's remaining bytes as one payload; for example 20 bytes become a 28-byte
        // frame.
        byte[] resp = buffer.readBytes();
        ByteBuffer dst = ByteBuffer.allocate(MAGIC.length + Integer.BYTES + resp.length);
        dst.put(MAGIC);
        dst.putInt(resp.length);
        dst.put(resp);

        int position = 0;
        int length = dst.capacity();
        // channel.write may send only part of the buffer; flip exposes the unsent bytes, compact
        // moves the rest to the front, and the loop ends when the written total reaches the frame
        // size. The lock stops two writers on this codec from interleaving their frames.
        synchronized (this) {
            while (position < length) {
                dst.flip();
                int write = channel.write(dst);
                position += write;
                dst.compact();
            }

        }
        SocketLog.logDebug("write len:" + position);
    }

    @Override
    public List<RingBuffer> read(BufferReader reader, SocketChannel channel) throws IOException {
        RingBuffer ringBuffer = reader.getBuffer();
        List<RingBuffer> responses = new ArrayList<>();

        //read from channel
        ringBuffer.readFrom(channel);

        //assume format is correct
        ByteBuffer byteBuffer = ringBuffer.extractBuffer();

        if (byteBuffer != null) {
            int startIndex = 0;
            int rb = ringBuffer.getReadIndex();
            while (true) {
                int bufferLength = byteBuffer.array().length;
                // Indices here are positions in the extracted buffer, and the search result is
                // added to startIndex to get the marker's end.
                int magicIndex = ByteSearch.indexOf(byteBuffer, MAGIC, startIndex);
                //magic この段階で見つからない, まだ次のパケットが到着してない
                if (magicIndex == -1) {
                    break;
                }
                //read length
                int lengthIndex = startIndex + magicIndex + MAGIC.length;
                int lengthRemaining = bufferLength - lengthIndex;
                if (lengthRemaining < 4) {
                    break;
                }

                int length = byteBuffer.getInt(lengthIndex);
                if( length > 15360 || length <=0)
                {
                    throw new IOException("payload length error");
                }
                int dataRemaining = lengthRemaining - Integer.BYTES;
                int dataIndex = lengthIndex + Integer.BYTES;
                // Fewer than length bytes after the length field means the frame is still
                // arriving, so the loop stops and keeps it buffered.
                if (dataRemaining < length) {
                    break;
                }
                //read body
                byte[] data = new byte[length];
                byteBuffer.position(dataIndex);
                RingBuffer frame = new RingBuffer();
                byteBuffer.get(data, 0, data.length);
                frame.write(data);
                responses.add(frame);

                int packetStart = dataIndex + length;
                startIndex = packetStart;

                // Index 0 of byteBuffer corresponds to read index rb, so rb + startIndex moves
                // past the consumed frame; a 20-byte payload at index 0 advances it by 28.
                ringBuffer.setReadIndex(rb + startIndex);
            }
            //一定がある場合のみdiscard block
            if(!responses.isEmpty())
                ringBuffer.discardReadBlocks();
        }

        return responses;
    }
}
