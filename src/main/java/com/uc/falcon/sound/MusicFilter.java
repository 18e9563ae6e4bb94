/*
 * Ties one sound source to a trigger filter's lifecycle through the context's player. The source
 * is preloaded on construction and unloaded on destroy. Without a trigger it autoplays on glInit
 * and follows pause, resume and restart; with a trigger, onEvent drives play and stop.
 */
package com.uc.falcon.sound;

import com.uc.falcon.base.FBO;
import com.uc.falcon.base.model.FalconEvent;
import com.uc.falcon.core.FalconContext;
import com.uc.falcon.graphics.filter.TriggerFilter;

public class MusicFilter extends TriggerFilter {

    private String src;

    private int loop;

    private boolean isPause = false;

    /**
     * Cleared by create so glInit can start playback again after the filter is rebuilt.
     */
    private boolean isFirstCreate = false;

    public MusicFilter(FalconContext context,String src,int loop,boolean asyn) {
        super(context);
        this.src = src;
        this.loop = loop;
        context.getPlayer().preload(src);
    }

    public MusicFilter setTag(String s) {
        return this;
    }

    @Override
    public int create() {
        isFirstCreate = false;
        return super.create();
    }

    @Override
    public void destroy() {
        super.destroy();
        context.getPlayer().unload(src);
    }

    @Override
    public void glProcess(FBO fbo, int tex, int part, int time) {

    }

    @Override
    public int glInit() {
        if(!isFirstCreate){
            // Autoplay happens only once per create, and not while paused.
            if(trigger == null && !isPause){
                context.getPlayer().play(src,loop);
            }
            isFirstCreate = true;
        }
        return 0;
    }

    @Override
    public void onEvent(FalconEvent event) {
        if(trigger != null){
            if(trigger.shouldStart(-1,event)){
                context.getPlayer().play(src, loop);
            }else if(trigger.shouldStop(-1,event)){
                context.getPlayer().stop(src);
            }
        }
    }

    @Override
    public void dispose() {
        // Only pauses the source; unloading happens in destroy.
        context.getPlayer().pause(src);
    }

    @Override
    public void pause() {
        super.pause();
        if(trigger == null){
            isPause = true;
            context.getPlayer().pause(src);
        }
    }

    @Override
    public void resume() {
        super.resume();
        if(trigger == null){
            isPause = false;
            context.getPlayer().resume(src);
        }
    }

    @Override
    public void restart() {
        super.restart();
        if(trigger == null){
            // Stop and play are queued in order on the player's codec thread, so the source is
            // stopped before it plays again with the same loop count.
            context.getPlayer().stop(src);
            context.getPlayer().play(src,loop);
        }
    }


}
