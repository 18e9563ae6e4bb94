/*
 * Turns a list of render tasks into a chain of filters and applies it to an input texture through
 * an off-screen render target. setRenderTasks builds a pending chain under chainLock. renderFrame
 * first calls release(), which links all programs, initializes the texture manager and sets
 * released. It then swaps in and starts the pending chain, copies the input into the target and
 * lets the chain process it, returning the target's texture. reset() undoes this only when
 * released is true, dropping the target, chain, pipeline and the shared program and texture
 * managers.
 */
package com.garbeto.media.nier.bean.render;

import com.garbeto.media.nier.bean.filter.ChainedFilter;
import com.garbeto.media.nier.bean.filter.FilterChain;
import com.garbeto.media.nier.bean.core.FboRenderTarget;
import com.garbeto.media.nier.bean.core.RenderTarget;
import com.garbeto.media.nier.bean.core.RenderTask;
import com.garbeto.media.nier.bean.command.ChainedRenderTask;
import com.garbeto.media.nier.bean.command.LinkedRenderTask;
import com.garbeto.media.nier.bean.texture.TaskTextureManager;
import com.garbeto.media.nier.bean.program.ProgramManager;

import java.util.ArrayList;
import java.util.List;

public class RenderChain {
    /**
     * Recreated whenever renderFrame sees a new size.
     */
    private RenderTarget renderTarget;
    /**
     * True once release() has done its one-time setup; reset() clears it.
     */
    private boolean released;
    private int width;
    private int height;
    private FilterChain pipeline = new FilterChain();
    private ChainedFilter activeChain;
    private ChainedFilter pendingChain;
    /**
     * Guards the pendingChain handoff between setRenderTasks and renderFrame.
     */
    private final Object chainLock = new Object();
    private List<RenderTask> renderTasks = new ArrayList<>();
    /**
     * Runs its setup once until reset(); an active chain whose onStart returns nonzero is released
     * and dropped.
     */
    public void release(){
        if(!released){
            ProgramManager.getInstance().linkAll();
            TaskTextureManager.getInstance().init();
            if(activeChain != null && activeChain.onStart() != 0){
                activeChain.release();
                activeChain = null;
            }
            released = true;
        }
    }

    private int prepareTasks(List<RenderTask> filters, FilterChain pipeline){
        // Clearing first keeps filters from earlier task lists from piling up in the pipeline.
        pipeline.clear();
        synchronized (chainLock){
            pendingChain = buildTasks(filters, pipeline);
        }
        return pendingChain == null ? -1 : 0;
    }

    public int setRenderTasks(List<RenderTask> list){
        // Null or empty lists return -1 and leave the current chains unchanged.
        if(list == null || list.size() <= 0){
            return -1;
        }

        // reset() nulls the pipeline, so it is rebuilt here.
        if(pipeline == null){
            pipeline = new FilterChain();
        }
        if(prepareTasks(list, pipeline) >= 0){
            renderTasks = list;
            return 0;
        }else{
            return -1;
        }
    }

    /**
     * Types 1 and 2 become ChainedRenderTask and type 3 becomes LinkedRenderTask; other types are
     * skipped. Returns the pipeline's command, or null for an empty list.
     */
    private static ChainedFilter buildTasks(List<RenderTask> renderTasks, FilterChain pipeline) {
        ChainedFilter first = null;
        if(renderTasks != null && renderTasks.size() > 0) {
            for (RenderTask task : renderTasks) {
                if(task.getType() == 1 || task.getType() == 2) {
                    pipeline.addFilter(new ChainedRenderTask().setTask(task));
                } else if (task.getType() == 3) {
                    pipeline.addFilter(new LinkedRenderTask().setTask(task));
                }
            }
            first = pipeline.createCommand();
        }
        return first;
    }

    public int renderFrame(int width, int height, int textureId, long timeStamp){
        // Negative sizes return the input texture unchanged.
        if(width < 0 || height < 0){
            return textureId;
        }

        // A size change drops the target so it is rebuilt at the new size; the first call always
        // does this since width and height start at 0.
        if(this.width != width || this.height != height){
            this.width = width;
            this.height = height;
            if(renderTarget != null){
                renderTarget.release();
                renderTarget = null;
            }
        }

        release();

        if(renderTarget == null){
            renderTarget = new FboRenderTarget(width, height);
        }

        synchronized (chainLock) {
            // Each pending chain replaces the active one once; if its onStart returns nonzero, no
            // chain is active and the input texture is returned.
            if (pendingChain != null){
                if(activeChain != null) {
                    activeChain.release();
                }
                activeChain = pendingChain;
                if (activeChain.onStart() != 0) {
                    activeChain.release();
                    activeChain = null;
                }
                pendingChain = null;
            }
        }

        if(activeChain == null || !released){
            return textureId;
        }

        TaskTextureManager.getInstance().updateAll(timeStamp);

        if(renderTarget == null){
            return textureId;
        }

        // The input is copied into the target first; the chain then draws onto it, given the
        // original texture id as well.
        renderTarget.copyFrom(textureId);
        activeChain.onProcess(renderTarget, textureId, timeStamp);

        return renderTarget.getTextureId();
    }

    public void reset(){
        if(released){
            released = false;
            width = 0;
            height = 0;
            if (renderTarget != null) {
                renderTarget.release();
                renderTarget = null;
            }
            if(activeChain != null) {
                activeChain.release();
                activeChain = null;
            }
            if(pipeline != null) {
                pipeline.release();
                pipeline = null;
            }
            TaskTextureManager.getInstance().releaseAll();
            ProgramManager.getInstance().releaseAll();
        }
    }
}
