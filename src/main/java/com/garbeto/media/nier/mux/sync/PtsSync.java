/*
 * Interleaves audio and video packets into an MP4 file by presentation time. enqueue puts each
 * packet's copy() result into a bounded per-track queue. Once both formats are set, a
 * SyncMuxThread opens the muxer and keeps writing whichever pending head has the earlier
 * timestamp. Each QueueReader marks its side finished when it sees an end-of-stream packet. stop
 * either interrupts the thread or waits for it.
 */
package com.garbeto.media.nier.mux.sync;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.SystemClock;

import com.garbeto.media.util.Logger;
import com.garbeto.media.nier.mediacodec.EncodedPacket;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

class PtsSync {
    private final BlockingQueue<EncodedPacket> audioQueue;
    private final BlockingQueue<EncodedPacket> videoQueue;
    private String outputPath;
    private MediaFormat audioFormat;
    private MediaFormat videoFormat;
    private SyncMuxThread muxThread;

    PtsSync(String path) {
        this.outputPath = path;
        // A full queue makes put block, so producers wait for the mux thread. Video holds 10
        // packets and audio holds 50.
        audioQueue = new LinkedBlockingQueue<>(50);
        videoQueue = new LinkedBlockingQueue<>(10);
    }

    /**
     * Returns false only when the mux thread's muxer cannot be created for the output path. Until
     * the other format is known, it just stores this one.
     */
    public boolean setAudioFormat(MediaFormat format) {
        boolean success = true;
        Logger.debug("PtsSync set audio format to %s", format);
        this.audioFormat = format;
        try {
            startMuxThread();
        } catch (IOException e) {
            success = false;
        }
        return success;
    }

    public boolean setVideoFormat(MediaFormat format) {
        boolean success = true;
        Logger.debug("PtsSync set video format to %s", format);
        this.videoFormat = format;
        try {
            startMuxThread();
        } catch (IOException e) {
            success = false;
        }
        return success;
    }

    /**
     * Runs under the instance lock. It creates and starts a thread on every call that finds both
     * formats non-null.
     */
    private void startMuxThread() throws IOException {
        synchronized (this) {
            if (audioFormat != null && videoFormat != null) {
                muxThread = new SyncMuxThread(outputPath, audioQueue, videoQueue, audioFormat, videoFormat);
                muxThread.start();
            }
        }
    }

    public void enqueue(EncodedPacket packet) {
        try {
            EncodedPacket copied;
            synchronized (this) {
                copied = packet.copy();
            }
            if ("Video".equals(packet.getTrackType())) {
                videoQueue.put(copied);
            } else if ("Audio".equals(packet.getTrackType())) {
                audioQueue.put(copied);
            } else if ("Media".equals(packet.getTrackType())
                    && packet.getBufferInfo().flags == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                // An end-of-stream packet of type "Media" goes into both queues, so both readers
                // see a finish signal and the mux thread can exit.
                videoQueue.put(copied);
                audioQueue.put(copied);
            }
        } catch (InterruptedException ignored) {
        }
    }

    /**
     * With interrupt, the thread stops at its next loop check and releases the muxer without
     * writing what is still queued. Otherwise join(0) waits with no timeout until both sides have
     * delivered end of stream.
     */
    public void stop(boolean interrupt) {
        if (muxThread != null) {
            if (interrupt) {
                muxThread.interrupt();
            } else {
                try {
                    if (muxThread.getState() != Thread.State.TERMINATED) {
                        muxThread.join(0);
                    }
                } catch (InterruptedException ignored) {
                }
            }
        }
    }

    /**
     * Owns the MediaMuxerWrapper on its own thread. pendingAudio and pendingVideo each hold at
     * most one polled packet between passes.
     */
    private static class SyncMuxThread extends Thread {
        private MediaMuxerWrapper muxer;
        private EncodedPacket pendingAudio;
        private EncodedPacket pendingVideo;
        private QueueReader audioReader;
        private QueueReader videoReader;

