/*
 * Warps the input frame with a shader driven by face landmarks. glInit compiles the faceMagic
 * program and builds a 64×64 grid of quads in the 0–1 range. onEvent keeps the latest detection
 * result. glProcess then packs one slot of key points, mode, radius and intensity for every effect
 * item of every face, uploads them as uniform arrays and draws the grid into the swapped FBO.
 * glInit must run before the first glProcess, because the first frame that gets past the face
 * check copies the grid built there into GPU buffers, which dispose later deletes.
 */
package com.uc.falcon.graphics.filter;

import android.opengl.GLES20;

import com.uc.falcon.Falcon;
import com.uc.falcon.core.FalconContext;
import com.uc.falcon.base.FBO;
import com.uc.falcon.base.math.Matrix4;
import com.uc.falcon.base.model.DetectResult;
import com.uc.falcon.base.model.FaceInfo;
import com.uc.falcon.base.model.FalconEvent;
import com.uc.falcon.graphics.core.GlHelper;
import com.uc.falcon.graphics.texture.ITexture;
import com.uc.falcon.parser.effect.EffectItem;
import com.uc.falcon.parser.effect.MorphParams;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

public class FaceMagicFilter extends AFilter {


    /**
     * Effect items applied to every face; each gives one uniform slot per face, and its path
     * decides how that slot's key points and mode are filled.
     */
    ArrayList<EffectItem> faceMagicParams;

    private MorphParams morphBean;

    /**
     * Starts with an empty item list, so paramCount and the steps uniform stay 0 until items are
     * supplied.
     */
    public FaceMagicFilter(FalconContext context) {
        super(context);
        this.faceMagicParams = new ArrayList<>();
    }

    /**
     * Kept for the morph element; it adds no warp items of its own.
     */
    public FaceMagicFilter setMorphBean(MorphParams morphBean) {
        this.morphBean = morphBean;
        return this;
    }

    /**
     * Keeps a reference to the caller's list, so later changes to that list show up in the next
     * processed frame.
     */
    public FaceMagicFilter(FalconContext context, String path, ArrayList<EffectItem>  faceMagicParams) {
        super(context);
        this.faceMagicParams = faceMagicParams;
    }

    int programId;
    int vPosition;
    private ITexture texture;

    /**
     * Uniform locations looked up once in glInit; a location of -1 (uniform absent from the linked
     * program) turns the matching glUniform call into a no-op.
     */
    int mode;
    int keyPoints;
    int radius;
    int intensity;
    int imageSize;
    int unitLen;
    int progress;
    int inputImageTexture;
    int steps;



    /**
     * Grows by 0.1 on each processed frame and is reset to 0 once it passes 1.0.
     */
    float progressChange = 0.0f;
    /**
     * Cells per side of the grid: 64 gives 4096 cells, 16384 vertices and 24576 indices. Indices
     * are drawn as 16-bit unsigned values, so 4·division² must stay at or below 65536, which
     * allows a division of at most 128.
     */
    int division = 64;
    /**
     * Set on each processed frame to 300 times the distance between landmarks 73 and 76 of the
     * first face, in the detector's point units.
     */
    float unitLenValue = 0.0f;
    private Matrix4 mat = new Matrix4();


    @Override
    public int glInit() {
        // Every location below belongs to this program id, so they must be looked up again
        // whenever the program is recreated.
        programId = GlHelper.createProgram(Falcon.load("assets://glsl/faceMagic.vert", String.class), Falcon.load("assets://glsl/faceMagic.frag", String.class));
        vPosition = GLES20.glGetAttribLocation(programId, "vPosition");
        mode = GLES20.glGetUniformLocation(programId, "mode");
        keyPoints = GLES20.glGetUniformLocation(programId, "keyPoints");
        radius = GLES20.glGetUniformLocation(programId, "radius");
        intensity = GLES20.glGetUniformLocation(programId, "intensity");
        imageSize = GLES20.glGetUniformLocation(programId, "imageSize");
        unitLen = GLES20.glGetUniformLocation(programId, "unitLen");
        progress = GLES20.glGetUniformLocation(programId, "progress");
        inputImageTexture = GLES20.glGetUniformLocation(programId, "inputImageTexture");
        steps = GLES20.glGetUniformLocation(programId, "steps");

        //init buffer
        vertexFloatBuffer = createPositiontBuffer();
        drawListBuffer = createIndicsBuffer();
        // Clearing the flag makes the next glProcess copy these new CPU buffers into freshly
        // generated GPU buffers.
        isInitVertex=false;

        return 0;
    }

