/*
 * Abstract hub that an engine instance implements, so that its effects, filters and players reach
 * the shared managers, state, players, detector and timer.
 */
package com.uc.falcon.core;

import com.uc.falcon.State;
import com.uc.falcon.base.IDetector;
import com.uc.falcon.base.ISoundPlayer;
import com.uc.falcon.base.ITime;
import com.uc.falcon.graphics.ProgramManager;
import com.uc.falcon.graphics.texture.TextureManager;
import com.uc.falcon.sound.IBgMusicPlayer;

/**
 * What an engine instance hands to its effects, filters and players.
 */
public abstract class FalconContext {
    public abstract ProgramManager getProgramManager();

    public abstract TextureManager getTextureManager();

    public abstract State getState();

    public abstract ISoundPlayer getPlayer();

    public abstract IDetector getDetector();

    public abstract IBgMusicPlayer getBgMusicPlayer();

    /**
     * FilterGroup treats a null timer as no time window and draws every frame.
     */
    public abstract ITime getTimer();

    public abstract void execute(Runnable command);
}
