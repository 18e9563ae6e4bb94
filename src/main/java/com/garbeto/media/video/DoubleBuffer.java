/*
 * Keeps two lazily created offscreen framebuffers of one fixed size, each backed by an RGBA color
 * texture. A pass can render into one while reading the other. bindCurrent makes the current slot
 * the render target, creating it on first use, and swap flips which slot is current. All GL calls
 * need a current context on the calling thread, and release deletes both framebuffers and
 * textures.
 */
package com.garbeto.media.video;

import android.opengl.GLES20;

public class DoubleBuffer {
	
	private FrameBuffer2[] buffers = new FrameBuffer2[2];
	private int index = 0;
	private int width;
	private int height;
	
	public DoubleBuffer(int width, int height){
		this.width = width;
		this.height = height;
	}
	
	private static class FrameBuffer2 {
		
		// [0] previously bound framebuffer, [1] own framebuffer, [2] color texture
		private int[] ids = new int[3];

		FrameBuffer2(int width, int height) {
			int[] args = new int[1];
			// The binding current at construction is saved in ids[0] and rebound at the end, so
			// creating a buffer leaves the caller's framebuffer bound.
			GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, ids, 0);
			GLES20.glGenFramebuffers(1, ids, 1);
			GLES20.glGenTextures(1, ids, 2);
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, ids[1]);
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[2]);
			args[0] = GLES20.GL_LINEAR;
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
					GLES20.GL_TEXTURE_MIN_FILTER, args[0]);
			args[0] = GLES20.GL_LINEAR;
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
					GLES20.GL_TEXTURE_MAG_FILTER, args[0]);
			args[0] = GLES20.GL_CLAMP_TO_EDGE;
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
					GLES20.GL_TEXTURE_WRAP_S, args[0]);
			args[0] = GLES20.GL_CLAMP_TO_EDGE;
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
					GLES20.GL_TEXTURE_WRAP_T, args[0]);
			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA,
					width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE,
					null);
			GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,
					GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D,
					ids[2], 0);
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, ids[0]);
		}

		int bindFramebuffer() {
			// Records whatever framebuffer is bound right now, so unbindFramebuffer returns to
			// that one rather than to framebuffer 0.
			GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, ids, 0);
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, ids[1]);
			return ids[1];
		}

		int unbindFramebuffer() {
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, ids[0]);
			return ids[0];
		}

		int getTexture() {
			return ids[2];
		}

		void destroy() {
			GLES20.glDeleteFramebuffers(1, ids, 1);
			GLES20.glDeleteTextures(1, ids, 2);
		}
	}
	
	/**
	 * The slot is allocated on its first bind, so the constructor makes no GL calls.
	 */
	public int bindCurrent() {
		if(buffers[index] == null) {
			buffers[index] = new FrameBuffer2(width, height);}
		return buffers[index].bindFramebuffer();
	}

	public void restoreDefaultFramebuffer() {
		if(buffers[index] != null)
		buffers[index].unbindFramebuffer();
	}
	
	public void swap() {
		// XOR with 1 toggles between the slots: 0 becomes 1 and 1 becomes 0.
		index = index ^ 1;
	}
	
	public void release(){
		if(buffers[0] != null){
			buffers[0].destroy();
			buffers[0] = null;
		}
		if(buffers[1] != null){
			buffers[1].destroy();
			buffers[1] = null;
		}
	}
	
	public int getCurrentTexture(){
		// -1 means the current slot has never been bound.
		return buffers[index] != null ? buffers[index].getTexture() : -1;
	}
	
	public int getWidth(){
		return width;
	}
	
	public int getHeight(){
		return height;
	}
}
