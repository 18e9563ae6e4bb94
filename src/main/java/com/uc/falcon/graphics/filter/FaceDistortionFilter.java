/*
 * Warps the upstream image around face landmarks. Each DistortionParam names a landmark plus a
 * zoom or move effect, and glProcess draws a grid through the distortion shader. glInit builds the
 * program with ParamSize set to the parameter count and caches its locations; glProcess calls
 * glInit lazily while programId is 0. On each frame, for up to two faces, glProcess fills flat
 * uniform arrays with normalized centres, radii, strengths, angles and limits. It then draws with
 * the cached FBO texture as input. dispose deletes the program and resets programId, so a later
 * frame rebuilds it.
 */
package com.uc.falcon.graphics.filter;

import android.opengl.GLES20;

import com.uc.falcon.Falcon;
import com.uc.falcon.base.FBO;
import com.uc.falcon.base.math.Matrix4;
import com.uc.falcon.base.model.DetectResult;
import com.uc.falcon.base.model.FaceInfo;
import com.uc.falcon.base.model.FalconEvent;
import com.uc.falcon.core.FalconContext;
import com.uc.falcon.graphics.core.GlHelper;
import com.uc.falcon.graphics.texture.ITexture;
import com.uc.falcon.parser.effect.DistortionParam;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;

/**
 * 基于人脸关键点的网格变形滤镜
 */
public class FaceDistortionFilter extends DistortionFilterBase {
    /**
     * Stays 0 until glInit links a program; while it is 0, glProcess calls glInit again.
     */
    int programId;
    int u_centers_radius, u_scales_angles_mins_maxs;
    int u_types_intensities, u_faceRoll, u_aspectRatio, u_counts;
    int a_position;
    private DetectResult result;
    private ITexture texture;
    final int MAX_FACE_COUNT = 2;                // 一个shader 最多处理2张脸
    final int MAX_POINT_COUNT = 20;                 // 一张脸的控制点总和不能超过20
    /**
     * Face k uses slots k·20 to k·20+19. In this buffer each slot holds centre x, centre y, radius
     * x and radius y.
     */
    FloatBuffer buffer_centers_radius = FloatBuffer.allocate(MAX_FACE_COUNT * MAX_POINT_COUNT * 4);
    /**
     * Per slot: strength, angle in radians, min and max.
     */
    FloatBuffer buffer_scales_angles_mins_maxs = FloatBuffer.allocate(MAX_FACE_COUNT * MAX_POINT_COUNT * 4);
    /**
     * Per slot: distortion type and current intensity.
     */
    FloatBuffer buffer_types_intensities = FloatBuffer.allocate(MAX_FACE_COUNT * MAX_POINT_COUNT * 2);
    IntBuffer buffer_counts = IntBuffer.allocate(MAX_FACE_COUNT);
    FloatBuffer buffer_face_rolls = FloatBuffer.allocate(MAX_FACE_COUNT);
    int inputImageTexture;
    private Matrix4 mat = new Matrix4();
    ArrayList<DistortionParam> faceDistortionParams;
    /**
     * Set on the first processed frame and not reset afterwards, so the sine cycle stays in phase
     * across frames.
     */
    long startLoopTimeMs = 0;              // 一个周期开始时间
    float loopDuration;                    // 循环时间
    float intensity = 1.0f;
    final int FACE_LANDMARK_COUNT = 106;
    final int LEFT_EYE = 104;         // 左眼运动点
    final int RIGHT_EYE = 105;        // 右眼运动点
    final float zoom_scale_unit = 0.04f;        // 放大缩小的基本对位
    final int DISTORTION_TYPE_ZOOM = 1;
    final int DISTORTION_TYPE_MOVE = 2;

    public FaceDistortionFilter(FalconContext context) {
        super(context);
    }

    public FaceDistortionFilter(FalconContext context, ArrayList<DistortionParam> faceDistortionParams, float loopDuration) {
        super(context);
        this.faceDistortionParams = faceDistortionParams;
        this.loopDuration = loopDuration;
    }

    /**
     * 更新控制点参数
     */
    public void updateFaceDistortionParam(ArrayList<DistortionParam> params) {
        this.faceDistortionParams = params;
    }

