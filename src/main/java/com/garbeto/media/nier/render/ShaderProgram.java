/*
 * Wraps one OpenGL ES 2.0 program. setShaderSources and then compile link it and look up attribute
 * and uniform locations by the configured names. Each draw is then use, draw(params) and end, in
 * that order. draw sets the viewport, vertex and texture-coordinate arrays, matrices and texture
 * unit 0, and end issues a 4-vertex triangle strip and unbinds everything. The shader sources must
 * declare the default names, or whatever name setSamplerName sets before compile.
 */
package com.garbeto.media.nier.render;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.garbeto.media.opengl.GlLog;

import java.nio.Buffer;

/**
 * 着色器程序
 */

class ShaderProgram {
    private String vertexShader;
    private String fragmentShader;
    private int programId;
    /**
     * GL returns -1 for a name the linked program does not declare or does not use.
     */
    private int positionLocation;
    private int texCoordLocation;
    private int posMatrixLocation;
    private int texMatrixLocation;

    private int samplerLocation;

    private String positionName = "position";
    private String texCoordName = "inputTextureCoordinate";
    private String posMatrixName = "uPosMtx";
    private String texMatrixName = "uTexMtx";
    private String samplerName = "sTexture";

    /**
     * When true, draw clears color and depth before drawing; BitmapFrameDrawer sets it for its
     * clearing pass.
     */
    private boolean clearBeforeDraw = false;

    /**
     * Affects only the lookup done by a later compile.
     */
    public void setSamplerName(String samplerName) {
        this.samplerName = samplerName;
    }

    /**
     * 设置源着色器(shader)program
     * @param vertex 顶点
     * @param fragment 片元
     */
    public void setShaderSources (String vertex, String fragment) {
        vertexShader = vertex;
        fragmentShader = fragment;
    }


    public void setClearBeforeDraw(boolean clearBeforeDraw) {
        this.clearBeforeDraw = clearBeforeDraw;
    }

    /**
     * 着色器编译
     * @return id
     */
    public int compile () {
        // On failure this returns -1 and skips the lookups, leaving the previous locations in
        // place.
        programId = GlLog.createProgram(vertexShader, fragmentShader);
        if (programId <= 0) {
            return -1;
        }

        positionLocation = GLES20.glGetAttribLocation(programId, positionName);
        texCoordLocation = GLES20.glGetAttribLocation(programId, texCoordName);
        posMatrixLocation = GLES20.glGetUniformLocation(programId, posMatrixName);
        texMatrixLocation = GLES20.glGetUniformLocation(programId, texMatrixName);
        samplerLocation = GLES20.glGetUniformLocation(programId, samplerName);

        // 关闭深度测试
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        // 关闭面剔除功能
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        // 关闭混色功能
        GLES20.glDisable(GLES20.GL_BLEND);

        // The returned id is positive on success.
        return programId;
    }

    /**
     * 使用着色器程序
     */
    public void use () {
        // Checks for errors left by earlier GL calls before switching programs.
        GlLog.checkGlError("simple_frame_draw_S");
        // 将当前着色器程序置为此着色器程序
        GLES20.glUseProgram(programId);
    }

    /**
     * 开始绘制
     * @param params 绘制参数
     */
    public void draw(DrawParams params) {
        // glClear is limited by the scissor box, not by the viewport, so the clear covers the
        // whole bound surface regardless of the viewport set below.
        if (clearBeforeDraw) {
            // 设置背景色为黑色
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            // 清除窗口颜色和深度缓冲区
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        }
        // 获取窗口
        Viewport viewport = params.getViewport();
        // 绘制窗口
        GLES20.glViewport(viewport.getOriginX(), viewport.getOriginY(), viewport.getWidth(), viewport.getHeight());

        // 启用顶点坐标数组
        GLES20.glEnableVertexAttribArray(positionLocation);
        // 顶点buffer
        ((Buffer) params.getVertexBuffer()).position(0);

        // 将顶点坐标添加进着色器
        GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 12, params.getVertexBuffer());

        // 设置纹理坐标数组
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        ((Buffer) params.getTextureCoordBuffer()).position(0);

        // 将纹理坐标添加进着色器
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 8, params.getTextureCoordBuffer());

        // A matrix is uploaded only when the shader has the uniform and params holds one;
        // otherwise the uniform keeps the last value set in this program.
        if (posMatrixLocation >= 0 && params.getPosMatrix() != null) {
            // xy动作
            GLES20.glUniformMatrix4fv(posMatrixLocation, 1, false, params.getPosMatrix(), 0);
        }
        if (texMatrixLocation >= 0 && params.getTexMatrix() != null) {
            // 纹理动作
            GLES20.glUniformMatrix4fv(texMatrixLocation, 1, false, params.getTexMatrix(), 0);
        }

        // 设置绑定的纹理单位
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

        // 设置纹理
        GLES20.glBindTexture(params.isExternalTexture()
                ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D,
                params.getTextureId());

        // The sampler points at unit 0, the unit made active just above.
        GLES20.glUniform1i(samplerLocation, 0);
    }

    /**
     * 结束绘制
     */
    public void end () {

        // 进行图像绘制
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // 关闭顶点数组
        GLES20.glDisableVertexAttribArray(positionLocation);

        // 关闭纹理数组
        GLES20.glDisableVertexAttribArray(texCoordLocation);

        // 解绑着色器程序
        GLES20.glUseProgram(0);

        // getErrors
        GlLog.checkGlError("simple_frame_draw_E");
    }

}
