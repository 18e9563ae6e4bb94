/*
 * Draws a loaded 3D mesh into the frame's FBO over every detected face, or over one chosen face in
 * single mode. glInit hands the mesh load to the context's executor and compiles both shader
 * programs. onEvent stores the latest detection result, and glProcess draws nothing until there is
 * a result with faces and a loaded mesh. For each face, drawEffect builds a pose matrix from the
 * face's translation and rotation, then draws a cull-face mesh and the model with depth testing.
 * LoadLock and isDispose keep a pending load and dispose from interleaving, so a load that runs
 * after dispose creates nothing.
 */
package com.uc.falcon.graphics.filter;

import android.opengl.GLES20;

import com.uc.falcon.Falcon;
import com.uc.falcon.base.FBO;
import com.uc.falcon.base.math.Matrix4;
import com.uc.falcon.base.math.Quaternion;
import com.uc.falcon.base.math.Vector3;
import com.uc.falcon.base.model.DetectResult;
import com.uc.falcon.base.model.FaceInfo;
import com.uc.falcon.base.model.FalconEvent;
import com.uc.falcon.core.FalconContext;
import com.uc.falcon.data.model.mesh.MeshModel;
import com.uc.falcon.graphics.core.GlHelper;
import com.uc.falcon.graphics.core.MeshBuffers;
import com.uc.falcon.graphics.program.ShaderProgram;

public class Face3DFilter extends AFilter {
	/**
	 * Latest detection from onEvent, read by glProcess on every frame; it is null until the first
	 * event.
	 */
	private DetectResult result;
	private MeshModel model;
	private String path;
	private MeshBuffers data;
	private MeshBuffers cullData;
	/**
	 * Last frame size seen by glProcess; when the size changes, cam is rebuilt.
	 */
	private int width;
	private int height;
	private Matrix4 mat = new Matrix4();
	/**
	 * Projection times look-at view, which is left-multiplied onto every face's pose.
	 */
	private Matrix4 cam = new Matrix4();
	private ShaderProgram program;
	private ShaderProgram cullProgram;
	private float scale = 1;
	private final Object LoadLock = new Object();
	/**
	 * Set only inside the load task, under LoadLock. glProcess skips every frame until it is true,
	 * and dispose frees textures only when it is.
	 */
	private boolean loadSuccess = false;
	private boolean isDispose = false;

	private boolean isSingle = false;
	/**
	 * Id of the face drawn last in single mode, or -1 before any face is drawn.
	 */
	private int lastFaceId = -1;

	public Face3DFilter(FalconContext context, String path) {
		super(context);

		program = context.getProgramManager().getProgram("default");
		cullProgram = context.getProgramManager().getProgram("cullface");

		this.setObjFile(path);
	}

	public Face3DFilter setScale(float scale) {
		this.scale = scale;
		return this;
	}

	public Face3DFilter setObjFile(String path) {
		this.path = path;
		return this;
	}

	public Face3DFilter setSingleFlag(boolean isSingle) {
		this.isSingle = isSingle;
		return this;
	}

	@Override
	public int glInit() {
		isDispose = false;
		if (path != null) {
			this.context.execute(new Runnable() {

				@Override
				public void run() {
					// Holding the lock makes the isDispose check and the assignments atomic
					// against dispose, so a disposed filter gets no fresh buffers.
					synchronized (LoadLock) {
						if (!isDispose) {
							model = Falcon.load(path, MeshModel.class);
							if (model != null) {
								cullData = context.getProgramManager().createCullFaceMesh(context);
								data = new MeshBuffers(context, model);
								loadSuccess = true;
							}
						}
					}
				}

			});
		}
		program.compile();
		program.use();

		cullProgram.compile();
		cullProgram.compile();
		GlHelper.checkGlError();
		return 0;
	}

