/*
 * Draws the landmark points of the first detected face as GL points into the given framebuffer,
 * using a shader program built from two asset files in glInit. onEvent stores the latest detection
 * event. Each frame, glProcess copies that face's point coordinates and per-point visibility
 * values into direct buffers and draws POINT_SIZE points from them. glInit must run on the GL
 * thread before glProcess.
 */
package com.uc.falcon.graphics.filter;

import android.opengl.GLES20;

import com.uc.falcon.core.FalconContext;
import com.uc.falcon.base.FBO;
import com.uc.falcon.base.math.Matrix4;
import com.uc.falcon.base.model.FaceInfo;
import com.uc.falcon.base.model.FalconEvent;
import com.uc.falcon.graphics.core.GlHelper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * 显示人脸点位
 *
 */
public class FacePointFilter extends AFilter {
	
	private int glVertex;
	private int glVisible;
	private int glMatrix;
	private int programId;
	/**
	 * Number of points drawn each frame; the coordinate buffer holds two floats per point, so 113
	 * points take 226 floats, or 904 bytes.
	 */
	private final int POINT_SIZE = 113;
	private FloatBuffer buffer;
	private FloatBuffer visibleBuf;
	private FalconEvent event;
	private Matrix4 mat = new Matrix4();

	public FacePointFilter(FalconContext context) {
		super(context);
		
		// The buffers are direct and in native order because glVertexAttribPointer reads client
		// memory outside the Java heap.
		this.buffer = ByteBuffer.allocateDirect(4 * POINT_SIZE * 2).order(ByteOrder.nativeOrder()).asFloatBuffer();
		this.buffer.position(0);
		
		visibleBuf = ByteBuffer.allocateDirect(4 * POINT_SIZE).order(ByteOrder.nativeOrder()).asFloatBuffer();
		visibleBuf.position(0);
	}

	@Override
	public void dispose() {
	}

	@Override
	public int glInit() {
		programId = GlHelper.createProgramFromFiles("assets://glsl/facepoint.vert", "assets://glsl/facepoint.frag");
		
		glVertex = GLES20.glGetAttribLocation(programId, "aVertexCo");
		glVisible = GLES20.glGetAttribLocation(programId, "aVisible");
		glMatrix = GLES20.glGetUniformLocation(programId, "uProjectionMat");
		return 0;
	}

	@Override
	public void onEvent(FalconEvent event) {
		this.event = event;
	}
	
	@Override
	public void glProcess(FBO fbo, int width, int height, int cacheId) {
		if(event == null || event.detectResult == null || event.detectResult.faceCount <= 0) {
			return;
		}
		
		FaceInfo face = event.detectResult.faces[0];
		
		fbo.bind();
		// put writes from the buffer's current position, which the previous frame left at 0; a
		// face.points array longer than 226 floats would overflow it.
		buffer.put(face.points);
		buffer.position(0);
		
		visibleBuf.put(face.pointsInfo);
		visibleBuf.position(0);
		
		GLES20.glUseProgram(programId);
		
		GLES20.glUniformMatrix4fv(glMatrix, 1, false, mat.val, 0);
		GLES20.glEnableVertexAttribArray(glVertex);
		GLES20.glEnableVertexAttribArray(glVisible);
		
		GLES20.glVertexAttribPointer(glVertex, 2, GLES20.GL_FLOAT, false, 0, buffer);
		GLES20.glVertexAttribPointer(glVisible, 1, GLES20.GL_FLOAT, false, 0, visibleBuf);
		GLES20.glDrawArrays(GLES20.GL_POINTS, 0, POINT_SIZE);
		
		GLES20.glDisableVertexAttribArray(glVertex);
		GLES20.glDisableVertexAttribArray(glVisible);
		
		fbo.unBind();
	}

}
