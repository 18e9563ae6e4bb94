/*
 * A GL filter that composites an IWaterMark onto each frame. Each call asks the mark for its size,
 * recreates the backing bitmap and canvas when the size changes, and asks for the target
 * rectangle. It lets the mark draw, and uploads a new texture only when update reports a change.
 * It then draws a quad with the base2d program into the FBO under alpha blending, with the
 * viewport set to the rectangle. The filter owns the texture and deletes it on replacement or
 * dispose.
 */
package com.uc.falcon.extend;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLES20;

import com.uc.falcon.core.FalconContext;
import com.uc.falcon.base.FBO;
import com.uc.falcon.base.model.FalconEvent;
import com.uc.falcon.graphics.core.GlHelper;
import com.uc.falcon.graphics.core.MeshBuffers;
import com.uc.falcon.graphics.filter.AFilter;
import com.uc.falcon.graphics.program.ShaderProgram;

/**
 * 在render线程执行的滤镜，将实现了IWaterMark的水印数据通过滤镜方式加进去
 */
public class WaterMarkFilter extends AFilter {

    private MeshBuffers data;

    private ShaderProgram program;
    private Canvas canvas;
    private Bitmap bmp;
    //绘制QuadBuffer的空间
    private int[] renderRect;

    private int[] tempViewPort;

    private int inputTexture = -1;

    private IWaterMark mark;

    public WaterMarkFilter(FalconContext context, IWaterMark m){
        super(context);
        renderRect = new int[4];
        tempViewPort = new int[4];
        mark = m;
        // Obtained here but compiled in glInit, which needs the GL thread.
        program = context.getProgramManager().getProgram("base2d");
        data = context.getProgramManager().getMeshBuffers();
    }


    @Override
    public int create() {
        return 0;
    }

    @Override
    public void destroy() {

    }

    @Override
    public int glInit() {
        program.compile();
        return 0;
    }

    @Override
    public void onEvent(FalconEvent event) {

    }

    @Override
    public void glProcess(FBO fbo, int width, int height, int rotation) {
        int[] size = mark.getSize();
        // A zero size skips the frame; this also keeps getRect from dividing by zero.
        if (size.length >= 2 && size[0] != 0 && size[1] != 0){
            // Reallocates only when the size changes, e.g. after a text-size change, recycling the
            // old bitmap first.
            if (bmp == null || bmp.getWidth() != size[0] || bmp.getHeight() != size[1]){
                if (bmp != null){
                    bmp.recycle();
                }
                // ARGB_8888 keeps the alpha channel, so the cleared background stays transparent
                // after blending.
                bmp = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
                canvas = new Canvas(bmp);
            }

            if (mark.getRect(width, height, renderRect)){
                if (mark.update(canvas)){
                    canvas.save();
                    canvas.restore();

                    if (inputTexture != -1){
                        // The previous texture is deleted before uploading, so the filter holds at
                        // most one.
                        GLES20.glDeleteTextures(1, new int[]{inputTexture}, 0);
                    }
                    inputTexture = GlHelper.createTextureFromBitmap(bmp);
                }

                program.use();

                //启用alpha混合，保留水印的透明背景
                GLES20.glEnable(GLES20.GL_BLEND);
                GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

                //激活纹理单元0
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

                //绑定纹理
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputTexture);
                program.setUniform1i("uTexture", 0);

                data.bindAttributes(program);

                fbo.bind();
                // glViewport places the quad at x, y from the lower-left corner of the bound FBO,
                // stretched to width by height.
                GLES20.glViewport(renderRect[0], renderRect[1], renderRect[2], renderRect[3]);
                data.drawMesh(program);
                fbo.unBind();

                data.unbindAttributes(program);

                // Blending is switched off again so later filters draw unblended.
                GLES20.glDisable(GLES20.GL_BLEND);
            }
        }
    }


    @Override
    public void dispose() {
        // GL calls here need the GL context current, so dispose must run on the render thread.
        if (inputTexture != -1){
            GLES20.glDeleteTextures(1, new int[]{inputTexture}, 0);
            inputTexture = -1;
        }
    }
}
