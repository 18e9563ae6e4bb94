/*
 * Draws a small 3D axis triad for each detected face. It keeps the latest event from onEvent, and
 * on each glProcess call it draws three coloured lines per face into the given framebuffer, on top
 * of what is already there. glInit has to run first: until it has set programId, or while the
 * event holds no faces, glProcess draws nothing. The camera matrix is rebuilt only when the output
 * size changes, and the per-face matrix is rebuilt on every frame.
 */
package com.uc.falcon.graphics.filter;

import android.opengl.GLES20;

import com.uc.falcon.base.FBO;
import com.uc.falcon.base.math.Matrix4;
import com.uc.falcon.base.math.Quaternion;
import com.uc.falcon.base.math.Vector3;
import com.uc.falcon.base.model.FaceInfo;
import com.uc.falcon.base.model.FalconEvent;
import com.uc.falcon.core.FalconContext;
import com.uc.falcon.graphics.core.GlHelper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws the axes of each detected face's head pose: x red, y green, z blue.
 */
public class DirectionFilter extends AFilter {
    /**
     * Length of each axis line in model units, before the face transform scales and places it.
     */
    private static final float AXIS = 10f;
    private final FloatBuffer vertices;
    private final FloatBuffer colors;
    private final Matrix4 cam = new Matrix4();
    private final Matrix4 mat = new Matrix4();
    private int programId, glVertex, glColor, glMatrix;
    private int width, height;
    private FalconEvent event;

    public DirectionFilter(FalconContext context) {
        super(context);
        // 6 vertices of 3 floats of 4 bytes each, stored as three segments that each run from the
        // origin to AXIS along one axis. The buffer is direct because glVertexAttribPointer reads
        // it from client memory at draw time.
        vertices = ByteBuffer.allocateDirect(6 * 3 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertices.put(new float[]{0, 0, 0, AXIS, 0, 0, 0, 0, 0, 0, AXIS, 0, 0, 0, 0, 0, 0, AXIS}).position(0);
        // 6 RGBA colours. Both ends of a segment share one colour, so each line is drawn flat
        // rather than as a gradient.
        colors = ByteBuffer.allocateDirect(6 * 4 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        colors.put(new float[]{1, 0, 0, 1, 1, 0, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 0, 1, 1, 0, 0, 1, 1}).position(0);
    }

    @Override
    public int glInit() {
        programId = GlHelper.createProgramFromFiles("assets://glsl/facedirect.vert", "assets://glsl/facedirect.frag");
        glVertex = GLES20.glGetAttribLocation(programId, "aVertexCo");
        glColor = GLES20.glGetAttribLocation(programId, "aColorCo");
        glMatrix = GLES20.glGetUniformLocation(programId, "uProjectionMat");
        return 0;
    }

    @Override
    public void onEvent(FalconEvent event) {
        this.event = event;
    }

    @Override
    public void glProcess(FBO fbo, int width, int height, int cacheId) {
        // Skips the pass until the program exists, until an event has arrived and while no face is
        // found. In every one of these cases the framebuffer is left untouched.
        if (programId <= 0 || event == null || event.detectResult == null || event.detectResult.faceCount <= 0) {
            return;
        }
        if (this.width != width || this.height != height) {
            this.width = width;
            this.height = height;
            // Near plane 1, far plane 500, and aspect ratio width/height. The field of view is
            // 2*atan(0.5) in degrees, which is about 53.13°, so tan of half the angle is 0.5.
            cam.setToProjection(1, 500, (float) (2 * Math.atan(0.5) * 180 / Math.PI), width / (float) height);
            // The camera sits at the origin, looks down -z and has +y up. cam ends up as
            // projection times view.
            cam.mul(new Matrix4().setToLookAt(new Vector3(0, 0, 0), new Vector3(0, 0, -1), new Vector3(0, 1, 0)));
        }
        fbo.bind();
        GLES20.glUseProgram(programId);
        GLES20.glLineWidth(4f);
        GLES20.glEnableVertexAttribArray(glVertex);
        GLES20.glEnableVertexAttribArray(glColor);
        GLES20.glVertexAttribPointer(glVertex, 3, GLES20.GL_FLOAT, false, 0, vertices);
        GLES20.glVertexAttribPointer(glColor, 4, GLES20.GL_FLOAT, false, 0, colors);
        for (FaceInfo face : event.detectResult.faces) {
            mat.idt();
            // z is negated so that a positive face.tz lands in front of a camera that looks down
            // -z.
            mat.translate(face.tx, face.ty, -face.tz);
            // The rotation comes from face.r negated, face.q plus π and face.s. After it, the y
            // axis is mirrored by the scale on the next line.
            mat.rotate(new Quaternion().setEulerAnglesRad(-face.r, (float) (face.q + Math.PI), face.s));
            mat.scale(1, -1, 1);
            // mulLeft makes mat equal to cam times mat, so the camera projection is applied after
            // the face transform.
            mat.mulLeft(cam);
            GLES20.glUniformMatrix4fv(glMatrix, 1, false, mat.val, 0);
            // The 6 vertices form 3 independent line segments, one per axis.
            GLES20.glDrawArrays(GLES20.GL_LINES, 0, 6);
        }
        GLES20.glDisableVertexAttribArray(glVertex);
        GLES20.glDisableVertexAttribArray(glColor);
        fbo.unBind();
    }

    @Override
    public void dispose() {
        // Setting programId to 0 makes glProcess skip until glInit runs again.
        if (programId > 0) {
            GLES20.glDeleteProgram(programId);
            programId = 0;
        }
    }
}