	private void drawEffect(FBO fbo, int width, int height, FaceInfo info) {
		mat.idt();
		mat.translate(info.tx, info.ty, -info.tz);

		// The angles are radians, unlike the degree angles in FaceActionFilter; r is negated and q
		// is shifted by π.
		Quaternion quat = new Quaternion();
		quat.setEulerAnglesRad(-info.r, (float) (info.q + Math.PI), info.s); // in
																																// radian
		mat.rotate(quat);

		// The matrix is T·R·S, so this y flip acts on model coordinates before the rotation and
		// the translation.
		mat.scale(1, -1, 1);

		// mulLeft yields cam × pose, so vertices take the face pose first and the camera
		// projection last.
		mat.mulLeft(cam);
		fbo.bind();
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		GLES20.glEnable(GLES20.GL_CULL_FACE);
		// Depth is cleared for each face, so one face's mesh never hides another's.
		GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT);
		GLES20.glDepthFunc(GLES20.GL_LESS);
		GLES20.glCullFace(GLES20.GL_BACK);
		// Clockwise triangles count as front faces, so counter-clockwise ones are culled.
		GLES20.glFrontFace(GLES20.GL_CW);
		GLES20.glEnable(GLES20.GL_BLEND);
		// Premultiplied-alpha blending: the source colour is added unscaled, and the destination
		// is weighted by one minus the source alpha.
		GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

		// The cull mesh is drawn first so that its depth is already in the buffer; with GL_LESS,
		// model fragments behind it are then discarded.
		cullProgram.use();
		cullProgram.setUniformMatrix(mat.val);
		this.cullData.bindAttributes(cullProgram);
		cullData.drawMesh(cullProgram);
		this.cullData.unbindAttributes(cullProgram);

		program.use();
		program.setUniform1i("uTexture", 0);
		program.setUniformMatrix(mat.val);
		this.data.bindAttributes(program);
		data.drawMesh(program);
		this.data.unbindAttributes(program);
		GLES20.glDisable(GLES20.GL_BLEND);
		fbo.unBind();
		GLES20.glDisable(GLES20.GL_CULL_FACE);
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
	}

	@Override
	public void onEvent(FalconEvent event) {
		result = event.detectResult;
	}

	@Override
	public void glProcess(FBO fbo, int width, int height, int textureId) {
		if (result == null || result.faceCount <= 0 || !loadSuccess)
			return;
		GlHelper.checkGlError();
		if (this.width != width || this.height != height) {
			this.width = width;
			this.height = height;

			// 2·atan(0.5) in degrees, about 53.13°: at distance 1 the view spans exactly one unit
			// of height.
			float fovy = (float) (2 * Math.atan(0.5) * 180 / Math.PI);
			// Near 1, far 500, aspect width/height; for example, a 1280×720 frame gives 1.78.
			cam.setToProjection(Math.abs(1), Math.abs(500), fovy, width / (float) height);
			Matrix4 lookat = new Matrix4();
			lookat.setToLookAt(new Vector3(0, 0, 0), new Vector3(0, 0, -1), new Vector3(0, 1, 0));
			cam.mul(lookat);
		}

		if (isSingle) {
			// A random face is the starting pick, but the last drawn face wins if it is still
			// present with |yaw| under 30. So the pick changes only when that face leaves or turns
			// away.
			FaceInfo info = result.faces[(int) (Math.random() * result.faceCount)];
			for (FaceInfo f : result.faces) {
				if (f.id == lastFaceId && Math.abs(f.yaw) < 30) {
					info = f;
					break;
				}
			}
			lastFaceId = info.id;
			drawEffect(fbo, width, height, info);
		} else {
			for (FaceInfo info : result.faces) {
				drawEffect(fbo, width, height, info);
			}
		}
		GlHelper.checkGlError();
	}

	@Override
	public void dispose() {
		// Uses the same lock as the load task. Either the load sees isDispose and skips, or it has
		// finished and loadSuccess tells whether there is data to free.
		synchronized (LoadLock) {
			isDispose = true;
			if (loadSuccess) {
				data.disposeTextures();
			}
		}
	}
}
