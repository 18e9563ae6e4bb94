/*
 * Draws one 2D texture over the whole output viewport with OpenGL ES 2.0 and identity matrices,
 * using a single ShaderProgram. Call init on the GL thread, then setTextureId, then draw each
 * frame; draw does nothing while the id is -1. No clear pass runs, so the drawn quad is the only
 * thing written to the viewport.
 */
package com.garbeto.media.nier.render;

import com.garbeto.media.opengl.GlGeometry;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * 纹理绘制者
 */
public class TextureDrawer {
    // 输出尺寸
    private int outputWidth;
    /**
     * The output size is fixed at construction, and every draw's viewport uses it.
     */
    private int outputHeight;
    // 顶点buffer
    private static final FloatBuffer vertexBuffer = GlGeometry.createVertexBuffer();
    // 纹理buffer
    private static final FloatBuffer textureCoordBuffer = createTextureCoordBuffer();
    // xy单位矩阵
    private static final float[] posMatrix = GlGeometry.createIdentityMatrix();
    // uv单位矩阵
    private static final float[] texMatrix = GlGeometry.createIdentityMatrix();

    // 着色器程序
    private ShaderProgram program = new ShaderProgram();
    // 绘制相关的
    private DrawParams drawParams = new DrawParams();
    // 是否初始化
    private boolean initialized;
    // 绘制纹理id
    private int textureId = -1;

    /**
     * 构造器
     * @param outputWidth 输出宽度
     * @param outputHeight 输出高度
     */
    public TextureDrawer(int outputWidth, int outputHeight) {
        this.outputWidth = outputWidth;
        this.outputHeight = outputHeight;
    }

    /**
     * 获取纹理buffer
     * @return buffer
     */
    static private FloatBuffer createTextureCoordBuffer() {
        // Two floats per vertex in triangle-strip order, matching the 4-vertex GL_TRIANGLE_STRIP
        // that ShaderProgram.end draws.
        float[] data = {
                0.0f, 0.0f, //vertex bottom left
                0.0f, 1.0f, //vertex top left
                1.0f, 0.0f, //vertex bottom right
                1.0f, 1.0f, //vertex top right
        };
        // 初始化数据
        ByteBuffer bb = ByteBuffer.allocateDirect(data.length * 4);
        // 设置buffer排序方式
        bb.order(ByteOrder.nativeOrder());
        // 获取浮点型buffer
        FloatBuffer fBuffer = bb.asFloatBuffer();
        // 将纹理数据放入buffer中
        fBuffer.put(data);
        // 设置偏移量置为0
        ((Buffer) fBuffer).position(0);
        // The position was reset after put, so GL reads from the first coordinate.
        return fBuffer;
    }

    /**
     * 是否初始化
     * @return true if is initialized
     */
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * 初始化着色器程序.
     * Should be called in GL thread.
     */
    public void init() {

        // 顶点着色器
        String vertexShader = ""
                + "attribute vec4 position;\n"
                + "attribute vec4 inputTextureCoordinate;\n"
                + "uniform   mat4 uPosMtx;\n"
                + "uniform   mat4 uTexMtx;\n"
                + "varying   vec2 textureCoordinate;\n"
                + "void main() {\n"
                + "  gl_Position = uPosMtx * position;\n"
                + "  textureCoordinate   = (uTexMtx * inputTextureCoordinate).xy;\n"
                + "}";

        // 片元着色器
        String fragmentShader = ""
                + "precision mediump float;\n"
                + "varying vec2 textureCoordinate;\n"
                + "uniform sampler2D sTexture;\n"
                + "void main() {\n"
                + "    vec4 tc = texture2D(sTexture, textureCoordinate);\n"
                + "    gl_FragColor = vec4(tc.r, tc.g, tc.b, 1.0);\n"
                + "}";

        // Same sources as BitmapFrameDrawer, with alpha forced to 1.0; compile needs a current GL
        // context on this thread.
        program.setShaderSources(vertexShader, fragmentShader);
        program.compile();

        initialized = true;
    }

    /**
     * 设置绘制的纹理id
     * @param textureId 纹理id
     */
    public void setTextureId(int textureId) {
        // -1 turns drawing off. Any other id must name a GL_TEXTURE_2D texture, since DrawParams
        // never marks a texture as external.
        this.textureId = textureId;
    }

    /**
     * 绘制方法
     */
    public void draw() {
        if (textureId == -1) {
            return; // 没有纹理时不绘制
        }
        // 使用着色器程序
        program.use();
        drawParams.setTextureId(textureId);
        // A new Viewport is built each frame from the fixed output size.
        drawParams.setViewport(Viewport.builder().setOriginX(0).setOriginY(0).setWidth(outputWidth).setHeight(outputHeight).build());
        // Both static matrices are identity, so the crossed names have no effect on the output.
        drawParams.setTexMatrix(posMatrix);
        drawParams.setPosMatrix(texMatrix);
        drawParams.setVertexBuffer(vertexBuffer);
        drawParams.setTextureCoordBuffer(textureCoordBuffer);
        // draw only sets state; end issues the draw call and unbinds the program.
        program.draw(drawParams);
        program.end();
    }
}
