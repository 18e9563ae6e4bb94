/*
 * Draws a full-screen sticker image over the frame while a trigger is active. onEvent asks the
 * trigger whether to start or stop: a start loads the image at path as a texture, and a stop
 * releases it. glProcess blends that texture onto the target FBO only while a texture is held.
 * glInit must run before the first draw so the program is compiled and its uniforms are set, and
 * dispose releases whatever texture is still held.
 */
package com.uc.falcon.graphics.filter;

import android.opengl.GLES20;

import com.uc.falcon.core.FalconContext;
import com.uc.falcon.base.FBO;
import com.uc.falcon.base.math.MatrixUtils;
import com.uc.falcon.base.model.FalconEvent;
import com.uc.falcon.graphics.core.GlHelper;
import com.uc.falcon.graphics.core.MeshBuffers;
import com.uc.falcon.graphics.program.ShaderProgram;
import com.uc.falcon.graphics.texture.ITexture;

public class ActionScreenStickerFilter extends TriggerFilter {

  private ShaderProgram      program;
  private MeshBuffers        model;
  private String             path;
  /**
   * Reused every frame: MatrixUtils.getMatrix overwrites it from the texture and FBO sizes, so
   * drawing allocates no new matrix.
   */
  private float[]            matrix    = MatrixUtils.getOriginalMatrix();
  /**
   * Passed to MatrixUtils.getMatrix to choose how the image is fitted to the FBO; defaults to 1.
   */
  private int                scaleType = 1;
  private ITexture           texture;

  public ActionScreenStickerFilter(FalconContext context, String path) {
    super(context);
    this.program = context.getProgramManager().getProgram("default");
    this.model = context.getProgramManager().getMeshBuffers();
    this.path = path;
  }

  public ActionScreenStickerFilter setScaleType(int type) {
    this.scaleType = type;
    return this;
  }

  @Override
  public int glInit() {
    program.compile();
    program.use();
    program.setUniform1i("uTexture", 0);
    program.setUniformMatrix(MatrixUtils.getOriginalMatrix());
    GlHelper.checkGlError();
    return 0;
  }

  @Override
  public void onEvent(FalconEvent event) {
    if (trigger != null) {
      // The texture == null check keeps repeated start events from loading a second copy while one
      // is already shown.
      if (trigger.shouldStart(-1, event) && texture == null) {
        // The second argument is the current millisecond time as a string, so it differs from one
        // start to the next.
        texture = context.getTextureManager().addTexture(path, System.currentTimeMillis()+"");
        texture.load();
      } else if (trigger.shouldStop(-1, event)) {
        // If the texture has not reached state 1, destroyTexture keeps the reference and the
        // sticker keeps drawing until a later stop event.
        destroyTexture();
      }
    }
  }

  private void destroyTexture() {
    // only release a texture that has finished loading
    if (texture != null && texture.getTextureInfo().currentState == 1) {
      texture.dispose();
      texture = null;
    }
  }

  @Override
  public void glProcess(FBO fbo, int width, int height, int textureId) {
    if (texture != null) {
      program.use();
      texture.bind(0);
      GlHelper.checkGlError();
      program.setUniform1i("uTexture", 0);
      MatrixUtils.getMatrix(matrix,
          scaleType,
          texture.getTextureInfo().width,
          texture.getTextureInfo().height,
          fbo.getWidth(),
          fbo.getHeight());
      program.setUniformMatrix(matrix);
      GlHelper.checkGlError();
      fbo.bind();
      model.bindAttributes(program);
      GLES20.glEnable(GLES20.GL_BLEND);
      // The source colour is added unscaled and the destination is scaled by one minus the source
      // alpha, so transparent texels leave the frame unchanged.
      GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
      model.drawMesh(program);
      GLES20.glDisable(GLES20.GL_BLEND);
      model.unbindAttributes(program);
      fbo.unBind();
      GlHelper.checkGlError();
    }
  }

  @Override
  public void dispose() {
    // Unlike destroyTexture, this releases the texture whatever its load state.
    if (texture != null) {
      texture.dispose();
      texture = null;
    }
  }

}