    @Override
    public int glInit() {
        // With no params, no program is built and 0 is returned. programId stays 0, so glProcess
        // skips drawing.
        if (faceDistortionParams != null && faceDistortionParams.size() > 0) {
            int point_count = faceDistortionParams.size();
            // ParamSize is prepended as a #define ahead of the loaded vertex source.
            String vertexCode = "#define ParamSize " + point_count + "\n" + Falcon.load("assets://glsl/face_distortion2.vert", String.class);
            String fragmentCode = Falcon.load("assets://glsl/face_distortion.frag", String.class);
            programId = GlHelper.createProgram(vertexCode, fragmentCode);
            // A non-positive id counts as failure and returns before any location lookup.
            if (programId <= 0) {
                return -1;
            }
            a_position = GLES20.glGetAttribLocation(programId, "a_position");
            u_centers_radius = GLES20.glGetUniformLocation(programId, "u_centers_radius");
            u_scales_angles_mins_maxs = GLES20.glGetUniformLocation(programId, "u_scales_angles_mins_maxs");
            u_types_intensities = GLES20.glGetUniformLocation(programId, "u_types_intensities");
            u_faceRoll = GLES20.glGetUniformLocation(programId, "u_faceRoll");
            u_aspectRatio = GLES20.glGetUniformLocation(programId, "u_aspectRatio");
            u_counts = GLES20.glGetUniformLocation(programId, "u_counts");
            inputImageTexture = GLES20.glGetUniformLocation(programId, "inputImageTexture1");
        }
        return 0;
    }


    @Override
    public void onEvent(FalconEvent event) {
        result = event.detectResult;
    }


    /**
     * Euclidean distance between the two points.
     */
    public float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public float getIntensity() {
        return intensity;
    }

    /**
     * Maps -1..1 onto 0..width; for example, x 0.5 with width 720 gives 540.
     */
    float gl2pixel(float x, float width) {
        return (1 + x) * width / 2.0f;
    }

