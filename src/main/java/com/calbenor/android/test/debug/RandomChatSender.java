/*
 * Sends chat text messages of random length to one stored user id in a loop. start replaces any
 * earlier PeriodicTask with a new one on the work pool, and that task calls sendMessage with the
 * current target about every 50 ms until stop sets its flag. The target and the task are static,
 * so there is one sender per process, and a new target takes effect on the next tick.
 */
package com.calbenor.android.test.debug;

import com.calbenor.android.ui.messenger.MessengerManager;
import com.calbenor.base.util.thread.WorkThreadPool;

import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 用来发送随机聊天信息.
 */

public class RandomChatSender {

    private static String targetUserId;
    private static PeriodicTask periodicTask;

    /**
     * Sends one random message to remoteUserId. The periodic task passes the value stored by
     * setTargetUserId.
     */
    static void sendMessage(final String remoteUserId) {

        sendRandomMessage(remoteUserId);
    }

    public static void start() {

        // Stopping the old task first makes its loop exit after its current sleep instead of
        // sending alongside the new one.
        if (periodicTask != null) {
            periodicTask.stop();
        }

        periodicTask = new PeriodicTask() {
            @Override
            public void onTick() {
                sendMessage(getTargetUserId());

            }
        };

        WorkThreadPool.execute(periodicTask);

    }


    public static void stop() {

        if (periodicTask != null) {
            periodicTask.stop();
        }

    }


    public static boolean isRunning() {

        return periodicTask != null && periodicTask.isRunning();

    }

    public static void setTargetUserId(String remoteUserId) {

        targetUserId = remoteUserId;

    }

    public static String getTargetUserId() {

        return targetUserId;

    }


    private static void sendRandomMessage(String remoteUserId) {

        // nextInt(99) yields 0 to 98, so a message can be empty.
        int length = new Random().nextInt(99);
        String messageText = randomString(length);
        MessengerManager.getInstance().getMessageStore().sendTextMessage(messageText, remoteUserId, "");

    }


    private static String randomString(int length) {
        final char[] chars = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L',
                'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X',
                'Y', 'Z',};
        Random generator = new Random();

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            // 36 is the array length (10 digits plus 26 letters), so every index drawn is valid.
            sb.append(chars[generator.nextInt(36)]);
        }
        return sb.toString();
    }


    /**
     * The stopped flag is false while the loop runs and true once stop() is called.
     */
    abstract static class PeriodicTask implements Runnable {

        private AtomicBoolean stopped = new AtomicBoolean(true);

        @Override
        public void run() {
            runLoop(50);
        }

        public void runLoop(int tickMillis) {
            // The flag is cleared here rather than at construction, so isRunning reports false
            // until the pool thread actually enters the loop.
            stopped.set(false);

            while (!stopped.get()) {
                onTick();
                try {
                    Thread.sleep(tickMillis);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        public abstract void onTick();

        public void stop() {
            stopped.set(true);
        }

        boolean isRunning() {
            return !stopped.get();
        }
    }


}
