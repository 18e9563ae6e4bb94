/*
 * Renders an animated 3D model attached to detected faces, either every face or one tracked face.
 * glInit loads the mesh and texture through Animation3D and compiles the cull-face program. The
 * first glProcess after that uploads the animation to GL, and later frames project it with a
 * perspective camera that is rebuilt whenever the frame size changes. onEvent only stores the
 * latest detection result. glProcess reads each face's pose, eye blink and mouth openness from
 * that result to place the model and set its blend weights.
 */
package com.uc.falcon.graphics.filter;

import android.opengl.GLES20;

import com.uc.falcon.core.FalconContext;
import com.uc.falcon.base.FBO;
import com.uc.falcon.base.math.Matrix4;
import com.uc.falcon.base.math.Quaternion;
import com.uc.falcon.base.math.Vector3;
import com.uc.falcon.base.model.DetectResult;
import com.uc.falcon.base.model.FaceInfo;
import com.uc.falcon.base.model.FalconEvent;
import com.uc.falcon.cport.Animation3D;
import com.uc.falcon.graphics.core.GlHelper;
import com.uc.falcon.graphics.core.MeshBuffers;
import com.uc.falcon.graphics.program.ShaderProgram;

public class Anim3dFilter extends AFilter {

    private int width, height;
    private ShaderProgram cullProgram;
    /**
     * mat holds the per-face transform including the camera; cam holds the projection times the
     * look-at view and is cached across frames of the same size.
     */
    private Matrix4 mat = new Matrix4(), cam = new Matrix4();
    private String path, texPath;
    private float scale = 1.f;
    private Animation3D anim3d;
    private DetectResult result;
    private MeshBuffers cullData;

    private final Object LoadLock = new Object();
    private boolean loadSuccess = false, isDispose = false, isSingle = false;
    /**
     * Id of the face drawn on the previous frame in single mode; -1 before any face has been
     * drawn.
     */
    private int lastFaceId = -1;
    /**
     * Timer value at the first drawn frame; 0 means no frame has been drawn yet, and animation
     * time is measured from it.
     */
    private long startTime = 0;
    private boolean isUpload = false;

    public Anim3dFilter(FalconContext context, String res) {
        super(context);
        cullProgram = context.getProgramManager().getProgram("cullface");
        setMeshFile(res);
        anim3d = new Animation3D();
    }

    public Anim3dFilter setScale(float s) {
        this.scale = s;
        return this;
    }

    public Anim3dFilter setMeshFile(String path) {
        this.path = path;
        return this;
    }

    public Anim3dFilter setTexFile(String path) {
        this.texPath = path;
        return this;
    }

    public Anim3dFilter setSingleFlag(boolean flag) {
        this.isSingle = flag;
        return this;
    }

    @Override
    public int glInit() {
        anim3d.load(path, texPath);
        cullData = context.getProgramManager().createCullFaceMesh(context);
        loadSuccess = true;

        cullProgram.compile();

        GlHelper.checkGlError();
        return 0;
    }

    private void drawEffect(FBO fBO, int width, int height, FaceInfo face) {
        mat.idt();
        // The face position is used with z negated because the camera looks down -z. The rotation
        // comes from the face's r, q and s angles, with q turned by π. The scale flips y and z,
        // and mulLeft applies the camera last, giving cam × model.
        mat.translate(face.tx, face.ty, -face.tz);
        mat.rotate(new Quaternion().setEulerAnglesRad(-face.r, (float) (face.q + Math.PI), face.s));
        mat.scale(scale, -scale, -scale);
        mat.mulLeft(cam);

        fBO.bind();
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        // The depth buffer is cleared for each face, so each model is depth-tested only against
        // itself and a later face's model draws over an earlier one.
        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT);

        GLES20.glDepthFunc(GLES20.GL_LESS);
        GLES20.glCullFace(GLES20.GL_BACK);
        // Clockwise triangles count as front faces, and back faces are culled.
        GLES20.glFrontFace(GLES20.GL_CW);

        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        // Starting the clock on the first drawn frame makes the animation begin at time 0 when a
        // face first appears, not when the filter is built.
        if(startTime <= 0)
            startTime = context.getTimer().time();

        // Blink ranges are inverted before use: a range of 0.2 gives an eye weight of 0.8. The
        // mouth range is passed as it is.
        anim3d.setWeight("lefteye", 1 - face.leftEyeBlinkRange);
        anim3d.setWeight("righteye", 1 - face.rightEyeBlinkRange);
        anim3d.setWeight("mouse", face.mouseOpenRange);
        anim3d.setMatrix(mat.val);
        anim3d.process(context.getTimer().time() - startTime);

        GLES20.glDisable(GLES20.GL_BLEND);
        fBO.unBind();
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
    }

    @Override
    public void onEvent(FalconEvent evt) {
        this.result = evt.detectResult;
    }

    @Override
    public void glProcess(FBO fBO, int width, int height, int texture) {
        // Upload happens on the GL thread at the first frame after glInit has set loadSuccess. It
        // is skipped once isUpload is true.
        if(!isUpload && loadSuccess) {
            anim3d.glInit();
            isUpload = true;
        }
        if (result != null && result.faceCount > 0 && isUpload) {
            GlHelper.checkGlError();

            if(this.width != width || this.height != height) {
                this.width = width;
                this.height = height;

                // Field of view is 2·atan(0.5) converted to degrees, about 53.13°, with near 1 and
                // far 500. For example, a 720×1280 frame gives an aspect of 0.5625.
                cam.setToProjection(1, 500, (float)(2 * Math.atan(0.5) * 180 / Math.PI), width / (float) height);
                Matrix4 look = new Matrix4();
                // The view has the eye at the origin looking toward -z with y up.
                look.setToLookAt(new Vector3(0, 0, 0), new Vector3(0, 0, -1), new Vector3(0, 1, 0));
                cam.mul(look);
            }

            if (isSingle) {
                // keep following the previously drawn face while it is still roughly frontal
                FaceInfo face = result.faces[(int)(Math.random() * result.faceCount)];
                // If the last tracked id is absent, or its |yaw| is 30 or more, the randomly
                // picked face above is kept and becomes the new tracked face.
                for (FaceInfo info : result.faces) {
                    if (info.id == lastFaceId && Math.abs(info.yaw) < 30) {
                        face = info;
                        break;
                    }
                }
                lastFaceId = face.id;
                drawEffect(fBO, width, height, face);
            } else {
                // Each face gets its own drawEffect call, with depth cleared for each one.
                for (FaceInfo face : result.faces) {
                    drawEffect(fBO, width, height, face);
                }
            }

            GlHelper.checkGlError();
        }
    }

    @Override
    public void dispose() {
        // Frees the animation's GL and native resources; the next glInit loads it again.
        synchronized (LoadLock) {
            isDispose = true;
            isUpload = false;
            anim3d.dispose();
            anim3d.release();
        }
    }
}
