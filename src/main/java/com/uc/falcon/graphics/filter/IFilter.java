/*
 * Contract for one filter in a processing chain: GL setup, event delivery, per-frame drawing into
 * a framebuffer, pause/resume lifecycle, and a category bitmask.
 */
package com.uc.falcon.graphics.filter;

import com.uc.falcon.base.Disposable;
import com.uc.falcon.base.FBO;
import com.uc.falcon.base.model.FalconEvent;

/*
 * 处理链上的具体滤镜
 *
 */
public interface IFilter extends Disposable {
	public void setCategory(long category);
	public long getCategory();
	public int glInit();
	public void onEvent(FalconEvent event);
	
	//渲染开始
	public int create();
	public void glProcess(FBO fbo, int width, int height, int cacheId);
	public void destroy();
	//渲染结束
	
	public void pause();
	public void resume();
	public void restart();
}
