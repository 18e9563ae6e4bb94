/*
 * Drives a native 2D particle system whose emitter sits at a screen point, on a landmark of the
 * first face under a head-pose transform, or at the centre of a hand box that matches a gesture
 * code. setParams chooses the EffectPosition strategy and onEvent feeds detection results to it.
 * glProcess handles the startTime delay, the per-frame update and rendering into the FBO, but only
 * while the strategy allows drawing. glInit resets the timing and loads the system from path, and
 * the hand strategy starts and stops the system through the shared isParticleStarted flag.
 */
package com.uc.falcon.graphics.filter;

import com.uc.air.model.AirResult;
import com.uc.falcon.core.FalconContext;
import com.uc.falcon.base.FBO;
import com.uc.falcon.base.math.Matrix4;
import com.uc.falcon.base.math.Quaternion;
import com.uc.falcon.base.model.FaceInfo;
import com.uc.falcon.base.model.FalconEvent;
import com.uc.falcon.cport.ParticleSystem;

public class ParticleFilter extends AFilter {
    public static final int REFERENCE_TYPE_SCREEN = 0;
    public static final int REFERENCE_TYPE_FACE = 1;
    public static final int REFERENCE_TYPE_HAND = 2;

    private boolean isInit = false;
    private String path;
    /**
     * matrix is rebuilt on every face frame; camera holds a projection that is rebuilt only when
     * the view size changes.
     */
    private Matrix4 matrix, camera;
    private int type;
    private ParticleSystem particle;

    private long lastTime = 0;

    private EffectPosition pos;
    private long startTime;
    private long initTime = 0;
    private long passTime = 0;

    private boolean isParticleStarted = false;

    public ParticleFilter(FalconContext context, String path) {
        super(context);
        matrix = new Matrix4();
        camera = new Matrix4();
        this.path = path;
        particle = new ParticleSystem();
    }

    /**
     * In face mode index picks a landmark; in hand mode it is read as gesture*100 plus a slot. px
     * and py are screen fractions in screen mode and an offset in face mode.
     */
    public ParticleFilter setParams(int type, int index, float px, float py, long startTime) {
        this.type = type;
        this.startTime = startTime;
        if (type == REFERENCE_TYPE_FACE) {
            pos = new FaceEffectPosition(index, px, py);
        } else if (type == REFERENCE_TYPE_HAND) {
            pos = new HandEffectPosition(index, px, py);
        } else {
            pos = new EffectPosition(px, py);
        }
        return this;
    }

    @Override
    public int glInit() {
        initTime = 0;
        passTime = 0;
        lastTime = 0;
        isParticleStarted = false;

        particle.initWithFile(path);

        return 0;
    }

    @Override
    public void onEvent(FalconEvent event) {
        if (pos != null) {
            pos.onEvent(event);
        }
    }

    @Override
    public void glProcess(FBO fbo, int width, int height, int textureId) {
        // initTime 0 marks the first frame; lastTime is set equal to it so the first delta is
        // zero.
        if (initTime == 0) {
            initTime = context.getTimer().time();
            lastTime = initTime;
        }
        // The check runs before this frame's delta is added, so startTime 0 starts the system on
        // the first frame.
        if (!isParticleStarted && passTime >= startTime) {
            particle.start();
            isParticleStarted = true;
        }
        long currentTime = context.getTimer().time();
        passTime += currentTime - lastTime;

        if (pos != null && pos.isDraw()) {
            // The update runs only while the strategy draws, so hidden frames do not advance the
            // system even though passTime still grows.
            particle.update((currentTime - lastTime) / 1000.0f);

            pos.calculate(width, height);

            fbo.bind();
            particle.process(width, height);
            fbo.unBind();
        }

        lastTime = currentTime;
    }

    @Override
    public void dispose() {
        // Disposal stops and releases the native system; glInit creates it again.
        particle.stop();
        particle.release();
    }

    private class EffectPosition {

        float px, py;

        EffectPosition(float px, float py) {
            this.px = px;
            this.py = py;
        }

        void onEvent(FalconEvent event) {
        }

        boolean isDraw() {
            return true;
        }

