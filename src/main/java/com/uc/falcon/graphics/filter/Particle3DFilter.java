/*
 * Drives a native 3D particle system whose emitter is anchored to a fixed screen point, to the
 * first detected face, or to a hand box that matches a gesture code. setParams chooses an
 * EffectPosition strategy and onEvent feeds detection results to it. glProcess advances time,
 * starts the system once startTime has passed and, when the strategy allows drawing, updates,
 * positions and renders the particles into the FBO. glInit resets the timing and creates the
 * system from path and material, so setMaterial must come before glInit. isParticleStarted is
 * shared between glProcess and the hand strategy, which starts and stops the system as the gesture
 * appears and disappears.
 */
package com.uc.falcon.graphics.filter;

import com.uc.air.model.AirResult;
import com.uc.falcon.core.FalconContext;
import com.uc.falcon.base.FBO;
import com.uc.falcon.base.math.Matrix4;
import com.uc.falcon.base.math.Quaternion;
import com.uc.falcon.base.math.Vector3;
import com.uc.falcon.base.model.FaceInfo;
import com.uc.falcon.base.model.FalconEvent;
import com.uc.falcon.cport.ParticleSystem3D;

public class Particle3DFilter extends AFilter {
    /**
     * Any type other than FACE or HAND falls back to the screen-anchored position.
     */
    public static final int REFERENCE_TYPE_SCREEN = 0;
    public static final int REFERENCE_TYPE_FACE = 1;
    public static final int REFERENCE_TYPE_HAND = 2;

    /**
     * Only hand positioning reads these values: CHANGE_CAMERA moves the view, CHANGE_POSITION
     * moves the emitter, and NONE changes neither.
     */
    public static final int CONTROL_TYPE_NONE = 0;
    public static final int CONTROL_TYPE_CHANGE_CAMERA = 1;
    public static final int CONTROL_TYPE_CHANGE_POSITION = 2;

    private boolean isInit = false;
    private String path;
    private Matrix4 mat;
    private int type;
    private ParticleSystem3D particle;

    private long lastTime = 0;

    private EffectPosition pos;
    /**
     * Delay, in timer units measured from the first glProcess, before the system is started.
     */
    private long startTime;
    /**
     * A value of 0 marks that the first frame has not been timed yet.
     */
    private long initTime = 0;
    private long passTime = 0;

    private boolean isParticleStarted = false;
    private int controlType;
    private String material;

    public Particle3DFilter(FalconContext context, String path) {
        super(context);
        mat = new Matrix4();
        this.path = path;
        particle = new ParticleSystem3D();
    }

    public void setMaterial(String material) {
        this.material = material;
    }

    /**
     * In face mode px, py and pz are an offset in face space; in screen mode px and py are
     * fractions of the view size. In hand mode index is read as gesture*100 plus a slot.
     */
    public Particle3DFilter setParams(int type, int index, int controlType, float px, float py, float pz, long startTime) {
        this.type = type;
        this.startTime = startTime;
        this.controlType = controlType;
        if (type == REFERENCE_TYPE_FACE) {
            pos = new FaceEffectPosition(index, px, py, pz);
        } else if (type == REFERENCE_TYPE_HAND) {
            pos = new HandEffectPosition(index, px, py, pz);
        } else {
            pos = new EffectPosition(px, py, pz);
        }
        return this;
    }

    @Override
    public int glInit() {
        // Resetting these values makes the next glProcess take a fresh first timestamp and restart
        // the startTime delay.
        initTime = 0;
        passTime = 0;
        lastTime = 0;
        isParticleStarted = false;

        particle.create(path, material);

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
        if (initTime == 0) {
            initTime = context.getTimer().time();
            // Setting lastTime equal to initTime makes the first frame's delta zero.
            lastTime = initTime;
        }
        // The check runs before this frame's delta is added, so startTime 0 starts the system on
        // the first frame, and a later start lands on the frame after the running sum reaches
        // startTime.
        if (!isParticleStarted && passTime >= startTime) {
            particle.setViewSize(width, height);
            particle.startSystem();
            isParticleStarted = true;
        }
        long currentTime = context.getTimer().time();
        // passTime keeps growing even while the position strategy hides the effect.
        passTime += currentTime - lastTime;

        if (pos != null && pos.isDraw()) {
            // The delta is divided by 1000, so 33 units become a 0.033 step; hidden frames skip
            // this call, so the system does not advance while hidden.
            particle.update((currentTime - lastTime) / 1000.0f);

            pos.calculate(width, height);

            fbo.bind();
            particle.process();
            fbo.unBind();
        }

        // lastTime is updated whether or not anything was drawn, so each delta covers only one
        // frame.
        lastTime = currentTime;
    }

