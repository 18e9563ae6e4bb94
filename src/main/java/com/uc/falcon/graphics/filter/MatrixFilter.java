/*
 * Draws the cacheId texture through the shared mesh with a projection matrix set by setMatrix,
 * which defaults to MatrixUtils.getOriginalMatrix. With useCache, it borrows the context's
 * "default" program and does not dispose it. Otherwise it owns a ProjectionProgram and disposes
 * it.
 */
package com.uc.falcon.graphics.filter;

import android.opengl.GLES20;

import com.uc.falcon.core.FalconContext;
import com.uc.falcon.base.FBO;
import com.uc.falcon.base.math.MatrixUtils;
import com.uc.falcon.base.model.FalconEvent;
import com.uc.falcon.graphics.core.GlHelper;
import com.uc.falcon.graphics.core.MeshBuffers;
import com.uc.falcon.graphics.program.ProjectionProgram;
import com.uc.falcon.graphics.program.ShaderProgram;

/**
 * 变换滤镜
 *
 */
public class MatrixFilter extends AFilter {
	private MeshBuffers model;
	private ShaderProgram program;
	private float[] matrix = MatrixUtils.getOriginalMatrix();
	private boolean useCache = true;
	
	public MatrixFilter(FalconContext context, boolean useCache) {
		super(context);
		this.useCache = useCache;
		
		if(useCache) {
			this.program = context.getProgramManager().getProgram("default");
		} else {
			this.program = new ProjectionProgram();
		}
		
		this.model = context.getProgramManager().getMeshBuffers();
	}
	
	public MatrixFilter(FalconContext context) {
		this(context, true);
	}

	/**
	 * Keeps the caller's array rather than a copy, so later writes to that array change the next
	 * draw.
	 */
	public void setMatrix(float[] matrix) {
		this.matrix = matrix;
	}
	
	@Override
	public int glInit() {
		program.compile();
		program.use();
		program.setUniform1i("uTexture", 0);
		GlHelper.checkGlError();
		
		return 0;
	}
	
	@Override
	public void onEvent(FalconEvent event) {
	}
	
	@Override
	public void glProcess(FBO fbo, int width, int height, int cacheId) {
		program.use();
		
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		// The source texture is bound to unit 0 before fbo.bind, matching the uTexture sampler
		// that glInit set to 0.
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, cacheId);
		
		program.setUniformMatrix("uProjectionMat", matrix);
		
		fbo.bind();
		
		model.bindAttributes(program);
		model.drawMesh(program);
		model.unbindAttributes(program);
		
		fbo.unBind();
		
		GlHelper.checkGlError();
	}

	@Override
	public void dispose() {
		if(!useCache) {
			program.dispose();
		}
	}
}