    private DetectResult result;

    FaceInfo[] faceInfo;

    @Override
    public void onEvent(FalconEvent event) {

        // The result is replaced on every event, even one with no faces, which is what lets
        // glProcess skip faceless frames; faceInfo only changes when faces are present, so it can
        // still hold an older array.
        result = event.detectResult;
        if (event.detectResult != null && event.detectResult.faceCount > 0) {
            faceInfo = event.detectResult.faces;
        }
    }


    //创建顶点坐标
    FloatBuffer vertexFloatBuffer;
    float[] vertices;

    /**
     * Gives every cell its own four corners instead of sharing them with neighbours: with step
     * 1/64 = 0.015625, cell (row i, column j) emits (x,y), (x+step,y), (x,y+step),
     * (x+step,y+step). For i=0, j=1 that is (0.015625,0), (0.03125,0), (0.015625,0.015625),
     * (0.03125,0.015625).
     */
    public FloatBuffer createPositiontBuffer() {
        vertices = new float[division * division * 4 * 2];
        int num = 0;
        for (int i = 0; i < division; i++) {
            for (int j = 0; j < division; j++) {
                float add_x = 1f / division;
                float add_y = 1f / division;

                vertices[num] = j * add_x;
                vertices[num + 1] = i * add_y;
                vertices[num + 2] = vertices[num] + add_x;
                vertices[num + 3] = vertices[num + 1];
                vertices[num + 4] = vertices[num];
                vertices[num + 5] = vertices[num + 1] + add_y;
                vertices[num + 6] = vertices[num] + add_x;
                vertices[num + 7] = vertices[num + 1] + add_y;
                num += 8;
            }
        }

        return genFloatBuffer(vertices);
    }

    //创建顶点索引
    short[] indices;

    private ShortBuffer drawListBuffer;

    /**
     * Emits two triangles per cell, corners (0,1,2) and (1,3,2) counted from the cell's first
     * vertex 4·(i·division+j), the same cell order createPositiontBuffer uses; for i=1, j=2 the
     * base is 264, giving 264,265,266,265,267,266.
     */
    public ShortBuffer createIndicsBuffer() {
        indices = new short[division * division * 6];
        int index = 0;
        for (int i = 0; i < division; i++) {
            for (int j = 0; j < division; j++) {
                indices[index] = (short) (4 * j + i * division * 4);
                indices[index + 1] = (short) (indices[index] + 1);
                indices[index + 2] = (short) (indices[index] + 2);
                indices[index + 3] = (short) (indices[index] + 1);
                indices[index + 4] = (short) (indices[index] + 3);
                indices[index + 5] = (short) (indices[index] + 2);
                index += 6;
            }
        }
        return genShortBuffer(indices);
    }

    //创建纹理坐标
    public static FloatBuffer createTextureOneBuffer() {

        float[] textures = {
                0.0f, 0.0f,
                1.0f, 0.0f,
                0.0f, 1.0f,
                1.0f, 1.0f
        };


        return genFloatBuffer(textures);
    }


    //创建纹理坐标
    public static FloatBuffer createTextureTwoBuffer() {
        float[] textures = {
                0.0f, 0.0f,
                1.0f, 0.0f,
                0.0f, 1.0f,
                1.0f, 1.0f
        };
        return genFloatBuffer(textures);
    }


