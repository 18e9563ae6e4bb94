/*
 * start() looks up the default program and the task's texture, and returns 0 when both are found
 * and -1 otherwise. process() relies on both being set and draws the sticker into the target with
 * alpha blending. stop() gives the texture back.
 */
package com.garbeto.media.nier.bean.command;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.garbeto.media.nier.bean.core.FboRenderTarget;
import com.garbeto.media.nier.bean.core.RenderTarget;
import com.garbeto.media.nier.bean.core.RenderTask;
import com.garbeto.media.nier.bean.effect.Sticker;
import com.garbeto.media.nier.bean.filter.ChainedFilter;
import com.garbeto.media.nier.bean.program.GlProgram;
import com.garbeto.media.nier.bean.program.ProgramManager;
import com.garbeto.media.nier.bean.texture.Texture;
import com.garbeto.media.nier.bean.texture.TaskTextureManager;

/**
 * Draws a sticker over the frame while the frame's time (in ms) is within the task's start and
 * end (no end: always), placed by the sticker's translation, rotation and scale.
 */
public class ChainedRenderTask extends ChainedFilter {
    private RenderTask task;
    private Texture texture;
    private GlProgram program;
    private final float[] matrix = new float[16];

    public ChainedRenderTask setTask(RenderTask task) {
        this.task = task;
        return this;
    }

    @Override
    protected int start() {
        program = ProgramManager.getInstance().getProgram("default");
        texture = TaskTextureManager.getInstance().getTexture(task);
        return program != null && texture != null ? 0 : -1;
    }

    @Override
    protected void process(RenderTarget target, int inputTexture, long timeUs) {
        long timeMs = timeUs / 1000;
        // Times are compared in milliseconds: with start 1000 and end 3000, a frame at 3,500,000
        // us (3500 ms) is skipped. An end of 0 or less shows the sticker at every time.
        if (task.getEndTime() > 0 && (timeMs < task.getStartTime() || timeMs > task.getEndTime())) {
            return;
        }
        Sticker sticker = task.getStickerInfo();
        // Vertices take the last-applied transform first: they are scaled, then rotated about z by
        // the opposite of the sticker's angle, then translated.
        Matrix.setIdentityM(matrix, 0);
        Matrix.translateM(matrix, 0, sticker.getTranslateX(), sticker.getTranslateY(), 0);
        Matrix.rotateM(matrix, 0, -sticker.getRotate(), 0, 0, 1);
        // bitmaps are stored top row first, so the quad is flipped
        Matrix.scaleM(matrix, 0, sticker.getScaleX() == 0 ? 1 : sticker.getScaleX(),
                -(sticker.getScaleY() == 0 ? 1 : sticker.getScaleY()), 1);
        target.bind();
        program.use();
        program.setMvpMatrix(matrix);
        // Blending lays the sticker's transparent parts over what the target already holds instead
        // of replacing it.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        texture.bind(0);
        // A texture id of 0 or less falls back to the manager's empty texture.
        FboRenderTarget.drawQuad(program, texture.getTextureId() > 0 ? texture.getTextureId()
                : TaskTextureManager.getInstance().getEmptyTextureId());
        // Blending is switched off again so that it does not carry over into later draws.
        GLES20.glDisable(GLES20.GL_BLEND);
        target.unbind();
    }

    @Override
    protected void stop() {
        // Gives the texture back to the manager that handed it out in start().
        TaskTextureManager.getInstance().release(texture);
        texture = null;
    }
}
