/*
 * Measures wall-clock play time in milliseconds, leaving out paused intervals. pause records the
 * moment, resume adds the gap to pausedTime, and elapsed also subtracts a pause still in progress.
 * Example: start at 0, pause at 1000, resume at 3000, elapsed at 5000 gives 5000-0-2000 = 3000.
 */
package com.calbenor.base.ppt;

public class PlayTimer {

    long startTime;
    long pauseTime = -1;
    long pausedTime = 0;

    public void start() {
        startTime = System.currentTimeMillis();
    }

    public void resume() {
        if(pauseTime != -1) {
            pausedTime += (System.currentTimeMillis() - pauseTime);
        }

        pauseTime = -1;
    }

    public void pause() {
        // A second pause without a resume adds the time since the first pause, then restarts the
        // mark.
        if(pauseTime != -1) {
            pausedTime += (System.currentTimeMillis() - pauseTime);
        }

        pauseTime = System.currentTimeMillis();
    }

    public long elapsed() {
        long now = System.currentTimeMillis();
        long currentPause = (pauseTime != -1) ? (now - pauseTime) : 0;
        return now - startTime - pausedTime - currentPause;
    }
}
