/*
 * Runs face detection on each frame: detectFaces draws the input texture into a small viewport,
 * reads the RGBA pixels back into a reused byte array and passes them to the context's detector.
 * The detection mode is built from bits of the current action code. Results with more than one
 * face are sorted by face scale and, if the listener wants the image, get a copy of the pixels
 * before the listener is called. Buffers are reallocated only when the input size changes.
 */
package com.uc.falcon.parser;

import android.opengl.GLES20;

import com.uc.falcon.core.FalconContext;
import com.uc.falcon.base.Disposable;
import com.uc.falcon.base.OnDetectListener;
import com.uc.falcon.base.model.DetectResult;
import com.uc.falcon.base.model.FaceInfo;
import com.uc.falcon.graphics.core.MeshBuffers;
import com.uc.falcon.graphics.program.ShaderProgram;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Comparator;

/**
 * A rendering pass that draws the input texture into a downscaled buffer,
 * reads the pixels back and runs face detection on them.
 *
 * @see OnDetectListener
 */
public class FaceDetectPass implements Disposable {

	private int srcWidth, srcHeight;
	private int outWidth, outHeight;

	private byte[] pixelBytes;
	private ByteBuffer pixelBuffer;

	private MeshBuffers quadMesh;
	private ShaderProgram program;

	private OnDetectListener listener;

	private boolean poseEnabled = false;
	private boolean distortionEnabled = false;
	private boolean hasExtraActions = false;
	private boolean hasBaseAction = false;
	private int detectMode = 0;

	public void setListener(OnDetectListener listener) {
		this.listener = listener;
	}

	public FaceDetectPass() {
		init();
	}

	public void init() {

	}

	/**
	 * The caller must have a target bound; the pixels are read back from it and the input texture
	 * is returned unchanged.
	 */
	public int detectFaces(FalconContext context, int width, int height, int texture) {
		allocateBuffers(width, height);

		// Each flag tests one bit of the action code, and the base flag tests the lowest bit.
		poseEnabled = 4096L == (context.getState().getActionCode() & 4096);
		distortionEnabled = 1048576L == (context.getState().getActionCode() & 1048576);
		hasBaseAction = 1L == (context.getState().getActionCode() & 1);

		// True when any bit other than the pose bit, excluding bit 0 alone, is set: for action
		// code 4097 the masked value is 1, so this is false.
		hasExtraActions = (context.getState().getActionCode() & ~4096) > 1;

		// Packs the flags into mode bits 8, 4, 2 and 1; action code 4097 gives pose and base, so
		// mode = 4 | 1 = 5.
		detectMode = (distortionEnabled ? 8 : 0)
				| (poseEnabled ? 4 : 0) | (hasExtraActions ? 2 : 0)
				| ((hasBaseAction || hasExtraActions) ? 1 : 0);

		program = context.getProgramManager().getProgram("base2d");
		program.compile();

		if (quadMesh == null) {
			quadMesh = context.getProgramManager().getMeshBuffers();
		}

		GLES20.glClearColor(0, 0, 0, 0);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

		program.use();
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);

		program.setUniform1i("uTexture", 0);

		quadMesh.bindAttributes(program);

		// The viewport is set to the scaled size, so the quad fills only the lower-left outWidth x
		// outHeight area that glReadPixels reads.
		GLES20.glViewport(0, 0, outWidth, outHeight);
		quadMesh.drawMesh(program);

		quadMesh.unbindAttributes(program);

		pixelBuffer.position(0);
		// Position 0 makes the read start at the array start, since pixelBuffer wraps pixelBytes.
		GLES20.glReadPixels(0, 0, outWidth, outHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);

		DetectResult detectResult = context.getDetector().detect(detectMode, outWidth, outHeight, this.pixelBytes, 6, 0);

		// Sorted by scale in ascending order, as compareByScale returns 1 only when the first
		// scale is larger.
		if (detectResult != null && detectResult.faceCount > 1) {
			Arrays.sort(detectResult.faces, new Comparator() {
				@Override
				public int compare(Object o1, Object o2) {
					return compareByScale((FaceInfo) o1, (FaceInfo) o2);
				}

				public int compareByScale(FaceInfo first, FaceInfo second) {
					return first.scale - second.scale > 0.0F ? 1 : -1;
				}
			});
		}

		if (listener != null) {
			if (detectResult != null) {
				// The copy goes into originData, reusing the array when its length already matches
				// the pixel count.
				if (listener.isNeedOriginImage()) {
					if (detectResult.originData == null || detectResult.originData.length != pixelBytes.length) {
						detectResult.originData = new byte[pixelBytes.length];
					}
					System.arraycopy(pixelBytes, 0, detectResult.originData, 0, pixelBytes.length);
				}
			}
			// The listener is called even when the detector returned null.
			listener.onDetect(detectResult);
		}

		return texture;
	}

	private void allocateBuffers(int width, int height) {
		if (this.srcWidth != width || this.srcHeight != height) {
			srcWidth = width;
			srcHeight = height;

			// the shorter side is scaled to 240 pixels
			if (srcHeight > srcWidth) {
				outWidth = 240;
				// Portrait example: 720 x 1280 gives outWidth 240 and outHeight 240 * 1280 / 720 =
				// 426 with integer division.
				outHeight = 240 * srcHeight / srcWidth;
			} else {
				outHeight = 240;
				// Landscape example: 1280 x 720 gives outHeight 240 and outWidth 426.
				outWidth = 240 * srcWidth / srcHeight;
			}

			if (pixelBuffer != null) {
				pixelBuffer.clear();
			}

			// Four bytes per RGBA pixel: 426 x 240 x 4 = 408960 bytes for the example above.
			pixelBytes = new byte[outHeight * outWidth * 4];
			pixelBuffer = ByteBuffer.wrap(pixelBytes);
			pixelBuffer.position(0);
		}
	}

	@Override
	public void dispose() {

	}
}
