/*
 * Swaps the first two detected faces. onEvent keeps the latest event. glProcess copies the current
 * frame into the swapped framebuffer and then draws each face's landmark mesh, textured from the
 * other face's landmarks. Both meshes sample the same input texture, so the second swap is not
 * affected by the first. The triangle list is taken from FaceMaskFilter.indexs.
 */
package com.uc.falcon.graphics.filter;

import android.opengl.GLES20;

import com.uc.falcon.base.FBO;
import com.uc.falcon.base.model.FaceInfo;
import com.uc.falcon.base.model.FalconEvent;
import com.uc.falcon.core.FalconContext;
import com.uc.falcon.graphics.core.MeshBuffers;
import com.uc.falcon.graphics.program.TextureProgram;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Swaps the first two detected faces: each face's landmark triangles are drawn with the image
 * taken from the other face's landmarks.
 */
public class SwapFaceFilter extends AFilter {
    private TextureProgram program;
    private MeshBuffers quad;
    private FloatBuffer positions;
    private FloatBuffer texCoords;
    private ShortBuffer indices;
    private FalconEvent event;

    public SwapFaceFilter(FalconContext context) {
        super(context);
        quad = context.getProgramManager().getMeshBuffers();
        // The index buffer is built once and reused for every face on every frame.
        indices = ByteBuffer.allocateDirect(FaceMaskFilter.indexs.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        indices.put(FaceMaskFilter.indexs).position(0);
    }

    @Override
    public int glInit() {
        program = new TextureProgram();
        program.compile();
        return program.programId > 0 ? 0 : -1;
    }

    @Override
    public void onEvent(FalconEvent event) {
        this.event = event;
    }

    @Override
    public void glProcess(FBO fbo, int width, int height, int cacheId) {
        // With fewer than two faces the pass returns before swap, leaving the frame unchanged.
        if (program == null || event == null || event.detectResult == null || event.detectResult.faceCount < 2) {
            return;
        }
        FaceInfo a = event.detectResult.faces[0];
        FaceInfo b = event.detectResult.faces[1];
        int input = fbo.getCacheTextureId();
        fbo.swap();
        fbo.bind();
        program.use();
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, input);
        program.setUniform1i("uTexture", 0);
        // The full frame is drawn first, so everything outside the two faces is kept.
        quad.bindAttributes(program);
        quad.drawMesh(program);
        quad.unbindAttributes(program);
        drawFace(a, b);
        drawFace(b, a);
        fbo.unBind();
    }

    private void drawFace(FaceInfo target, FaceInfo source) {
        // count is a number of floats, read as x,y pairs by the attribute setup below. The buffers
        // grow only when a larger count arrives and are otherwise reused.
        int count = Math.min(target.points.length, source.points.length);
        if (positions == null || positions.capacity() < count) {
            positions = ByteBuffer.allocateDirect(count * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            texCoords = ByteBuffer.allocateDirect(count * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        }
        positions.position(0);
        // The target's raw point values are used directly as vertex positions.
        positions.put(target.points, 0, count).position(0);
        texCoords.position(0);
        for (int i = 0; i < count; i++) {
            // Maps each value p to (p+1)/2, so -1 becomes 0, 0 becomes 0.5 and 0.5 becomes 0.75.
            // This turns the source face's positions into texture coordinates.
            texCoords.put((source.points[i] + 1) / 2);
        }
        texCoords.position(0);
        int position = program.getAttribLocation(program.getVertexCoordName());
        int texture = program.getAttribLocation(program.getTextureCoordName());
        program.enableVertexAttribArray(position);
        program.enableVertexAttribArray(texture);
        program.setVertexAttribute(position, 2, GLES20.GL_FLOAT, false, 0, positions);
        program.setVertexAttribute(texture, 2, GLES20.GL_FLOAT, false, 0, texCoords);
        indices.position(0);
        // Every index in FaceMaskFilter.indexs must refer to a point pair below count/2.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indices.capacity(), GLES20.GL_UNSIGNED_SHORT, indices);
        program.disableVertexAttribArray(position);
        program.disableVertexAttribArray(texture);
    }

    @Override
    public void dispose() {
        if (program != null) {
            program.dispose();
            program = null;
        }
    }
}
