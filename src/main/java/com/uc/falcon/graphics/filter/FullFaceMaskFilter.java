/*
 * Textures a mask image onto every detected face, using the face landmark points as mesh vertices
 * together with fixed per-vertex texture coordinates and a triangle index list. The coordinates
 * and indices come from the constructor or fall back to the defaults held by FaceMaskFilter.
 * glInit compiles a texture program and asks the context's texture manager to load the mask.
 * glProcess draws only once that texture reports Active, and dispose hands the texture back to the
 * manager and frees the program.
 */
package com.uc.falcon.graphics.filter;

import android.opengl.GLES20;

import com.uc.falcon.core.FalconContext;
import com.uc.falcon.base.FBO;
import com.uc.falcon.base.SourceState;
import com.uc.falcon.base.model.FalconEvent;
import com.uc.falcon.graphics.program.ShaderProgram;
import com.uc.falcon.graphics.program.TextureProgram;
import com.uc.falcon.graphics.texture.ITexture;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * 显示人脸mask模型
 *
 */
public class FullFaceMaskFilter extends AFilter {
	
	private String maskTexturePath = null;
	private FalconEvent event;
	private ShaderProgram program;
	private FloatBuffer posBuffer;
	private FloatBuffer texBuffer;
	private ShortBuffer indexBuffer;
	private int glVertexPosition;
	private int glVertexTexture;
	private ITexture maskTexture;

	public FullFaceMaskFilter(FalconContext context, String maskTexturePath) {
		this(context, maskTexturePath, null, null);
	}
	
	public FullFaceMaskFilter(FalconContext context, String maskTexturePath, float[] texCoors, short[] indexs) {
		super(context);
		
		this.maskTexturePath = maskTexturePath;
		// Holds 113 (x, y) pairs, or 226 floats; each face's points array must fit in it.
		posBuffer = ByteBuffer.allocateDirect(4 * 113 * 2).order(ByteOrder.nativeOrder()).asFloatBuffer();
		posBuffer.position(0);
		
		if(texCoors != null) {
			fillTexBuffer(texCoors);
		} else {
			fillTexBuffer(FaceMaskFilter.maskcoor);
		}
		
		// Index arrays of three or fewer entries (at most one triangle) fall back to
		// FaceMaskFilter.indexs. Null texture coordinates fall back to FaceMaskFilter.maskcoor.
		if(indexs != null && indexs.length > 3) {
			fillIndexBuffer(indexs);
		} else {
			fillIndexBuffer(FaceMaskFilter.indexs);
		}
	}
	
	/**
	 * put leaves the position at the end of the buffer; glProcess rewinds it before drawing.
	 */
	private void fillIndexBuffer(short[] indexs) {
		indexBuffer = ByteBuffer.allocateDirect(2 * indexs.length).order(ByteOrder.nativeOrder()).asShortBuffer();
		indexBuffer.position(0);
		indexBuffer.put(indexs);
	}
	
	private void fillTexBuffer(float[] texCoors) {
		this.texBuffer = ByteBuffer.allocateDirect(4 * texCoors.length).order(ByteOrder.nativeOrder()).asFloatBuffer();
		texBuffer.position(0);
		texBuffer.put(texCoors);
	}
	
	@Override
	public int glInit() {
		program = new TextureProgram();
		program.compile();

		glVertexPosition = program.getAttribLocation("aVertexCo");
		glVertexTexture = program.getAttribLocation("aTextureCo");
		
		program.use();
		program.setUniform1i("uTexture", 0);
		
		maskTexture = context.getTextureManager().addTexture(maskTexturePath);
		// The texture stays assigned even when loading fails, and glProcess skips drawing for as
		// long as its state is not Active.
		if(!maskTexture.load()) {
			return -1;
		}
		return 0;
	}

	@Override
	public void onEvent(FalconEvent event) {
		this.event = event;
	}
	
	@Override
	public void dispose() {
		if(maskTexture != null) {
			context.getTextureManager().removeTexture(maskTexture);
		}
		
		if(program != null) {
			program.dispose();
			program = null;
		}
	}
	
	@Override
	public void glProcess(FBO fbo, int width, int height, int textureId) {
		if(program == null || maskTexture == null 
			|| event == null || event.detectResult == null 
			|| event.detectResult.faceCount <= 0
			|| maskTexture.getTextureInfo().state != SourceState.Active) {
			return;
		}
		
		program.use();
		maskTexture.bind(0);
		program.setUniform1i("uTexture", 0);
		
		// Every face is drawn into the same fbo with the same mask texture; only the vertex
		// positions change from face to face.
		for(int i = 0; i < event.detectResult.faceCount; i++) {
			//设置当前的fbo输出为Buffer
			fbo.bind();
			
			program.enableVertexAttribArray(glVertexPosition);
			program.enableVertexAttribArray(glVertexTexture);
			
			//传递人脸坐标
			posBuffer.position(0);
			posBuffer.put(event.detectResult.faces[i].points);
			posBuffer.position(0);
			
			program.setVertexAttribute(glVertexPosition, 2, GLES20.GL_FLOAT, false, 0, posBuffer);
			//传递纹理坐标
			texBuffer.position(0);
			program.setVertexAttribute(glVertexTexture, 2, GLES20.GL_FLOAT, false, 0, texBuffer);
			
			indexBuffer.position(0);
			GLES20.glEnable(GLES20.GL_BLEND);
			// GL_ONE for the source adds mask colours unscaled while the destination is dimmed by
			// the mask's alpha, which suits premultiplied-alpha textures.
			GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			
			// Back-face culling with counter-clockwise front faces drops triangles whose projected
			// vertices wind clockwise, so the winding order of the index list decides what is
			// visible.
			GLES20.glEnable(GLES20.GL_CULL_FACE);
			GLES20.glCullFace(GLES20.GL_BACK);
			GLES20.glFrontFace(GLES20.GL_CCW);
			
			// The count is the buffer's capacity, so every index is drawn, three per triangle.
			GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexBuffer.capacity(),  GLES20.GL_UNSIGNED_SHORT, indexBuffer);
			
			GLES20.glDisable(GLES20.GL_CULL_FACE);
			GLES20.glDisable(GLES20.GL_BLEND);
			
			program.disableVertexAttribArray(glVertexPosition);
			program.disableVertexAttribArray(glVertexTexture);
			
			fbo.unBind();
		}
	}
}