        void calculate(int width, int height) {
            // Truncated to whole pixels: px 0.25 at width 720 gives 180.
            particle.setSourcePosition((int) (px * width), (int) (py * height));
        }
    }

    private class FaceEffectPosition extends EffectPosition {
        private boolean drawFlag = false;
        private int width, height;
        private FaceInfo info;
        private int index;

        FaceEffectPosition(int index, float px, float py) {
            super(px, py);
            this.index = index;
        }

        @Override
        void onEvent(FalconEvent event) {
            super.onEvent(event);

            if (event == null || event.detectResult == null || event.detectResult.faceCount <= 0) {
                drawFlag = false;
            } else {
                info = event.detectResult.faces[0];
                drawFlag = true;
            }
        }

        @Override
        void calculate(int width, int height) {
            if (drawFlag) {
                // Landmarks are stored as x,y pairs, so index 3 reads points[6] and points[7].
                float pointX = info.points[index * 2];
                float pointY = info.points[index * 2 + 1];

                // width and height start at 0, so the first call always builds the projection.
                if (this.width != width || this.height != height) {
                    this.width = width;
                    this.height = height;
                    camera.idt();
                    // The projection uses near plane 1, far plane 8, a 60-degree field of view and
                    // the view aspect ratio.
                    camera.setToProjection(1, 8, 60, width / (float) height);
                }
                Quaternion quat = new Quaternion();
                quat.setEulerAngles(info.yaw, info.pitch, -info.roll);

                matrix.idt();
                matrix.translate(pointX, pointY, 0.0f);
                // With face scale 1 at 720x1280 the scale is 0.2 * 0.5625 = 0.1125.
                float scale = 0.2f * info.scale * width / height;

                matrix.scale(scale, scale, 1);

                // After the landmark translation and scale come the projection, a push of 2.5 back
                // in z, the head-pose rotation and the px, py offset, and the result goes to the
                // native system.
                matrix.mul(camera);
                matrix.translate(0, 0, -2.5f);
                matrix.scale(1f, 1f, 1.f);
                matrix.rotate(new Quaternion().setEulerAnglesRad(-info.r,  (float)(info.q + Math.PI), info.s));
                matrix.translate(px, py, 0);
                particle.setMatrix(matrix.getValues());
                // The source is fixed at the view centre, because the placement comes entirely
                // from the matrix.
                particle.setSourcePosition(width / 2, height / 2);
            }
        }

        @Override
        boolean isDraw() {
            return drawFlag;
        }
    }

    private class HandEffectPosition extends EffectPosition {
        private boolean drawFlag = false;
        private int index;
        private int handType;
        private int handIndex;

        private AirResult.Hand hand;

        HandEffectPosition(int index, float px, float py) {
            super(px, py);
            this.index = index;
            this.handType = index / 100;
            this.handIndex = index % 100;
        }

        @Override
        void onEvent(FalconEvent event) {
            super.onEvent(event);

            if (event == null || event.detectResult == null
                    || event.detectResult.air == null || event.detectResult.air.hand == null) {
                drawFlag = false;
            } else {
                hand = event.detectResult.air.hand;
                // A negative index, or a hand action that differs from the gesture code, hides the
                // effect.
                if (index < 0 || hand.action != handType) {
                    drawFlag = false;
                } else {
                    drawFlag = true;
                }
            }

            // Starting and stopping here happens directly from events, outside the startTime delay
            // in glProcess.
            if (drawFlag) {
                if (!isParticleStarted) {
                    particle.start();
                    isParticleStarted = true;
                }
            } else {
                if (isParticleStarted) {
                    particle.stop();
                    isParticleStarted = false;
                }
            }
        }

        @Override
        void calculate(int width, int height) {
            if (drawFlag) {
                if (hand != null) {
                    // The box centre in pixels: left 0.2 and right 0.6 at width 720 give 288.
                    int x = (int) ((hand.left + hand.right) * width / 2.0F);
                    int y = (int) ((hand.top + hand.bottom) * height / 2.0F);
                    particle.setSourcePosition(x, y);
                }
            }
        }

        @Override
        boolean isDraw() {
            return drawFlag;
        }
    }
}