    @Override
    public void dispose() {
        particle.dispose();
    }

    private class EffectPosition {

        float px, py, pz;

        EffectPosition(float px, float py, float pz) {
            this.px = px;
            this.py = py;
            this.pz = pz;
        }

        void onEvent(FalconEvent event) {
        }

        boolean isDraw() {
            return true;
        }

        void calculate(int width, int height) {
            // Fractions become pixels before unprojection: px 0.5 at width 720 gives x 360, at
            // depth 0.95.
            float[] p = particle.cameraUnProject(px * width,py * height, 0.95f);
            particle.setPosition(p[0], p[1], p[2]);
        }
    }

    private class FaceEffectPosition extends EffectPosition {
        private boolean drawFlag = false;
        private boolean matInit = false;
        private int width, height;
        private FaceInfo info;
        private int index;

        FaceEffectPosition(int index, float px, float py, float pz) {
            super(px, py, pz);
            this.index = index;
        }

        @Override
        void onEvent(FalconEvent event) {
            super.onEvent(event);

            // With no faces the effect is hidden; otherwise faces[0] is used.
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
                mat.idt();
                // The face transform is a translation with z negated, then a rotation built in
                // radians from -r, q plus pi and s, then a flip of y.
                mat.translate(info.tx, info.ty, -info.tz);
                Quaternion q = new Quaternion();
                mat.rotate(q.setEulerAnglesRad(-info.r,  (float)(info.q + Math.PI), info.s));
                mat.scale(1, -1,1);
                // Transforming the offset by the face matrix places it in face space; y is negated
                // again when the position is passed on.
                Vector3 vec3 = new Vector3(px, py, pz);
                vec3.mul(mat);
                particle.setPosition(vec3.x, -vec3.y, vec3.z);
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

        HandEffectPosition(int index, float px, float py, float pz) {
            super(px, py, pz);
            this.index = index;
            // index 305 splits into gesture 3 and slot 5.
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

            // The system is started and stopped here, directly from events, independent of the
            // startTime delay in glProcess.
            if (drawFlag) {
                if (!isParticleStarted) {
                    particle.startSystem();
                    isParticleStarted = true;
                }
            } else {
                if (isParticleStarted) {
                    particle.stopSystem();
                    isParticleStarted = false;
                }
            }
        }

        @Override
        void calculate(int width, int height) {
            if (drawFlag) {
                if (hand != null) {
                    if (controlType == CONTROL_TYPE_CHANGE_CAMERA) {
                        // The area of the hand box in the detector's units; for example, a 0.5 by
                        // 0.5 box gives 0.25.
                        float handSize = (hand.right - hand.left)*(hand.bottom - hand.top);
                        // The box centre in pixels: left 0.2 and right 0.6 at width 720 give 288.
                        int x = (int) ((hand.left + hand.right) * width / 2.0F);
                        int y = (int) ((hand.top + hand.bottom) * height / 2.0F);
                        // Depth is sqrt(1 - sqrt(area)): an area of 0.25 gives sqrt(0.5), about
                        // 0.707, so a larger hand gives a smaller depth value.
                        float[] p = particle.cameraUnProject(x, y, (float) (Math.pow(1 - Math.sqrt(handSize), 0.5)));
                        // The camera is placed at the negated unprojected point and looks toward
                        // (-x, -y, -1) with +y as up.
                        particle.setCameraPosition(-p[0]/1.0f, -p[1]/1.0f, -p[2]/1.0f);
                        particle.setLookAt(-p[0], -p[1], -1, 0.0f, 1.0f, 0.0f);
                    } else if (controlType == CONTROL_TYPE_CHANGE_POSITION) {
                        float handSize = (hand.right - hand.left) * (hand.bottom - hand.top);
                        int x = (int) ((hand.left + hand.right) * width / 2.0F);
                        int y = (int) ((hand.top + hand.bottom) * height / 2.0F);
                        float[] p = particle.cameraUnProject(x, y, (float) (Math.pow(1 - Math.sqrt(handSize), 0.5)) );
                        particle.setPosition(p[0], p[1], p[2]);
                    }

                }
            }
        }

        @Override
        boolean isDraw() {
            return drawFlag;
        }
    }
}
