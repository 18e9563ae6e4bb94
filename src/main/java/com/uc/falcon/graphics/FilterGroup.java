/*
 * Composite filter that forwards every lifecycle call to its children in insertion order. On
 * glProcess it draws the children that match the last event's drawType, inside the optional
 * scissor and time window. onEvent must come before glProcess, because nothing draws while no
 * event is stored. create and restart clear the first-frame time, so the window starts over.
 */
package com.uc.falcon.graphics;

import android.opengl.GLES20;

import com.uc.falcon.base.FBO;
import com.uc.falcon.base.ITime;
import com.uc.falcon.base.model.FalconEvent;
import com.uc.falcon.core.FalconContext;
import com.uc.falcon.graphics.filter.AFilter;
import com.uc.falcon.graphics.filter.IFilter;

import java.util.ArrayList;

/**
 * Runs its children whose category matches the stage being drawn, within its time window
 * (startTime to startTime + maxTime after its first frame; maxTime -1 has no end) and, when set,
 * only inside its scissor rectangle (fractions of the target, from the top left).
 */
public class FilterGroup extends AFilter {
    protected final ArrayList<IFilter> filters = new ArrayList<>();
    private FalconEvent event;
    private long startTime;
    private long maxTime = -1;
    /**
     * Timer reading at the first time-window check; -1 means it has not been taken yet.
     */
    private long firstTime = -1;
    private double[] scissor;

    public FilterGroup(FalconContext context) {
        super(context);
    }

    public void addFilter(IFilter filter) {
        filters.add(filter);
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setMaxTime(long maxTime) {
        this.maxTime = maxTime;
    }

    public void setScissor(double left, double top, double right, double bottom) {
        scissor = new double[]{left, top, right, bottom};
    }

    @Override
    public int create() {
        firstTime = -1;
        for (IFilter filter : filters) {
            filter.create();
        }
        return 0;
    }

    @Override
    public int glInit() {
        int result = 0;
        for (IFilter filter : filters) {
            int code = filter.glInit();
            // Every child is initialized, but only the first nonzero code is returned.
            if (result == 0) {
                result = code;
            }
        }
        return result;
    }

    @Override
    public void onEvent(FalconEvent event) {
        this.event = event;
        for (IFilter filter : filters) {
            filter.onEvent(event);
        }
    }

    protected boolean isInTime() {
        ITime timer = context.getTimer();
        if (timer == null) {
            return true;
        }
        // The window is measured from the first frame that reaches this check, in the timer's
        // units. Example: startTime 1000 and maxTime 2000 draw while elapsed is from 1000 to 3000,
        // both ends included.
        if (firstTime < 0) {
            firstTime = timer.time();
        }
        long elapsed = timer.time() - firstTime;
        return elapsed >= startTime && (maxTime < 0 || elapsed <= startTime + maxTime);
    }

    @Override
    public void glProcess(FBO fbo, int width, int height, int cacheId) {
        if (event == null || !isInTime()) {
            return;
        }
        if (scissor != null) {
            // Converts top-left fractions to GL's bottom-left pixel box. Example: left 0.25, top
            // 0.1, right 0.75 and bottom 0.5 on a 1000x800 target give x 250, y 400, width 500 and
            // height 320.
            int x = (int) (scissor[0] * width);
            int y = (int) ((1 - scissor[3]) * height);
            GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
            GLES20.glScissor(x, y, (int) (scissor[2] * width) - x, (int) ((1 - scissor[1]) * height) - y);
        }
        for (IFilter filter : filters) {
            if ((event.drawType & filter.getCategory()) != 0) {
                filter.glProcess(fbo, width, height, cacheId);
            }
        }
        if (scissor != null) {
            // Turned off again so that the clip does not reach drawing done after this group.
            GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
        }
    }

    @Override
    public void destroy() {
        for (IFilter filter : filters) {
            filter.destroy();
        }
    }

    @Override
    public void pause() {
        for (IFilter filter : filters) {
            filter.pause();
        }
    }

    @Override
    public void resume() {
        for (IFilter filter : filters) {
            filter.resume();
        }
    }

    @Override
    public void restart() {
        firstTime = -1;
        for (IFilter filter : filters) {
            filter.restart();
        }
    }

    @Override
    public void dispose() {
        for (IFilter filter : filters) {
            filter.dispose();
        }
    }
}