    /**
     * Copies into a direct, native-order buffer of 4 bytes per float and rewinds it, since GL
     * calls given a Java buffer start reading at its current position.
     */
    public static FloatBuffer genFloatBuffer(float[] positiont) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(positiont.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(positiont);
        buffer.position(0);
        return buffer;
    }

    /**
     * Same as genFloatBuffer for 16-bit values, 2 bytes each.
     */
    public static ShortBuffer genShortBuffer(short[] indices) {
        ShortBuffer drawListBuffer = ByteBuffer.allocateDirect(indices.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        drawListBuffer.put(indices);
        drawListBuffer.position(0);
        return drawListBuffer;
    }

    float[] testTarget;

    int[] buffers;
    int vbo;
    int ibo;
    /**
     * False until vbo and ibo hold the grid; glInit sets it back to false.
     */
    private boolean isInitVertex=false;


    @Override
    public void glProcess(FBO fbo, int width, int height, int textureId) {
        // Without a face the FBO is neither swapped nor drawn.
        if (result == null || result.faceCount<=0) return;
        // Points are stored as x,y pairs, so landmark n sits at indices 2n and 2n+1.
        testTarget = result.faces[0].points;
        float leftEyeX = testTarget[73 * 2];
        float leftEyeY = testTarget[73 * 2 + 1];
        float rightEyeX = testTarget[76 * 2];
        float rightEyeY = testTarget[76 * 2 + 1];
        unitLenValue = (float) (Math.sqrt(Math.abs((leftEyeX - rightEyeX) * (leftEyeX - rightEyeX) + (leftEyeY - rightEyeY) * (leftEyeY - rightEyeY))) * 300.0);
        GLES20.glUseProgram(programId);

            // Runs on the GL thread after glInit; capacity·4 and capacity·2 are the byte sizes,
            // 131072 for vertices and 49152 for indices.
            if (!isInitVertex){
                isInitVertex = true;
                //vertex开始
                buffers = new int[2];
                GLES20.glGenBuffers(2, buffers, 0);
                vbo = buffers[0];
                ibo = buffers[1];
                vertexFloatBuffer.position(0);
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vbo);
                GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vertexFloatBuffer.capacity() * 4, vertexFloatBuffer, GLES20.GL_STATIC_DRAW);
                GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, ibo);
                GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, drawListBuffer.capacity() * 2, drawListBuffer, GLES20.GL_STATIC_DRAW);
            }


        //指定激活的纹理单位是纹理单元1
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        // Bind the texture to this unit.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // Tell the texture uniform sampler to use this texture in the shader by binding to texture unit 1.
        GLES20.glUniform1i(inputImageTexture, 1);



        float[] size = new float[]{width, height};


        GLES20.glUniform2f(imageSize, size[0], size[1]);

        // A count of 4 or more is lowered to 2 on the stored result object itself, and paramCount
        // below uses the lowered count.
        if (result.faceCount > 3) {
            result.faceCount = 2;
        }

        // One slot per item per face: with 3 items and 2 faces there are 6 slots, and item 0 of
        // face 1 lands in slot 3.
        int paramCount = faceMagicParams.size() * result.faceCount;

        float[] radiusParam = new float[paramCount];
        float[] intensityParam = new float[paramCount];


        // Four floats per slot; a slot whose path matches neither branch keeps zero key points and
        // mode 0.
        float[] keyPointsParam = new float[paramCount * 4];
        int[] modeParams = new int[paramCount];


        for (int i = 0; i < result.faceCount; i++) {
            // Reads the points kept by onEvent rather than result.faces.
            testTarget = faceInfo[i].points;
            int index = i * faceMagicParams.size();
            for (int j = 0; j < faceMagicParams.size(); j++) {
                if ("bloatWrinkle".equals(faceMagicParams.get(j).path)) {
                    modeParams[index] = 3;
                    int pointCount = faceMagicParams.get(j).pointCount;
                    if (pointCount < testTarget.length / 2) {
                        // Maps a coordinate from -1..1 to 0..1, so -0.5 becomes 0.25; the one
                        // point fills both halves of the vec4, and an out-of-range pointCount
                        // leaves the slot zero while mode is still 3.
                        keyPointsParam[index * 4] = (testTarget[pointCount * 2] + 1f) / 2.0f;
                        keyPointsParam[index * 4 + 1] = (testTarget[pointCount * 2 + 1] + 1f) / 2.0f;
                        keyPointsParam[index * 4 + 2] = (testTarget[pointCount * 2] + 1f) / 2.0f;
                        keyPointsParam[index * 4 + 3] = (testTarget[pointCount * 2 + 1] + 1f) / 2.0f;
                    }
                }else if ("forward".equals(faceMagicParams.get(j).path)) {
                    int frameIndex = faceMagicParams.get(j).frameIndex;
                    int pointIndex = faceMagicParams.get(j).pointIndex;
                    modeParams[index] = 0;

                    // Both indices must name existing landmarks, otherwise the key points stay
                    // zero.
                    if (frameIndex < testTarget.length / 2 && pointIndex < testTarget.length / 2) {
                        keyPointsParam[index * 4] = (testTarget[frameIndex * 2] + 1f) / 2.0f;
                        keyPointsParam[index * 4 + 1] = (testTarget[frameIndex* 2 + 1] + 1f) / 2.0f;
                        keyPointsParam[index * 4 + 2] = (testTarget[pointIndex * 2 ] + 1f) / 2.0f;
                        keyPointsParam[index * 4 + 3] = (testTarget[pointIndex * 2 + 1] + 1f) / 2.0f;
                    }
                }


                // offsetX and offsetY are sent as radius and intensity whatever the path.
                radiusParam[index] = faceMagicParams.get(j).offsetX;
                intensityParam[index] = faceMagicParams.get(j).offsetY;

                index++;

            }
        }



        // Each array is sent with paramCount elements, and steps receives that slot count.
        GLES20.glUniform4fv(keyPoints, paramCount, keyPointsParam, 0);
        GLES20.glUniform1iv(mode, paramCount, modeParams, 0);
        GLES20.glUniform1fv(intensity, paramCount, FloatBuffer.wrap(intensityParam));
        GLES20.glUniform1fv(radius, paramCount, FloatBuffer.wrap(radiusParam));
        GLES20.glUniform1i(steps, paramCount);

        GLES20.glUniform1f(unitLen, unitLenValue);

        if (progressChange > 1.0f) {
            progressChange = 0.0f;
        }
        progressChange += 0.1f;

        GLES20.glUniform1f(progress, 1.f);


        // Swap comes before bind, so the bind, clear and draw below act on the FBO as it stands
        // after the swap.
        fbo.swap();
        fbo.bind();

        GLES20.glClearColor(0, 1, 0, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // With these bound, the attribute pointer offset 0 and the draw's index offset 0 refer to
        // GPU buffers, not Java memory.
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, ibo);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vbo);

        //为顶点属性赋值
        GLES20.glEnableVertexAttribArray(vPosition);
        GLES20.glVertexAttribPointer(vPosition, 2, GLES20.GL_FLOAT, false, 0, 0);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indices.length, GLES20.GL_UNSIGNED_SHORT, 0);

        //禁止顶点数组的句柄
        GLES20.glDisableVertexAttribArray(vPosition);

        // Unbinding matters for later draws that pass Java buffers, such as FaceMaskFilter's,
        // because while a buffer is bound GL treats those pointers as offsets into it.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);

        fbo.unBind();


    }

    @Override
    public void dispose() {
        // buffers are only created on the first processed frame with a face
        if (buffers != null) {
            GLES20.glDeleteBuffers(2, IntBuffer.wrap(buffers));
        }
    }


}
