/*
 * Wraps one offscreen GL framebuffer whose colour attachment is a texture, either generated here
 * on first use or supplied by the caller, with an optional 16-bit depth renderbuffer. The
 * framebuffer is created lazily on the first bind, bind(int) or copy call, so all of them must run
 * on the GL thread. bind records the current viewport and framebuffer binding and unBind restores
 * them. Each bind therefore has to be matched by unBind before the next bind overwrites the saved
 * values.
 */
package com.uc.falcon.graphics.filter;

import android.opengl.GLES20;

import com.uc.falcon.base.FBO;

/**
 * FBO封装类
 *
 */
public class FrameBuffer implements FBO {
	/**
	 * Slot 0 is this framebuffer, 1 is the framebuffer bound before bind (restored on unBind), 2
	 * is the depth renderbuffer and 3 is the colour texture when this object generated it.
	 */
	private int mIdTemp[] = new int[4];
	private boolean isFrameCreated = false;
	private int texType = GLES20.GL_TEXTURE_2D;
	private int texFormat = GLES20.GL_RGBA;
	private int width = 720;
	private int height = 1280;
	private int minParams = GLES20.GL_LINEAR;
	private int maxParams = GLES20.GL_LINEAR;
	private int wrapS = GLES20.GL_CLAMP_TO_EDGE;
	private int wrapT = GLES20.GL_CLAMP_TO_EDGE;
	private boolean hasRenderBuffer = false;
	private int bindTextureId = 0;
	
	private boolean needSwap = false;
	private int viewport[] = new int[4];

	public FrameBuffer(int width, int height, boolean hasRenderBuffer) {
		this.width = width;
		this.height = height;
		this.hasRenderBuffer = hasRenderBuffer;
	}

	/**
	 * Allocates width by height storage with no initial pixels and leaves the new texture bound to
	 * texType.
	 */
	private void genTexture(int index) {
		GLES20.glGenTextures(1, mIdTemp, index);
		GLES20.glBindTexture(texType, mIdTemp[index]);
		GLES20.glTexImage2D(texType, 0, texFormat, width, height, 0, texFormat, GLES20.GL_UNSIGNED_BYTE, null);
		GLES20.glTexParameteri(texType, GLES20.GL_TEXTURE_MIN_FILTER, minParams);
		GLES20.glTexParameteri(texType, GLES20.GL_TEXTURE_MAG_FILTER, maxParams);
		GLES20.glTexParameteri(texType, GLES20.GL_TEXTURE_WRAP_S, wrapS);
		GLES20.glTexParameteri(texType, GLES20.GL_TEXTURE_WRAP_T, wrapT);
	}

	/**
	 * A glid of -1 asks for a generated texture; any other value becomes the colour attachment.
	 * The body runs once, and later calls return at once.
	 */
	private void create(int glid) {
		if(!isFrameCreated) {
			if(glid == -1) {
				genTexture(3);
				bindTextureId = mIdTemp[3];
			} else {
				bindTextureId = glid;
			}
			
			// Saves the caller's framebuffer so the binding can be put back at the end, leaving
			// GL's framebuffer binding as it was before creation.
			GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, mIdTemp, 1);
			GLES20.glGenFramebuffers(1, mIdTemp, 0);
			
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mIdTemp[0]);
			GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, texType, bindTextureId, 0);
			
			if (hasRenderBuffer) {
				GLES20.glGenRenderbuffers(1, mIdTemp, 2);
				GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, mIdTemp[2]);
				GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, width, height);
				GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, mIdTemp[2]);
				
				GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
			}
			
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mIdTemp[1]);
			isFrameCreated = true;
		}
	}
	
	@Override
	public void bind() {
		create(-1);
		
		GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0);
		GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, mIdTemp, 1);
		
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mIdTemp[0]);
		GLES20.glViewport(0, 0, width, height);
	}
	
	/**
	 * Attaches texId on every call, not just the first, so one framebuffer can render into
	 * different textures; that texture is then what getCacheTextureId returns.
	 */
	public void bind(int texId) {
		bindTextureId = texId;
		create(bindTextureId);
		
		GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0);
		GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, mIdTemp, 1);
		
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mIdTemp[0]);
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, texType, bindTextureId, 0);
		GLES20.glViewport(0, 0, width, height);
	}
	
	@Override
	public void unBind() {
		if(mIdTemp != null) {
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mIdTemp[1]);
		}
		
		GLES20.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
	}

	@Override
	public void swap() {
		needSwap = true;
	}

	/**
	 * Temporarily attaches texId so it becomes the read source, then copies its lower-left width
	 * by height region into the cached texture with glCopyTexSubImage2D. Afterwards it reattaches
	 * the cached texture and restores the previous binding. The viewport is not changed.
	 */
	@Override
	public void copy(int texId) {
		create(-1);
		
		GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, mIdTemp, 1);
		
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mIdTemp[0]);
		
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, texType, texId, 0);
		
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, bindTextureId);
		GLES20.glCopyTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, 0, 0, width, height);
		
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, texType, bindTextureId, 0);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mIdTemp[1]);
	}

	@Override
	public int getCacheTextureId() {
		return bindTextureId;
	}

	@Override
	public int getWidth() {
		return width;
	}
	
	@Override
	public int getHeight() {
		return height;
	}
	
	@Override
	public void dispose() {
		// Slot 3 holds only a texture generated here; one passed in through bind(int) is left to its owner.
		GLES20.glDeleteTextures(1, mIdTemp, 3);
		GLES20.glDeleteFramebuffers(1, mIdTemp, 0);
		GLES20.glDeleteRenderbuffers(1, mIdTemp, 2);
	}
}
