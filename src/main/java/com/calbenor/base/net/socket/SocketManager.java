/*
 * Process-wide singleton that receives raw frames and decoded messages from the socket and fans
 * them out to registered SocketCallback listeners. write reads a frame's header and decodes type
 * 10 frames as an ErrorResponse to learn the command they belong to. It then rewinds the buffer
 * and calls dispatch, which wraps the buffer in a ResponseTask that decodes the frame once for
 * each interested listener. Tasks go to the SeqDistributor, keyed by the type's string, or to a
 * background HandlerThread while the EncryptedTransport is not ready. A read-write lock guards the
 * listener list: add and remove take the write lock, and delivery holds the read lock for the
 * whole callback loop.
 */
package com.calbenor.base.net.socket;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.alibaba.fastjson.JSONObject;
import com.calbenor.base.net.socket.buffer.RingBuffer;
import com.calbenor.base.net.socket.exception.ErrorEvent;
import com.calbenor.base.net.socket.exception.ErrorResponse;
import com.calbenor.base.net.socket.exception.MGSocketException;
import com.calbenor.base.net.socket.internal.codec.EncryptedTransport;
import com.calbenor.base.net.socket.internal.codec.Transport;
import com.calbenor.base.net.socket.seq.SeqDistributor;
import com.calbenor.base.net.socket.seq.SeqTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class SocketManager implements MessageSink {

    private static volatile SocketManager instance;

    public static SocketManager getInstance() {
        if (instance == null) {
            synchronized (SocketManager.class) {
                if (instance == null) {
                    instance = new SocketManager();
                }
            }
        }
        return instance;
    }

    private SeqDistributor executor;
    private Handler handler;
    private List<SocketCallback> listeners;
    private ReentrantReadWriteLock lock;

    private SocketManager() {
        // Sized to the CPU count; every task is submitted as a SeqTask keyed by the message type's
        // string.
        executor = new SeqDistributor(Runtime.getRuntime().availableProcessors(), Integer.MAX_VALUE);

        // 用于处理网络消息分发未就绪
        HandlerThread handlerThread = new HandlerThread("socket recv handshake", Process.THREAD_PRIORITY_BACKGROUND);
        // start() must come before getLooper(), which returns null for a thread that has not
        // started.
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());

        // A plain ArrayList; every access goes through lock.
        listeners = new ArrayList<>();
        lock = new ReentrantReadWriteLock();
    }

    public void addListener(SocketCallback listener) {
        // The write lock waits for any delivery loop holding the read lock to finish; the contains
        // check keeps each listener registered once.
        lock.writeLock().lock();
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        lock.writeLock().unlock();
    }

    public void removeListener(SocketCallback listener) {
        lock.writeLock().lock();
        // Removes the first equal entry; does nothing if the listener is absent.
        listeners.remove(listener);
        lock.writeLock().unlock();
    }

    @Override
    public void write(RingBuffer buffer, Transport transport) throws IOException {
        try {
            Header header = EncryptedTransport.readHeader(buffer);
            int type = header.getType();
            // Type 10 marks an error frame whose body names the failed command.
            final boolean isErrorType = type == 10;
            if (isErrorType) {
                SocketMessage temp = new SocketMessage(type, new MessageBody.MessageBodyBuilder().setPayload(buffer).build());

                // Rewinds to the frame start before decoding, wherever readHeader left the read
                // index.
                temp.getBody().getPayload().getBuffer().setReadIndex(0);
                MessageBody body = transport.receive(temp);
                ErrorResponse response;
                try {
                    // A body that does not parse becomes an IOException, which the outer catch
                    // wraps once more.
                    response = (ErrorResponse) JSONObject.parseObject(body.readBytes(), ErrorResponse.class);
                } catch (Throwable e) {
                    e.printStackTrace();
                    throw new IOException(e);
                }
                // The error is routed under the failed command: a type 10 frame whose response has
                // cmd 2001 is dispatched as type 2001 with isErrorType true.
                if (response != null) {
                    type = response.cmd;
                    SocketLog.logDebug(response.getReason());
                }
            }
            // Rewinds again so that ResponseTask can decode the whole frame from offset 0.
            buffer.setReadIndex(0);// rewind
            dispatch(type, buffer, transport, isErrorType);
        } catch (Throwable e) {
            e.printStackTrace();
            throw new IOException(e);
        }
    }

    @Override
    public void onError(final ErrorEvent event) {
        // Restarts a stopped executor so the submit below does not go to a stopped distributor.
        if (executor.isStopped()) {
            executor.restart();
        }
        final int type = event.getType();
        try {
            executor.submit(new SeqTask(String.valueOf(type), () -> {
                lock.readLock().lock();
                try {
                    // The read lock is held while callbacks run, so a callback must not call
                    // addListener or removeListener on this thread: a ReentrantReadWriteLock read
                    // holder cannot take the write lock.
                    for (SocketCallback callback : listeners) {
                        if (callback.shouldHandle(event.getType())) {
                            callback.onError(event);
                        }
                    }
                } finally {
                    lock.readLock().unlock();
                }
            }));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessage(final SocketMessage message) {
        if (executor.isStopped()) {
            executor.restart();
        }
        final int type = message.getType();
        SeqTask seqTask = new SeqTask(String.valueOf(type), () -> {
            lock.readLock().lock();
            try {
                for (SocketCallback callback : listeners) {
                    if (callback.shouldHandle(message.getType())) {
                        callback.onMessage(message);
                    }
                }
            } finally {
                lock.readLock().unlock();
            }
        });
        try {
            // Type 3333 runs its listeners on the caller's thread before onMessage returns;
            // exceptions from them are caught and printed below.
            if (type == 3333) {
                // 3333 类型直接在当前线程分发，不进入队列
                seqTask.getJob().run();
            } else {
                executor.submit(seqTask);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void dispatch(final int type, RingBuffer buffer, final Transport transport,
            final boolean isErrorType) throws IOException {
        // The task's own message carries placeholder type -1; listeners are matched and notified
        // with the captured type instead.
        ResponseTask responseTask = new ResponseTask(buffer) {
            @Override
            public void run() {
                lock.readLock().lock();
                try {
                    for (SocketCallback callback : listeners) {
                        try {
                            // && binds tighter than ||, so a listener is served if it handles the
                            // type, or, for an error frame, if it handles 10.
                            if (callback.shouldHandle(type)
                                    || isErrorType && callback.shouldHandle(10)) {
                                // Rewinds before each listener so that every listener gets its own
                                // full decode of the same shared buffer.
                                message.getBody().getPayload().getBuffer().setReadIndex(0);
                                MessageBody messageBody = transport.receive(message);
                                if (isErrorType) {
                                    ErrorResponse response = null;
                                    try {
                                        response = (ErrorResponse) JSONObject.parseObject(messageBody.readBytes(), ErrorResponse.class);
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                    // The event carries the routed type and the parsed response,
                                    // which stays null if parsing failed.
                                    callback.onError(new ErrorEvent(type, new MGSocketException("internal error"), response));
                                } else {
                                    callback.onMessage(new SocketMessage(type, messageBody));
                                }

                            }
                        } catch (Throwable e) {
                            // A failure while decoding or inside one listener goes to that
                            // listener's onError, and the loop moves on to the next listener.
                            callback.onError(new ErrorEvent(type, new MGSocketException(e), null));
                        }

                    }
                } finally {
                    lock.readLock().unlock();
                }
            }
        };
        // Assumes an EncryptedTransport; any other Transport throws ClassCastException, which
        // write wraps into an IOException.
        EncryptedTransport encryptedTransport = (EncryptedTransport) transport;

        if (executor.isStopped()) {
            executor.restart();
        }
        try {
            // While the transport is not ready, tasks run one at a time, in posting order, on the
            // handshake HandlerThread; once it is ready, they go to the executor.
            if (!encryptedTransport.isReady()) {
                handler.post(responseTask);
            } else {
                executor.submit(new SeqTask(String.valueOf(type), responseTask));
            }
        } catch (Throwable e) {
            e.printStackTrace();
            throw new IOException(e);
        }
    }

    /**
     * Holds a SocketMessage that wraps the raw frame buffer with type -1, so run() can decode it
     * later.
     */
    abstract static class ResponseTask implements Runnable {

        SocketMessage message;

        ResponseTask(RingBuffer buffer) {
            message = new SocketMessage(-1, new MessageBody.MessageBodyBuilder().setPayload(buffer).build());
        }
    }
}
