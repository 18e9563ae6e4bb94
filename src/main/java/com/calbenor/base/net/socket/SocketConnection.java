/*
 * Opens a TCP channel to the first reachable address in its list, starts a thread that reads
 * framed data through a selector, and then runs a handshake whose client supplies the session key,
 * IV and id. Incoming frames are split by a MagicFrameCodec and passed, with an
 * EncryptedTransport, to the SocketManager acting as MessageSink. Outgoing bytes go through
 * ChannelSink, framed by the same codec. ConnectionManager calls onConnect, connect, then
 * sendHeartbeatIfNeeded, in that order, and close releases the channel and selector, which also
 * ends the receive thread.
 */
package com.calbenor.base.net.socket;

import android.text.TextUtils;

import com.calbenor.base.net.ServerSettings;
import com.calbenor.base.net.socket.buffer.BufferWriter;
import com.calbenor.base.net.socket.buffer.RingBuffer;
import com.calbenor.base.net.socket.exception.ErrorEvent;
import com.calbenor.base.net.socket.exception.MGSocketException;
import com.calbenor.base.net.socket.internal.codec.EncryptedTransport;
import com.calbenor.base.net.socket.internal.codec.FrameCodec;
import com.calbenor.base.net.socket.internal.codec.MagicFrameCodec;
import com.calbenor.base.net.socket.internal.handshake.HandshakeClient;
import com.calbenor.base.net.socket.monitor.ConnectionLogger;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SocketConnection {
    /**
     * Candidate addresses are tried in order; address holds the one that opened, or null when none
     * did.
     */
    private List<SocketAddress> addresses;
    private SocketAddress address;

    private SocketChannel channel;
    private Selector selector;

    private SocketManager dispatcher;
    private BufferWriter sink;
    private FrameCodec reader;
    private EncryptedTransport decoder;

    /**
     * Replaced by a new client when fastConnect fails, so the session getters read from whichever
     * client ran last.
     */
    private HandshakeClient handshake = new HandshakeClient(this);

    /**
     * The list is copied. Null or empty leaves it empty, and connect then uses defaultAddresses.
     */
    SocketConnection(SocketManager dispatcher, List<SocketAddress> addresses) throws MGSocketException {
        this.dispatcher = dispatcher;
        this.addresses = new ArrayList<>();
        if (null != addresses && !addresses.isEmpty()) {
            this.addresses.addAll(addresses);
        }
    }

    /**
     * Building an InetSocketAddress tries to resolve the host and rejects a null host or a port
     * outside 0 to 65535. Those errors surface as MGSocketException.
     */
    SocketConnection(SocketManager dispatcher, String host, int port) throws MGSocketException {
        this.dispatcher = dispatcher;
        addresses = new ArrayList<>();
        try {
            addresses.add(new InetSocketAddress(host, port));
        } catch (Throwable e) {
            throw new MGSocketException(e);
        }
    }

    /**
     * Empty hook that ConnectionManager calls right before connect.
     */
    void onConnect() {
    }

    /**
     * The handshake listener is always removed, even after a failure. On success a 3333 message
     * with an empty body goes to SocketManager.onMessage, and nothing is written to the socket
     * here.
     */
    void sendHeartbeatIfNeeded(boolean hasConnected) {
        handshake.unregister();
        if (isOpen() && hasConnected) {
            final MessageBody body = new MessageBody.MessageBodyBuilder().build();
            final SocketMessage message = new SocketMessage(3333, body);
            getListener().onMessage(message);
        }
    }

    /**
     * Each candidate gets a blocking connect, and a failure is logged before the next one is
     * tried. The first open channel stops the loop. With none open the method returns false before
     * any handshake; otherwise it returns the handshake result.
     */
    boolean connect(int timeout) throws MGSocketException {
        if (addresses.isEmpty()) {
            addresses = defaultAddresses();
        }

        if (!addresses.isEmpty()) {
            for (SocketAddress candidate : addresses) {
                try {
                    tryConnect(candidate, timeout);
                } catch (MGSocketException e) {
                    SocketLog.logDebug("" + e.getMessage());
                }

                if (isOpen()) {
                    address = candidate;
                    break;
                }
            }

            if (!isOpen()) {
                address = null;
                return false;
            }

            return handshake();
        }

        return false;
    }

    /**
     * The client is added as a SocketApi listener before fastConnect. If fastConnect fails, it is
     * removed and a fresh client runs the full handshake. sendHeartbeatIfNeeded later unregisters
     * whichever client is current.
     */
    public synchronized boolean handshake() throws MGSocketException {
        SocketApi.addListener(handshake);
        boolean handshaked = handshake.fastConnect();
        if (!handshaked) {
            SocketApi.removeListener(handshake);
            handshake = new HandshakeClient(this);
            handshaked = handshake.handshake();
        }

        return handshaked;
    }

    /**
     * A failed candidate is closed in finally with code 1, so no half-open channel or selector is
     * left before the next address is tried.
     */
    private void tryConnect(SocketAddress target, int timeout) throws MGSocketException {
        // 连接
        try {
            openChannel(target, timeout);
        } catch (Exception e) {
            throw new MGSocketException(e);
        } finally {
            if (!isOpen()) {
                disconnect(1);
            }
        }
    }

    /**
     * 主动关闭
     */
    public void disconnect(int code) {
        // Codes passed in this code are 1 for a failed candidate, 3 for a failed connect, 5 when a
        // connection is replaced and 6 on closeAll.
        ConnectionLogger.logClose(getSessionId(), code);
        close();
    }

    /**
     * 清理资源
     */
    public synchronized void close() {
        if (null != channel) {
            try {
                channel.close();
                channel = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (null != selector) {
            try {
                selector.close();
                selector = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    boolean isConnected() {
        return isOpen();
    }

    private MessageSink getListener() {
        return dispatcher;
    }

    /**
     * Open means channel and selector both exist, the channel is connected and the selector is
     * open. Any exception counts as closed.
     */
    private boolean isOpen() {
        try {
            return null != channel && null != selector && channel.isConnected() && selector.isOpen();
        } catch (Throwable ignore) {

        }
        return false;
    }

    private void openChannel(SocketAddress addr, int timeout) throws Exception {
        // The connect runs in blocking mode with the timeout in milliseconds, then the channel
        // switches to non-blocking mode, which selector registration requires. Nagle stays on and
        // TCP keep-alive is enabled. The codec, decoder and sink are rebuilt for every channel.
        channel = SocketChannel.open();
        channel.socket().connect(addr, timeout);
        channel.socket().setTcpNoDelay(false);
        channel.socket().setKeepAlive(true);
        channel.configureBlocking(false);
        reader = new MagicFrameCodec();
        decoder = new EncryptedTransport(null, this);
        sink = new ChannelSink(reader, channel);
        startReceiver();
    }

    private void startReceiver() throws Exception {
        selector = Selector.open();
        if (selector != null) {
            channel.register(selector, SelectionKey.OP_READ);
            // The receiver starts during connect, before the handshake, so handshake replies can
            // be read.
            new Thread(new ReceiveLoop()).start();
        }
    }

    private List<SocketAddress> defaultAddresses() {
        List<SocketAddress> defaultAddress = new ArrayList<>();
        // The fallback candidate, built from ServerSettings' host and socket port.
        defaultAddress.add(new InetSocketAddress(ServerSettings.host("192.168.1.1"), ServerSettings.socketPort(80)));
        return defaultAddress;
    }

    /**
     * One RingBuffer lives for the whole loop and is passed to every codec read, so data it holds
     * between reads is kept. Frames are dispatched in the order the codec returns them.
     */
    private void receiveLoop() {
        RingBuffer recvBuf = new RingBuffer();

        try {
            while (isOpen() && selector.select() >= 0) {
                Set<SelectionKey> keys = selector.selectedKeys();
                for (SelectionKey selKey : keys) {
                    if (selKey.isReadable()) {
                        SocketChannel chan = (SocketChannel) selKey.channel();
                        List<RingBuffer> frames = reader.read(recvBuf, chan);
                        for (RingBuffer frame : frames) {
                            dispatchFrame(frame);
                        }
                        SocketLog.logDebug("buffer read pos:" + recvBuf.getReadIndex() + " write pos:" + recvBuf.getWriteIndex());
                    }
                }
                // The selector never clears its selected-key set, so it must be emptied for the
                // next select to report only new readiness.
                keys.clear();
            }
        } catch (Throwable e) {
            // An error while the channel is still open means the reader failed on its own, so it
            // is reported as event 2333 and logged. After a local close nothing is reported, and
            // finally closes the connection either way.
            if (isOpen()) {
                e.printStackTrace();
                // 接收线程挂了，只能断开连接
                getListener().onError(new ErrorEvent(2333, new MGSocketException(e), null));
                SocketLog.logDebug("receive thread quit:" + e.getMessage());
                ConnectionLogger.logDisconnect(getSessionId(), e.getMessage());
            }
        } finally {
            SocketLog.logDebug("receive thread quit!!!");
            close();
        }
    }

    private void dispatchFrame(RingBuffer frame) throws IOException {
        // Every frame shares the one decoder made with no request in openChannel.
        getListener().write(frame, decoder);
    }

    public byte[] getSessionKey() {
        return handshake.getSharedKey();
    }

    public byte[] getSessionIv() {
        return handshake.getIv();
    }

    public byte[] getClientKey() {
        return handshake.getClientKey();
    }

    public String getSessionId() {
        return handshake.getSessionId();
    }

    /**
     * Gives "host:port" of the connected address, or "invalid" when there is none. getHostName may
     * do a reverse lookup.
     */
    public String getRemoteAddress() {
        return null != address ? ((InetSocketAddress) address).getAddress().getHostName() + ":" + ((InetSocketAddress) address).getPort() : "invalid";
    }

    public String getRemoteHost() {
        return null != address ? ((InetSocketAddress) address).getAddress().getHostName() : "";
    }

    public BufferWriter getSink() {
        return sink;
    }

    boolean matchesHost(String src) {
        String host = null != address ? ((InetSocketAddress) address).getAddress().getHostName() : "invalid";
        return !TextUtils.isEmpty(src) && src.contains(host);
    }

    private class ReceiveLoop implements Runnable {
        @Override
        public void run() {
            receiveLoop();
        }
    }

    /**
     * Frames each write with the connection's codec and writes it straight to the channel. flush
     * and close do nothing, so the channel stays owned by SocketConnection.
     */
    public static class ChannelSink implements BufferWriter {

        private SocketChannel channel;
        private FrameCodec reader;

        ChannelSink(FrameCodec r, SocketChannel chan) {
            reader = r;
            channel = chan;
        }

        @Override
        public void flush() throws IOException {

        }

        @Override
        public void close() throws IOException {

        }

        @Override
        public void write(byte[] src) throws IOException {
            RingBuffer frame = new RingBuffer();
            frame.write(src);
            reader.write(frame, channel);
        }
    }
}
