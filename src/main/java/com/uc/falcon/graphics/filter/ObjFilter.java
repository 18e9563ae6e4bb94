/*
 * Draws a loaded 3D mesh into the frame's FBO, either over every detected face or over one chosen
 * face. onEvent stores the latest detection result, and the next glProcess reads it. glProcess
 * binds the shared "default" program and the mesh attributes once per frame, then calls drawEffect
 * for each face to build a model matrix from that face's pose. The mesh buffers follow the
 * filter's pause, resume, restart and dispose calls, and glInit must compile the program before
 * glProcess uses it.
 */
package com.uc.falcon.graphics.filter;

import android.opengl.GLES20;

import com.uc.falcon.Falcon;
import com.uc.falcon.core.FalconContext;
import com.uc.falcon.base.FBO;
import com.uc.falcon.base.math.Matrix4;
import com.uc.falcon.base.math.Quaternion;
import com.uc.falcon.base.model.DetectResult;
import com.uc.falcon.base.model.FaceInfo;
import com.uc.falcon.base.model.FalconEvent;
import com.uc.falcon.data.model.mesh.MeshModel;
import com.uc.falcon.graphics.core.GlHelper;
import com.uc.falcon.graphics.core.MeshBuffers;
import com.uc.falcon.graphics.program.ShaderProgram;

public class ObjFilter extends AFilter {

    /**
     * Reused model matrix, reset to identity and rebuilt for every face that drawEffect draws.
     */
    private Matrix4 mat = new Matrix4();

    /**
     * Global size factor, multiplied with each face's own scale; the default of 1 leaves the face
     * scale as it is.
     */
    private float scale = 1;
    private boolean isSingle = false;
    /**
     * Id of the face drawn in the previous single-face frame; -1 matches no face before the first
     * draw.
     */
    private int lastFaceId = -1;

    private ShaderProgram program;
    private MeshModel model;
    private MeshBuffers data;
    /**
     * Latest detection result from onEvent; nothing is drawn while it is null.
     */
    private DetectResult result;

    public ObjFilter(FalconContext context, String filepath) {
        super(context);

        program = context.getProgramManager().getProgram("default");

        setObjFile(filepath);
    }
    public ObjFilter setScale(float scale) {
        this.scale = scale;
        return this;
    }

    public ObjFilter setSingleFlag(boolean isSingle) {
        this.isSingle = isSingle;
        return this;
    }

    /**
     * A null path, or a load that returns null, keeps the previous model and buffers; if nothing
     * ever loaded, data stays null and glProcess draws nothing.
     */
    public ObjFilter setObjFile(String filepath) {
        if (filepath != null) {
            model = Falcon.load(filepath, MeshModel.class);
            if (model != null) {
                data = new MeshBuffers(context, model);
            }
        }
        return this;
    }

    @Override
    public void pause() {
        super.pause();
        if (data != null) {
            data.pause();
        }
    }

    @Override
    public void resume() {
        super.resume();
        if (data != null) {
            data.resume();
        }
    }

    @Override
    public void restart() {
        super.restart();
        if (data != null) {
            data.reset();
        }
    }

    @Override
    public int glInit() {
        program.compile();
        program.use();

        GlHelper.checkError();

        return 0;
    }

    @Override
    public void onEvent(FalconEvent event) {
        result = event.detectResult;
    }

    private void drawEffect(FBO fbo, int width, int height, FaceInfo f) {
        fbo.bind();
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        // Only depth is cleared, so each face's mesh is depth-tested against itself while the
        // colour already in the FBO is kept.
        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glDepthFunc(GLES20.GL_LESS);
        GLES20.glCullFace(GLES20.GL_BACK);
        // Clockwise winding counts as the front face, so back-face culling removes triangles that
        // are wound counter-clockwise on screen.
        GLES20.glFrontFace(GLES20.GL_CW);

        Quaternion quat = new Quaternion();
        // Pitch is offset by 180 and negated before use, while yaw and roll pass through
        // unchanged.
        quat.setEulerAngles(f.yaw, -(180 + f.pitch), f.roll);

        mat.idt();
        // The face y is negated, and z is pushed back by 0.05 of the combined scale; with scale 1
        // and face scale 2 that is 0.1.
        mat.translate(f.x, -f.y, f.z - 0.05F * scale * f.scale);
        // y is multiplied by width/height and z is flattened to 0.01 of the scale; at 720x1280
        // with scale 1 and face scale 2 this gives x 2, y 1.125 and z 0.02.
        mat.scale(scale * f.scale, scale * f.scale * width / height, 0.01F * scale * f.scale);
        mat.rotate(quat);

        program.setUniformMatrix(mat.val);

        GLES20.glEnable(GLES20.GL_BLEND);
        // Source colour is added unscaled and the destination is weighted by one minus source
        // alpha, which is premultiplied-alpha compositing.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        data.drawMesh(program);
        GLES20.glDisable(GLES20.GL_BLEND);

        fbo.unBind();
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
    }

    @Override
    public void glProcess(FBO fbo, int width, int height, int textureId) {
        if (result != null && result.faceCount > 0 && data != null) {
            program.use();

            GlHelper.checkError();

            program.setUniform1i("uTexture", 0);

            // Attributes are bound once for every face drawn this frame and unbound after the
            // loop.
            data.bindAttributes(program);

            GlHelper.checkError();

            if (isSingle) {
                // Prefer the previously tracked face while it still looks roughly forward
                FaceInfo f = result.faces[(int) (Math.random() * result.faceCount)];
                for (FaceInfo fi : result.faces) {
                    if (fi.id == lastFaceId && Math.abs(fi.yaw) < 30) {
                        f = fi;
                        break;
                    }
                }
                // Remembering the drawn id lets the next frame keep the same face instead of
                // jumping to a new random one.
                lastFaceId = f.id;
                drawEffect(fbo, width, height, f);
            } else {
                for (FaceInfo fi : result.faces) {
                    drawEffect(fbo, width, height, fi);
                }
            }

            data.unbindAttributes(program);

            GlHelper.checkError();
        }
    }

    @Override
    public void dispose() {
        if (data != null) {
            data.dispose();
        }
    }
}
