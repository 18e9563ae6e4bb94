/*
 * Serializable holder for an effect's integer start mode and a stop flag, read and written only
 * through plain getters and setters.
 */
package com.garbeto.media.nier.bean.effect;

import java.io.Serializable;

public class Effect implements Serializable {

    private static final long serialVersionUID = 1485704661127513029L;

    private int startMode;

    private boolean stopFlag;

    public void setStartMode(int startMode) {
        this.startMode = startMode;
    }

    public void setStopFlag(boolean stopFlag) {
        this.stopFlag = stopFlag;
    }

    public int getStartMode() {
        return startMode;
    }

    public boolean isStopFlag() {
        return stopFlag;
    }
}
