/*
 * Draws an image file as a full-frame overlay, alpha-blended into the FBO. create registers and
 * loads the texture under its own key. glProcess draws with the shared default program and quad,
 * but only once the texture reports Active, and fits the image with a matrix built from scaleType
 * and the texture and FBO sizes. The texture follows the filter's pause, resume, restart and
 * dispose calls, and destroy removes it from the texture manager.
 */
package com.uc.falcon.graphics.filter;

import android.opengl.GLES20;

import com.uc.falcon.core.FalconContext;
import com.uc.falcon.base.FBO;
import com.uc.falcon.base.SourceState;
import com.uc.falcon.base.math.MatrixUtils;
import com.uc.falcon.base.model.FalconEvent;
import com.uc.falcon.graphics.core.GlHelper;
import com.uc.falcon.graphics.core.MeshBuffers;
import com.uc.falcon.graphics.program.ShaderProgram;
import com.uc.falcon.graphics.texture.ITexture;

public class ScreenStickerFilter extends AFilter {

    private ShaderProgram program;
    private MeshBuffers model;
    private ITexture texture;
    /**
     * Reused each frame; MatrixUtils.getMatrix overwrites it before upload.
     */
    private float[] matrix = MatrixUtils.getOriginalMatrix();
    /**
     * The scale mode handed to MatrixUtils.getMatrix; the default is 1.
     */
    private int scaleType = 1;
    private String path;

    public ScreenStickerFilter(FalconContext context, String path) {
        super(context);
        program = context.getProgramManager().getProgram("default");
        model = context.getProgramManager().getMeshBuffers();

        this.path = path;
    }

    public ScreenStickerFilter setScaleType(int type) {
        this.scaleType = type;
        return this;
    }

    @Override
    public int create() {
        // Appending the current millisecond time makes the key differ from the bare path and from
        // stickers created at another millisecond.
        texture = context.getTextureManager().addTexture(path, path + System.currentTimeMillis(), context);
        texture.load();
        return super.create();
    }

    @Override
    public int glInit() {
        program.compile();
        program.use();

        // Starts as the identity matrix; glProcess replaces it every frame.
        program.setUniformMatrix(MatrixUtils.getOriginalMatrix());

        GlHelper.checkError();

        return 0;
    }

    @Override
    public void pause() {
        super.pause();
        if (texture != null) {
            texture.pause();
        }
    }

    @Override
    public void resume() {
        super.resume();
        if (texture != null) {
            texture.resume();
        }
    }

    @Override
    public void restart() {
        super.restart();
        if (texture != null) {
            texture.reset();
        }
    }

    @Override
    public void onEvent(FalconEvent event) {

    }

    @Override
    public void glProcess(FBO fbo, int width, int height, int textureId) {
        // Drawing waits until the texture is Active; before create runs the texture is null and
        // nothing is drawn.
        if (texture != null && texture.getTextureInfo().state == SourceState.Active) {
            program.use();
            texture.bind(0);

            GlHelper.checkError();
            program.setUniform1i("uTexture", 0);
            // The fit uses the FBO's own size, not the width and height parameters.
            MatrixUtils.getMatrix(matrix, scaleType,
                    texture.getTextureInfo().width, texture.getTextureInfo().height,
                    fbo.getWidth(), fbo.getHeight());
            program.setUniformMatrix(matrix);

            GlHelper.checkError();

            fbo.bind();

            model.bindAttributes(program);
            GLES20.glEnable(GLES20.GL_BLEND);
            // Premultiplied-alpha compositing: source colour is added unscaled and the destination
            // is weighted by one minus source alpha.
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            model.drawMesh(program);
            GLES20.glDisable(GLES20.GL_BLEND);
            model.unbindAttributes(program);


            fbo.unBind();

            GlHelper.checkError();
        }
    }

    @Override
    public void dispose() {
        if (texture != null) {
            texture.dispose();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // The texture is removed from the manager after the base destroy, but this field still
        // refers to it.
        context.getTextureManager().removeTexture(texture);
    }
}
