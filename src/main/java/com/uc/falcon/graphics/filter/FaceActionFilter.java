/*
 * Shows a 3D mesh on each face whose trigger is active, keeping one MeshBuffers per face id.
 * onEvent runs on each detection. It loads a mesh when a face's trigger activates and frees it
 * when the trigger deactivates and the textures are ready. It frees all meshes when no face is
 * seen or the filter is disabled. glProcess draws each stored mesh whose face is in the latest
 * result, posed from the face's position, scale and degree angles.
 */
package com.uc.falcon.graphics.filter;

import android.opengl.GLES20;
import android.util.SparseArray;

import com.uc.falcon.Falcon;
import com.uc.falcon.base.FBO;
import com.uc.falcon.base.math.Matrix4;
import com.uc.falcon.base.math.Quaternion;
import com.uc.falcon.base.model.DetectResult;
import com.uc.falcon.base.model.FaceInfo;
import com.uc.falcon.base.model.FalconEvent;
import com.uc.falcon.core.FalconContext;
import com.uc.falcon.data.model.mesh.MeshModel;
import com.uc.falcon.graphics.core.GlHelper;
import com.uc.falcon.graphics.core.MeshBuffers;
import com.uc.falcon.graphics.program.ShaderProgram;

public class FaceActionFilter extends TriggerFilter {
	private DetectResult result;
	/**
	 * Meshes keyed by face id, so the same person keeps one mesh across frames.
	 */
	private SparseArray<MeshBuffers> datas;
	private String path;
	private ShaderProgram program;
	private boolean prepareToInit = false;
	private boolean prepareToDispose = false;

	private boolean shouldProcess = true;
	private Matrix4 mat = new Matrix4();
	private float scale = 1.0f;

	public FaceActionFilter(FalconContext context, String path) {
		super(context);
		program = context.getProgramManager().getProgram("default");
		this.setObjFile(path);
		datas = new SparseArray<MeshBuffers>();
	}

	public void setEnable(boolean enable) {
		// Each flag is true only on a change of state: enabling a disabled filter, or disabling an
		// enabled one.
		prepareToInit = enable && !shouldProcess;
		prepareToDispose = !enable && shouldProcess;
		shouldProcess = enable;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public void setObjFile(String path) {
		this.path = path;
	}
	
	@Override
	public void onEvent(FalconEvent event) {
		if (!shouldProcess) {
			// While disabled, every mesh is released on each event, but the result is still
			// stored.
			dispose();
			result = event.detectResult;
			return;
		}
		
		if (event.detectResult != null && event.detectResult.faceCount > 0) {
			for (int i = 0; i < event.detectResult.faceCount; i++) {
				// The trigger is queried by face index i, while meshes are stored under that
				// face's id.
				if (trigger.isActivated(i, event)){
					// The model loads only once per face id. If the load returns null, the face
					// gets no mesh and the load is tried again on the next activated event.
					if (datas.get(event.detectResult.faces[i].id) == null) {
						MeshModel model = Falcon.load(path, MeshModel.class);
						if (model != null) {
							MeshBuffers data = new MeshBuffers(context, model, false);
							datas.put(event.detectResult.faces[i].id, data);
						}
					}
				} else {
					if (trigger.isDeactivated(i, event)) {
						MeshBuffers data = datas.get(event.detectResult.faces[i].id);
						// A mesh whose textures are not ready is kept. It is freed on a later
						// deactivated event or when no faces are seen.
						if (data != null && data.areTexturesReady()) {
							data.disposeTextures();
							datas.remove(event.detectResult.faces[i].id);
						}
					}
				}
			}
		} else {
			for (int i = 0; i < datas.size(); i++) {
				datas.valueAt(i).disposeTextures();
			}
			datas.clear();
		}
		result = event.detectResult;
	}

	@Override
	public void glProcess(FBO fbo, int width, int height, int textureId) {
		if (!shouldProcess || this.datas.size() <= 0 || result == null || result.faceCount <= 0)
			return;
		program.use();
		GlHelper.checkGlError();
		program.setUniform1i("uTexture", 0);
		for (FaceInfo info : result.faces) {
			MeshBuffers data = datas.get(info.id);
			if (data != null) {
				data.bindAttributes(program);
				GlHelper.checkGlError();
				fbo.bind();
				GLES20.glEnable(GLES20.GL_DEPTH_TEST);
				GLES20.glEnable(GLES20.GL_CULL_FACE);
				GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT);
				GLES20.glDepthFunc(GLES20.GL_LESS);
				GLES20.glCullFace(GLES20.GL_BACK);
				GLES20.glFrontFace(GLES20.GL_CW);

				Quaternion quat = new Quaternion();
				// These angles are degrees: yaw is negated and 180 is added to pitch.
				quat.setEulerAngles(-info.yaw, info.pitch + 180.0f, info.roll); // in degrees
				// The matrix is T·S·R, so vertices are rotated, then scaled, then moved. For
				// example, with scale 1 and info.scale 0.5 on a 720×1280 frame: x scale 0.5, y
				// scale 0.28125, z scale 0.005, and a z shift of -0.025.
				this.mat.idt();
				this.mat.translate(info.x, -info.y, info.z - 0.05f * scale*info.scale);
				this.mat.scale(scale * info.scale, scale * info.scale * width / height, 0.01f * scale*info.scale);
				this.mat.rotate(quat);

				program.setUniformMatrix(this.mat.val);
				GLES20.glEnable(GLES20.GL_BLEND);
				GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

				data.drawMesh(program);
				GLES20.glDisable(GLES20.GL_BLEND);
				fbo.unBind();
				GLES20.glDisable(GLES20.GL_CULL_FACE);
				GLES20.glDisable(GLES20.GL_DEPTH_TEST);
				
				data.unbindAttributes(program);
			}
		}

		GlHelper.checkGlError();
	}

	@Override
	public int glInit() {
		this.program.compile();
		program.use();
		GlHelper.checkGlError();
		return 0;
	}

	@Override
	public void dispose() {
		// Frees every mesh's textures and empties the map; the shader program is kept.
		if (datas != null && datas.size() > 0) {
			for (int i = 0; i < datas.size(); i++) {
				datas.valueAt(i).disposeTextures();
			}
			datas.clear();
		}
	}
}
