/*
 * Draws a textured full-screen quad through a position matrix and a texture matrix, either into
 * whatever framebuffer is bound (draw) or into one half of a DoubleBuffer (render). Because each
 * render returns the texture it drew, passes can be chained, with one pass's output as the next
 * pass's input. All instances share quadVertexData, which interleaves positions and texture
 * coordinates. drawQuad sets both attribute pointers from it, sets the matrix uniforms, binds the
 * input on texture unit 0 and draws four strip vertices. Subclasses pass their own sources to the
 * constructor and can override bindTexture to add textures.
 */
package com.garbeto.media.opengl;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Build;

import com.garbeto.media.video.DoubleBuffer;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Base pass that draws one full-screen quad. The program is built in onInit, which needs a current
 * GL context. It stays -1 until then, and callers treat 0 or less as not built.
 */
public class QuadFilter {
    /**
     * Shared by all filters: 4 triangle-strip vertices, each x,y,z,u,v (20 bytes). Its position is
     * moved on every draw, so each draw sets it before the pointer call.
     */
    public static Buffer quadVertexData = ((Buffer) ByteBuffer.allocateDirect(5 * 4 * Float.BYTES).order(ByteOrder.nativeOrder())
            .asFloatBuffer()
            .put(new float[]{
                    -1.0F, 1.0F, 0.0F, 0.0F, 1.0F,
                    -1.0F, -1.0F, 0.0F, 0.0F, 0.0F,
                    1.0F, 1.0F, 0.0F, 1.0F, 1.0F,
                    1.0F, -1.0F, 0.0F, 1.0F, 0.0F}))
                    .position(0);
    /**
     * Program id: -1 until onInit builds it, and -1 again if the build fails, which leaves every
     * handle below at -1.
     */
    protected int program = -1;
    protected int positionHandle = -1;
    protected int texCoordHandle = -1;
    private int mvpMatrixHandle = -1;
    private int texMatrixHandle = -1;
    protected int textureHandle = -1;
    /**
     * Texture matrix used when a draw or render call is given none; it and posMatrix are the very
     * arrays getTexMatrix and getPosMatrix return, so a caller can edit them in place.
     */
    private float[] texMatrix = GlGeometry.createIdentityMatrix();
    private float[] posMatrix = GlGeometry.createIdentityMatrix();
    /**
     * Starts as the shared quadVertexData; a subclass can point it at its own buffer in the same
     * 5-float layout, since drawQuad reads x,y,z from float 0 and u,v from float 3.
     */
    protected Buffer vertexBuffer = quadVertexData;
    private String vertexSource;
    private String fragmentSource;
    private boolean externalOes;

    /**
     * oesFilterEnabled makes bindTexture use the external OES target instead of TEXTURE_2D.
     */
    protected QuadFilter(boolean oesFilterEnabled, String vertex, String fragment){
        externalOes = oesFilterEnabled;
        vertexSource = vertex;
        fragmentSource = fragment;
    }

    /**
     * For external textures such as SurfaceTexture output. The shader requires the external-image
     * extension and writes alpha 1.
     */
    public static QuadFilter createOesFilter(){
        // Both factories use this vertex shader: uPosMtx places the quad and uTexMtx maps its u,v,
        // so a texture matrix can flip or crop the sampled area without changing the geometry.
        String VertexSource = "attribute vec4 position;\n"
                + "attribute vec4 inputTextureCoordinate;\n"
                + "uniform   mat4 uPosMtx;\n"
                + "uniform   mat4 uTexMtx;\n"
                + "varying   vec2 textureCoordinate;\n"
                +"void main() {\n"
                + "  gl_Position = uPosMtx * position;\n"
                + "  textureCoordinate   = (uTexMtx * inputTextureCoordinate).xy;\n"
                + "}";
        String FragmentSource = "#extension GL_OES_EGL_image_external : require\n"
                + "precision mediump float;\n"
                + "varying vec2 textureCoordinate;\n"
                + "uniform samplerExternalOES sTexture;\n"
                + "void main() {\n"
                + "    vec4 tc = texture2D(sTexture, textureCoordinate);\n"
                + "    gl_FragColor = vec4(tc.r, tc.g, tc.b, 1.0);\n"
                + "}";
        // true selects the OES target in bindTexture, matching the samplerExternalOES shader.
        return new QuadFilter(true, VertexSource, FragmentSource);
    }

    /**
     * Same shaders with a plain sampler2D for ordinary 2D textures.
     */
    public static QuadFilter createFilter(){
        String VertexSource = "attribute vec4 position;\n"
                + "attribute vec4 inputTextureCoordinate;\n"
                + "uniform   mat4 uPosMtx;\n"
                + "uniform   mat4 uTexMtx;\n"
                + "varying   vec2 textureCoordinate;\n"
                +"void main() {\n"
                + "  gl_Position = uPosMtx * position;\n"
                + "  textureCoordinate   = (uTexMtx * inputTextureCoordinate).xy;\n"
                + "}";
        String FragmentSource = "precision mediump float;\n"
                + "varying vec2 textureCoordinate;\n"
                + "uniform sampler2D sTexture;\n"
                + "void main() {\n"
                + "    vec4 tc = texture2D(sTexture, textureCoordinate);\n"
                + "    gl_FragColor = vec4(tc.r, tc.g, tc.b, 1.0);\n"
                + "}";
        // false keeps bindTexture on TEXTURE_2D, matching the sampler2D shader.
        return new QuadFilter(false, VertexSource, FragmentSource);
    }

