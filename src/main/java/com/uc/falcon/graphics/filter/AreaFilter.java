/*
 * Outlines the detected hand's bounding rectangle with a red line loop. onEvent copies the hand
 * rectangle from the latest detection result and publishes the hand action to the static
 * FacePose.handAction. glProcess turns that rectangle into clip-space corners and draws them with
 * the facedirect program built in glInit. Nothing is drawn when the last event carries no hand.
 */
package com.uc.falcon.graphics.filter;

import android.graphics.RectF;
import android.opengl.GLES20;

import com.uc.air.model.AirResult;
import com.uc.falcon.face.FacePose;
import com.uc.falcon.core.FalconContext;
import com.uc.falcon.base.FBO;
import com.uc.falcon.base.math.Matrix4;
import com.uc.falcon.base.model.FalconEvent;
import com.uc.falcon.graphics.core.GlHelper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class AreaFilter extends AFilter {

  private FloatBuffer cubeBuffer;
  private FloatBuffer cubeColor;
  private Matrix4     mat = new Matrix4();
  private int         glVertex, glColor, programId, glMatrix;
  private FalconEvent event;
  private RectF       rect      = new RectF();

  public AreaFilter(FalconContext context) {
    super(context);
    // 4 corners × 2 floats × 4 bytes = 32 bytes, in native byte order so GL reads the floats
    // directly.
    cubeBuffer = ByteBuffer.allocateDirect(Float.SIZE / 8 * 4 * 2).order(ByteOrder.nativeOrder()).asFloatBuffer();
    // 4 corners × RGBA = 16 floats; every corner is opaque red and is filled only once here.
    cubeColor = ByteBuffer.allocateDirect(Float.SIZE / 8 * 4 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    cubeColor.put(new float[] {
        1.0f, 0.0f, 0.0f, 1.0f, //left top
        1.0f, 0.0f, 0.0f, 1.0f, //right top
        1.0f, 0.0f, 0.0f, 1.0f, //right bottom
        1.0f, 0.0f, 0.0f, 1.0f, //left bottom
    });
    // Rewinds so the buffer is read from its first float.
    cubeColor.position(0);
  }

  @Override
  public void dispose() {

  }

  @Override
  public int glInit() {
    programId = GlHelper.createProgramFromFiles("assets://glsl/facedirect.vert", "assets://glsl/facedirect.frag");
    glVertex = GLES20.glGetAttribLocation(programId, "aVertexCo");
    glColor = GLES20.glGetAttribLocation(programId, "aColorCo");
    glMatrix = GLES20.glGetUniformLocation(programId, "uProjectionMat");
    return 0;
  }

  @Override
  public void onEvent(FalconEvent e) {
    event = e;
    if (e != null && e.detectResult != null && e.detectResult.air != null && e.detectResult.air.hand != null) {
      AirResult.Hand hand = e.detectResult.air.hand;
      rect.set(hand.left, hand.top, hand.right, hand.bottom);
      // Because the field is static, any code reading FacePose sees the action of the latest hand.
      FacePose.handAction = hand.action;
    } else {
      // The rect is zeroed when there is no hand, but glProcess returns before using it in that
      // case.
      rect.set(0, 0, 0, 0);
    }
  }

  private void calculateCube(int width, int height) {
    // Identity, so the shader's projection leaves the clip-space corners unchanged.
    mat.idt();
    // map the normalized hand rectangle to clip space
    cubeBuffer.put(0, rect.left * 2.f - 1.f);
    // Each coordinate in 0..1 maps to -1..1: a left of 0.25 gives -0.5 and a right of 0.75 gives
    // 0.5. y is mapped the same way with no flip. The corner order is left-top, right-top,
    // right-bottom, left-bottom, matching the colour order.
    cubeBuffer.put(1, rect.top * 2.f - 1.f);
    cubeBuffer.put(2, rect.right * 2.f - 1.f);
    cubeBuffer.put(3, rect.top * 2.f - 1.f);
    cubeBuffer.put(4, rect.right * 2.f - 1.f);
    cubeBuffer.put(5, rect.bottom * 2.f - 1.f);
    cubeBuffer.put(6, rect.left * 2.f - 1.f);
    cubeBuffer.put(7, rect.bottom * 2.f - 1.f);
  }

  @Override
  public void glProcess(FBO fbo, int width, int height, int texture) {
    // Checks the same chain as onEvent, so drawing happens only when the stored event reported a
    // hand.
    if (event == null || event.detectResult == null || event.detectResult.air == null
        || event.detectResult.air.hand == null) {
      return;
    }
    calculateCube(width, height);

    GLES20.glUseProgram(programId);
    GLES20.glLineWidth(4f);

    fbo.bind();

    GLES20.glUniformMatrix4fv(glMatrix, 1, false, mat.val, 0);
    mat.tra();

    GLES20.glEnableVertexAttribArray(glVertex);
    GLES20.glEnableVertexAttribArray(glColor);
    // Positions are reset because client-side attribute arrays are read from the buffer's current
    // position.
    cubeBuffer.position(0);
    GLES20.glVertexAttribPointer(glVertex, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
    cubeColor.position(0);
    GLES20.glVertexAttribPointer(glColor, 4, GLES20.GL_FLOAT, false, 0, cubeColor);

    // GL_LINE_LOOP joins the 4 corners and closes back to the first, outlining the rectangle.
    GLES20.glDrawArrays(GLES20.GL_LINE_LOOP, 0, 4);
    GLES20.glDisableVertexAttribArray(glVertex);
    GLES20.glDisableVertexAttribArray(glColor);

    fbo.unBind();
  }
}
