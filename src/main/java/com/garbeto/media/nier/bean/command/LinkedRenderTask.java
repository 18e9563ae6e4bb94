/*
 * Uses the lookup program. drawQuad binds the input frame on texture unit 0, the task's lookup
 * table sits on unit 1, and uIntensity carries the sticker's weight. start() returns -1 when the
 * program or the table is missing, and stop() gives the table back.
 */
package com.garbeto.media.nier.bean.command;

import android.opengl.GLES20;

import com.garbeto.media.nier.bean.core.FboRenderTarget;
import com.garbeto.media.nier.bean.core.RenderTarget;
import com.garbeto.media.nier.bean.core.RenderTask;
import com.garbeto.media.nier.bean.filter.ChainedFilter;
import com.garbeto.media.nier.bean.program.GlProgram;
import com.garbeto.media.nier.bean.program.ProgramManager;
import com.garbeto.media.nier.bean.texture.Texture;
import com.garbeto.media.nier.bean.texture.TaskTextureManager;

/**
 * A colour filter: the frame is drawn through the lookup table of the task's sticker path, mixed
 * by the sticker's weight (none: full).
 */
public class LinkedRenderTask extends ChainedFilter {
    private RenderTask task;
    private Texture lookup;
    private GlProgram program;

    public LinkedRenderTask setTask(RenderTask task) {
        this.task = task;
        return this;
    }

    @Override
    protected int start() {
        program = ProgramManager.getInstance().getProgram("lookup");
        lookup = TaskTextureManager.getInstance().getTexture(task);
        return program != null && lookup != null ? 0 : -1;
    }

    @Override
    protected void process(RenderTarget target, int inputTexture, long timeUs) {
        target.bind();
        program.use();
        // Uses unit 1 because drawQuad binds the input frame on unit 0.
        lookup.bind(1);
        program.setUniformInt("uLookup", 1);
        float weight = task.getStickerInfo().getWeights();
        // A weight of 0 or less is sent as 1, which is full strength.
        GLES20.glUniform1f(program.getUniformLocation("uIntensity"), weight > 0 ? weight : 1f);
        FboRenderTarget.drawQuad(program, inputTexture);
        target.unbind();
    }

    @Override
    protected void stop() {
        TaskTextureManager.getInstance().release(lookup);
        lookup = null;
    }
}