    public float[] getPosMatrix(){
        return posMatrix;
    }

    public float[] getTexMatrix(){
        return texMatrix;
    }

    /**
     * Attribute and uniform names must match the shader sources; a name the shader lacks yields
     * location -1.
     */
    public void onInit(){
        // Must run with a GL context current on this thread, before any draw or render.
        program = GlLog.createProgram(vertexSource, fragmentSource);
        if (program > 0){
            positionHandle = GLES20.glGetAttribLocation(program, "position");
            texCoordHandle = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
            mvpMatrixHandle = GLES20.glGetUniformLocation(program, "uPosMtx");
            texMatrixHandle = GLES20.glGetUniformLocation(program, "uTexMtx");
            textureHandle = GLES20.glGetUniformLocation(program, "sTexture");
        }
    }

    public void draw(int width, int height, int textureId, float[] posMatrix){
        drawQuad(width, height, textureId, posMatrix, texMatrix,null);
    }

    /**
     * Uses the given texture matrix instead of the stored one; the viewport covers the full width
     * by height.
     */
    public void draw(int width, int height, int textureId, float[] posMatrix, float[] texMatrix){drawQuad(width, height, textureId, posMatrix, texMatrix,null);}

    // the first matrix feeds uPosMtx, the second uTexMtx
    private void drawQuad(int width, int height, int textureId, float[] posMatrix, float[] texMatrix,int[] extended) {
        // A viewport array with fewer than 4 entries falls back to the full width and height.
        if (extended != null && extended.length >= 4)
            GLES20.glViewport(extended[0], extended[1], extended[2], extended[3]);
        else {
            GLES20.glViewport(0, 0, width, height);
        }
        GLES20.glUseProgram(this.program);
        GLES20.glEnableVertexAttribArray(positionHandle);
        this.vertexBuffer.position(0);
        // Positions are 3 floats per vertex, read from float 0 with a 20-byte stride, so each step
        // skips that vertex's u,v to reach the next x.
        GLES20.glVertexAttribPointer(positionHandle,3,GLES20.GL_FLOAT,false,5 * Float.BYTES,this.vertexBuffer);
        GLES20.glEnableVertexAttribArray(this.texCoordHandle);
        // Position counts in floats here, so 3 moves the start 12 bytes, to the first u; with the
        // same 20-byte stride the pointer walks the u,v pairs.
        this.vertexBuffer.position(3);
        GLES20.glVertexAttribPointer(this.texCoordHandle,2,GLES20.GL_FLOAT,false,5 * Float.BYTES,this.vertexBuffer);

        // Matrix uniforms are set only when the shader declares them, so shaders without them
        // still draw.
        if(this.texMatrixHandle >= 0)
            GLES20.glUniformMatrix4fv(this.texMatrixHandle,1,false,texMatrix,0);
        if(this.mvpMatrixHandle >= 0)
            GLES20.glUniformMatrix4fv(this.mvpMatrixHandle,1,false,posMatrix,0);

        // Bound after the program is in use, so a subclass's bindTexture can set its own sampler
        // uniforms on it.
        bindTexture(textureId);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // Disabled after each draw so the next program does not see these attribute arrays
        // enabled.
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoordHandle);
    }

    public int render(boolean swap, DoubleBuffer buffer, int textureIn){
        // Draws with the stored posMatrix and texMatrix over the buffer's full size.
        return render(swap,buffer,textureIn,posMatrix,null,null);
    }

    public int render(boolean swap, DoubleBuffer buffer, int textureIn, float posMatrix[], float texMatrix[], int[] viewport) {
        // Without a target nothing is drawn and -1 is returned.
        if(buffer == null)
            return -1;

        // Swapping before binding makes the pass draw into the half not holding the previous
        // output, so that output can be this pass's input.
        if(swap)
            buffer.swap();

        buffer.bindCurrent();
        // A null texMatrix falls back to the stored one, and a null viewport gives the buffer's
        // full size; e.g. a 720x1280 buffer gets glViewport(0, 0, 720, 1280).
        drawQuad(buffer.getWidth(), buffer.getHeight(), textureIn, posMatrix, (texMatrix != null) ? texMatrix : this.texMatrix, viewport);
        buffer.restoreDefaultFramebuffer();
        // Returns the texture of the half just drawn.
        return buffer.getCurrentTexture();
    }

    /**
     * Deletes only the program.
     */
    public void release() {
        // Shared vertex data and textures are untouched, and program keeps its id, so drawing
        // again after release needs a fresh onInit.
        GLES20.glDeleteProgram(this.program);
    }

    protected void bindTexture(int textureId) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // External OES needs API 15; below that the texture is bound as TEXTURE_2D.
        if (externalOes && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,textureId);
        }else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,textureId);
        }
        // The main sampler always uses unit 0; subclasses put extra textures on units 1 and up.
        GLES20.glUniform1i(textureHandle,0);
    }
}
