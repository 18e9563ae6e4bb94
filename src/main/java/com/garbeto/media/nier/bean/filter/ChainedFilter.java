/*
 * Links render passes into a singly linked list that FilterChain builds. Each public entry point
 * runs this pass's own hook and then recurses into next, so starting, processing and releasing
 * reach every later pass in chain order, beginning from whichever pass is called.
 */
package com.garbeto.media.nier.bean.filter;

import com.garbeto.media.nier.bean.core.Releasable;
import com.garbeto.media.nier.bean.core.RenderTarget;

/**
 * One pass of a render chain; it runs, then hands the frame to the next pass.
 */
public abstract class ChainedFilter implements Releasable {
    private ChainedFilter next;

    /**
     * Package-private so that only FilterChain.createCommand wires the links; null marks the last
     * pass.
     */
    void setNext(ChainedFilter next) {
        this.next = next;
    }

    /**
     * Prepares this pass and the following ones; 0 when all are ready.
     */
    public int onStart() {
        // Recursion stops at the first non-zero result, which is returned unchanged, so passes
        // after a failing one are never started.
        int result = start();
        if (result == 0 && next != null) {
            result = next.onStart();
        }
        return result;
    }

    /**
     * @param inputTexture the frame before any pass
     * @param timeUs       presentation time of the frame
     */
    public void onProcess(RenderTarget target, int inputTexture, long timeUs) {
        // Every pass receives the same target and inputTexture; nothing produced by process is
        // handed on to the next pass here.
        process(target, inputTexture, timeUs);
        if (next != null) {
            next.onProcess(target, inputTexture, timeUs);
        }
    }

    @Override
    public void release() {
        // Stops this pass before the following ones, whether or not its start succeeded.
        stop();
        if (next != null) {
            next.release();
        }
    }

    protected abstract int start();

    protected abstract void process(RenderTarget target, int inputTexture, long timeUs);

    protected abstract void stop();
}