    @Override
    public void glProcess(FBO fbo, int width, int height, int textureId) {
        if (result == null || result.faceCount == 0)
            return;
        if (programId == 0) {
            glInit();
        }
        if (programId == 0)
            return;

        if (startLoopTimeMs <= 0)
            startLoopTimeMs = System.currentTimeMillis();
        // The cache texture id is read before fbo.swap() and is bound below as the input texture.
        int cacheTextureId = fbo.getCacheTextureId();
        fbo.swap();
        fbo.bind();
        glMakeGridIfNeeded(width, height, 0, 50, 50);
        GLES20.glUseProgram(programId);
        // Height over width; for example, 1280/720 gives 1.78.
        float aspectRatio = height * 1.0f / width;
        int faceCount = Math.min(result.faceCount, MAX_FACE_COUNT);
        float roll, px, py, dx, dy, offsetx, offsety, type, eyeWidth;
        for (int k = 0; k < faceCount; k++) {
            FaceInfo info = result.faces[k];
            // 粗略计算左右眼中心距离作为眼睛宽度
            eyeWidth = distance(gl2pixel(info.points[LEFT_EYE * 2], width), gl2pixel(info.points[LEFT_EYE * 2 + 1], height),
                    gl2pixel(info.points[RIGHT_EYE * 2], width), gl2pixel(info.points[RIGHT_EYE * 2 + 1], height));
            // A fifth of the eye distance is the unit for radii. For example, radiusX 2 with
            // eyeWidth 100 px gives dx 40 px.
            float eyenz_scale = eyeWidth / 5;
            int point_count = Math.min(MAX_POINT_COUNT, faceDistortionParams.size());
            roll = (float) (info.roll / 180.0f * Math.PI);
            buffer_face_rolls.put(k, roll);
            buffer_counts.put(k, point_count);
            // Writes go straight into the backing arrays. Absolute puts leave each buffer's
            // position at 0, so glUniform reads from the start.
            float centers_radius[] = buffer_centers_radius.array();
            float scales_angles_mins_maxs[] = buffer_scales_angles_mins_maxs.array();
            float types_intensities[] = buffer_types_intensities.array();
            int idx;
            for (int i = 0; i < point_count; i++) {
                DistortionParam param = faceDistortionParams.get(i);
                px = gl2pixel(info.points[param.pointIndex * 2], width);
                py = gl2pixel(info.points[param.pointIndex * 2 + 1], height);
                dx = param.radiusX * eyenz_scale;
                dy = param.radiusY * eyenz_scale;
                // The offset, in radius units, is rotated by -roll, and its y term is scaled by
                // aspectRatio.
                offsetx = (float) (param.offsetX * dx * Math.cos(-roll) - param.offsetY * dy * aspectRatio * Math.sin(-roll));
                offsety = (float) (param.offsetX * dx * Math.sin(-roll) + param.offsetY * dy * aspectRatio * Math.cos(-roll));
                type = 0;
                // Zoom strength comes in steps of 0.04, so strength 2 gives 0.08. Move strength is
                // a tenth of the eye width over the frame width: eyeWidth 100, width 720 and
                // strength 1 give 0.0139.
                if (param.type == DISTORTION_TYPE_ZOOM) {
                    type = zoom_scale_unit * param.strength;
                } else if (param.type == DISTORTION_TYPE_MOVE) {
                    type = eyeWidth / 10 * param.strength / width;
                }
                idx = k * MAX_POINT_COUNT + i;
                // Centres are normalized per axis to 0..1, but both radii are divided by width.
                centers_radius[idx * 4] = (px + offsetx) / width;
                centers_radius[idx * 4 + 1] = (py + offsety) / height;
                centers_radius[idx * 4 + 2] = dx / width;
                centers_radius[idx * 4 + 3] = dy / width;
                scales_angles_mins_maxs[idx * 4] = type;
                // The param angle is converted to radians and the face roll is subtracted.
                scales_angles_mins_maxs[idx * 4 + 1] = (float) (param.angle / 180.0f * Math.PI) - roll;
                scales_angles_mins_maxs[idx * 4 + 2] = param.min;
                scales_angles_mins_maxs[idx * 4 + 3] = param.max;
                types_intensities[idx * 2] = param.type;
                // With no loop, the intensity is constant. With a loop, it is sin(π·phase), where
                // phase is the fractional part of elapsed/loopDuration, so it rises 0→1→0 each
                // period. For example, loopDuration 2 s and 3 s elapsed give phase 0.5 and
                // intensity 1.
                if (loopDuration <= 0)
                    types_intensities[idx * 2 + 1] = getIntensity();
                else {
                    float duration = (System.currentTimeMillis() - startLoopTimeMs) / 1000.0f;
                    float times = duration / loopDuration;
                    times = times - (float) Math.floor(times);
                    types_intensities[idx * 2 + 1] = (float) Math.sin(times * Math.PI);
                }
            }
        }

        // Unused face entries get roll 0 and count 0.
        for (int k = faceCount; k < MAX_FACE_COUNT; k++) {
            buffer_face_rolls.put(k, 0.0f);
            buffer_counts.put(k, 0);
        }
        // The element count covers only the used faces' blocks: one face uploads 20 vectors, two
        // faces upload 40.
        faceCount = faceCount * MAX_POINT_COUNT;
        GLES20.glUniform4fv(u_centers_radius, faceCount, this.buffer_centers_radius);
        GLES20.glUniform4fv(u_scales_angles_mins_maxs, faceCount, this.buffer_scales_angles_mins_maxs);
        GLES20.glUniform2fv(u_types_intensities, faceCount, this.buffer_types_intensities);
        GLES20.glUniform1fv(u_faceRoll, MAX_FACE_COUNT, this.buffer_face_rolls);
        GLES20.glUniform1iv(u_counts, MAX_FACE_COUNT, this.buffer_counts);
        //上游纹理
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // The input texture goes on unit 0, which matches the sampler value set next.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, cacheTextureId);
        GLES20.glUniform1i(inputImageTexture, 0);
        GLES20.glUniform1f(u_aspectRatio, aspectRatio);
        GLES20.glEnableVertexAttribArray(a_position);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vbo);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, ibo);
        GLES20.glVertexAttribPointer(a_position, 2, GLES20.GL_FLOAT, false, 0, 0);
        // Draws the grid as one triangle strip with 16-bit indices.
        GLES20.glDrawElements(GLES20.GL_TRIANGLE_STRIP, mIndexs.length, GLES20.GL_UNSIGNED_SHORT, 0);
        GLES20.glDisableVertexAttribArray(a_position);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
        fbo.unBind();
    }

    @Override
    public void dispose() {
        super.dispose();
        // programId is reset to 0 after deletion so that glProcess rebuilds the program on its
        // next call.
        if (programId != 0) {
            GLES20.glDeleteProgram(programId);
            programId = 0;
        }
    }
}