        SyncMuxThread(
                String target,
                BlockingQueue<EncodedPacket> audioQueue,
                BlockingQueue<EncodedPacket> videoQueue,
                MediaFormat audioFormat,
                MediaFormat videoFormat)
                throws IOException {
            super("PtsSyncMuxThread");
            this.audioReader = new QueueReader(audioQueue);
            this.videoReader = new QueueReader(videoQueue);
            // Audio is added first, and adding video as the second track starts the muxer, so run
            // can write at once.
            this.muxer = new MediaMuxerWrapper(target);
            muxer.addAudioTrack(audioFormat);
            muxer.addVideoTrack(videoFormat);
        }

        @Override
        public void run() {
            // The loop ends on interrupt, or when nextPacket returns null and both readers are
            // finished. A null after both 100 ms polls timed out only starts another pass.
            long starts = SystemClock.elapsedRealtime();
            boolean interrupted;
            for (; ; ) {
                // Thread.interrupted clears the flag. That is why the catch below sets it again:
                // the next pass sees it here and leaves the loop.
                interrupted = interrupted();
                if (interrupted) {
                    break;
                }

                try {
                    EncodedPacket packet = nextPacket();
                    if (packet == null) {
                        if (audioReader.finished && videoReader.finished) {
                            break;
                        }
                        continue;
                    }
                    writeAndClear(packet);
                } catch (InterruptedException ignored) {
                    Thread.currentThread().interrupt();
                }
            }

            Logger.debug(
                    "PtsSync sync finished, time spent(%d), interrupted is %b",
                    SystemClock.elapsedRealtime() - starts, interrupted);
            muxer.release(true);
        }

        /**
         * Write pending sample packet to MediaMuxer, and clear the pending task.
         *
         * @param packet The packet to write.
         */
        private void writeAndClear(EncodedPacket packet) {
            // Only the written track's slot is cleared, so the other head stays pending and the
            // next nextPacket call polls only the side that was consumed.
            muxer.writeSample(packet);
            if ("Video".equals(packet.getTrackType())) {
                pendingVideo = null;
            } else if ("Audio".equals(packet.getTrackType())) {
                pendingAudio = null;
            }
        }

        /**
         * Get the first ready packet in two packet queues.
         *
         * @return The first ready packet.
         * @throws InterruptedException Exception when thread interrupted or queue waiting interrupted.
         */
        private EncodedPacket nextPacket() throws InterruptedException {
            // Example: pending audio at 40000 us and video at 33000 us returns the video packet,
            // and the audio packet stays pending for the next comparison. Equal timestamps go to
            // audio because the test is strict. When one side is still empty after its poll, the
            // other head is returned without waiting for a partner. Each empty side can wait up to
            // 100 ms, so an idle pass can take up to 200 ms.
            if (pendingAudio == null) {
                pendingAudio = audioReader.poll();
            }
            if (pendingVideo == null) {
                pendingVideo = videoReader.poll();
            }
            if (pendingAudio == null) {
                return pendingVideo;
            }
            if (pendingVideo == null) {
                return pendingAudio;
            }
            return pendingVideo.getBufferInfo().presentationTimeUs < pendingAudio.getBufferInfo().presentationTimeUs
                    ? pendingVideo
                    : pendingAudio;
        }
    }

    /**
     * Reader util helps poll data from a queue with state handling.
     */
    private static class QueueReader {
        /**
         * Once true, it stays true, and later polls return null at once without touching the
         * queue.
         */
        private boolean finished;
        private final BlockingQueue<EncodedPacket> queue;

        private QueueReader(BlockingQueue<EncodedPacket> queue) {
            this.queue = queue;
        }

        /**
         * Fetch data from message queue if current state is good.
         *
         * @return The packet or null if we have nothing now.
         * @throws InterruptedException Exception when queue waiting is interrupted.
         */
        EncodedPacket poll() throws InterruptedException {
            if (finished) {
                return null;
            }
            EncodedPacket packet = queue.poll(100, TimeUnit.MILLISECONDS);
            if (packet == null) {
                return null;
            }
            // The end-of-stream packet is consumed here and never returned, so the muxer never
            // receives it.
            if (packet.isEndOfStream()) {
                Logger.debug("receive %s finish signal.", packet.getTrackType());
                finished = true;
                return null;
            }
            return packet;
        }
    }
}
