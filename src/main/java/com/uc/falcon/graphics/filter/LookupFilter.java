/*
 * Recolours the previous render result through a lookup-table image, blending by a weight that is
 * passed to the shader as uIntensity. setLookupTable only records the path; the texture itself is
 * created in glProcess on the GL thread. glInit marks the path as changed, so the table is loaded
 * again after every init. Each draw reads the fbo's current cache texture, swaps, and renders into
 * the next target.
 */
package com.uc.falcon.graphics.filter;

import android.opengl.GLES20;

import com.uc.falcon.core.FalconContext;
import com.uc.falcon.base.FBO;
import com.uc.falcon.base.SourceState;
import com.uc.falcon.base.model.FalconEvent;
import com.uc.falcon.graphics.core.MeshBuffers;
import com.uc.falcon.graphics.program.LookupProgram;
import com.uc.falcon.graphics.program.ShaderProgram;
import com.uc.falcon.graphics.texture.ITexture;

/**
 * 调色板滤镜
 *
 */
public class LookupFilter extends AFilter {
	private ShaderProgram program;
	private float weight = 0.5f;
	private int glWeightId;
	private ITexture lookupTableTexture;
	private boolean isPathChanged = false;
	private String path;
	private MeshBuffers data;
	
	public LookupFilter(FalconContext context) {
		super(context);
		
		program = new LookupProgram();
		data = context.getProgramManager().getMeshBuffers();
	}
	
	public LookupFilter(FalconContext context, String lookuptablePath, float weight) {
		this(context);
		setLookupTable(lookuptablePath);
		setWeight(weight);
	}

	public void setLookupTable(String path) {
		this.path = path;
		this.isPathChanged = true;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}
	
	@Override
	public void dispose() {
		this.lookupTableTexture = null;
		this.program.dispose();
	}
	
	@Override
	public int glInit() {
		program.compile();

		program.use();
		program.setUniform1i("uTexture", 0);
		program.setUniform1i("uTexture1", 1);
		
		glWeightId = program.getUniformLocation("uIntensity");
		
		isPathChanged = true;
		
		//返回错误码，0 为没有错误
		return GLES20.glGetError();
	}
	
	@Override
	public void onEvent(FalconEvent event) {
	}
	
	@Override
	public void glProcess(FBO fbo, int width, int height, int cacheId) {
		//首次或重新设置LookupTable
		if(isPathChanged) {
			//获取之前的lookuptable，如果存在就先销毁之前的table
			if(lookupTableTexture != null) {
				context.getTextureManager().removeTexture(lookupTableTexture);
			}
			
			//创建一个新的lookuptable纹理
			lookupTableTexture = context.getTextureManager().addTexture(path, path + System.currentTimeMillis());
			lookupTableTexture.load();
			isPathChanged = false;
		}
		
		//没有lookupTable图像
		if (lookupTableTexture == null || lookupTableTexture.getTextureInfo().state != SourceState.Active) {
			return;
		}
		
		//启动<lookup>GLProgram
		program.use();
		
		//取前一个render的纹理
		int currentCacheId = fbo.getCacheTextureId();
		
		//切换到下一个<FrameBuffer>
		fbo.swap();
		fbo.bind();
		
		//绑定lookuptable图像纹理到1号纹理上
		lookupTableTexture.bind(1);
		
		//绑定前一个render的纹理到0号纹理上
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, currentCacheId);
        // The weight is passed through unchanged and is 0.5 by default; setWeight takes effect on
        // the next draw.
        GLES20.glUniform1f(glWeightId, weight);
        
        data.bindAttributes(program);
        data.drawMesh(program);
        data.unbindAttributes(program);
        
        fbo.unBind();
	}
}
