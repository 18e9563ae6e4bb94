package com.garbeto.media.nier.render;

import android.graphics.Bitmap;

import com.garbeto.media.opengl.GlGeometry;

import java.nio.FloatBuffer;

/**
 * FrameRenderer 画面渲染器
 */
public class FrameRenderer {

    // 顶点Buffer
    private static final FloatBuffer vertexBuffer = GlGeometry.createVertexBuffer();
    // 纹理坐标Buffer
    private static final FloatBuffer textureCoordBuffer = GlGeometry.createTextureCoordBuffer();
    // xy的变化
    private static final float[] posMatrix = GlGeometry.createIdentityMatrix();
    // uv的变化
    private static final float[] texMatrix = GlGeometry.createIdentityMatrix();
    // 视频源
    private VideoSourceWrapper source;
    // 画图工具
    private OverlayDrawer overlay = new OverlayDrawer();
    // 绘制参数
    private DrawParams drawParams = new DrawParams();

    public void setOverlay(Bitmap bitmap, float alpha) {
        overlay.setOverlay(bitmap, alpha);
    }
    public void setSource(VideoSourceWrapper source) {
        this.source = source;
    }

    public void prepare() {
        overlay.init();
    }

    /**
     * 绘制画面到纹理中
     * @param force 是否强制
     * @param sink 输入纹理id
     * @return 纹理id
     */
    public int render(boolean force, int sink) {

        // bindCurrent() binds the source buffer, swapping first when force is set, so the overlay draws
        // into it. restoreDefaultFramebuffer() below rebinds the default framebuffer, and the two must stay paired.
        if (source != null) {
            source.bindCurrent(force);
        }
        overlay.use();
        // sink is sampled as the input texture. Both matrices are identity, so it covers the whole
        // viewport unscaled.
        drawParams.setTextureId(sink);
        if (source != null) {
            drawParams.setViewport(Viewport.builder().setOriginX(0).setOriginY(0).setWidth(source.getWidth()).setHeight(source.getHeight()).build());
        }
        drawParams.setTexMatrix(posMatrix);
        drawParams.setPosMatrix(texMatrix);
        drawParams.setVertexBuffer(vertexBuffer);
        drawParams.setTextureCoordBuffer(textureCoordBuffer);

        overlay.draw(drawParams);
        overlay.end();
        if (source != null) {
            source.restoreDefaultFramebuffer();
        }
        return source != null ? source.getCurrentTexture() : sink;
    }
}
