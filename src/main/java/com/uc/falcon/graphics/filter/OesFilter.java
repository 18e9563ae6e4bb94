/*
 * Draws an external OES texture onto a full-screen quad, either into the given FBO or into the
 * currently bound framebuffer when the FBO is null. The constructor builds the quad and a
 * dedicated external-texture program. glInit compiles that program and points uTexture at unit 0.
 * Each glProcess call binds the texture to that unit and applies the texture matrix.
 */
package com.uc.falcon.graphics.filter;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.uc.falcon.base.FBO;
import com.uc.falcon.base.math.MatrixUtils;
import com.uc.falcon.base.model.FalconEvent;
import com.uc.falcon.graphics.core.GlHelper;
import com.uc.falcon.graphics.core.MeshBuffers;
import com.uc.falcon.graphics.program.ExternalOesProgram;
import com.uc.falcon.graphics.program.ShaderProgram;

public class OesFilter extends AFilter {

    /**
     * getTextureMatrix returns this same array, so a caller can write into it and the next
     * glProcess uploads the new values.
     */
    private float[] textureMatrix = MatrixUtils.getOriginalMatrix();
    private ShaderProgram program;
    private MeshBuffers model;


    public OesFilter() {
        super();

        program = new ExternalOesProgram();

        MeshBuffers.MeshBuilder builder = new MeshBuffers.MeshBuilder();
        // Each corner has four floats; the first two are the clip-space position of the labelled
        // corner.
        float[] V = {
                -1, 1, 1, 0, // Left Top
                1, 1, 1, 1, // Right Top
                -1, -1, 0, 0, // Left Bottom
                1, -1, 0, 1  // Right bottom
        };
        builder.setVertices(V);

        model = builder.build();
    }

    public void setType(int type) {

    }

    public float[] getTextureMatrix() {
        return textureMatrix;
    }

    @Override
    public int glInit() {
        program.compile();
        program.use();
        program.setUniform1i("uTexture", 0);

        GlHelper.checkError();
        return 0;
    }

    @Override
    public void onEvent(FalconEvent event) {

    }

    @Override
    public void glProcess(FBO fbo, int width, int height, int textureId) {
        program.use();
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // The external OES target is used instead of GL_TEXTURE_2D, on unit 0, which matches the
        // uTexture value set in glInit.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        program.setUniformMatrix("uTextureMat", getTextureMatrix());

        // With a null FBO the quad goes to whatever framebuffer is already bound.
        if (fbo != null) {
            fbo.bind();
        }
        model.bindAttributes(program);
        model.drawMesh(program);
        model.unbindAttributes(program);
        if (fbo != null) {
            fbo.unBind();
        }

        GlHelper.checkError();
    }

    @Override
    public void dispose() {
        program.dispose();
    }
}
