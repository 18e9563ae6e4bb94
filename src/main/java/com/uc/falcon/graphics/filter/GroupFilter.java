/*
 * Holds an ordered list of child filters and forwards init, event, draw and dispose calls to them
 * in insertion order. glProcess draws a child only when the latest event's drawType shares at
 * least one bit with the child's category. Because of this, onEvent must be called before
 * glProcess.
 */
package com.uc.falcon.graphics.filter;

import com.uc.falcon.core.FalconContext;
import com.uc.falcon.base.FBO;
import com.uc.falcon.base.model.FalconEvent;

import java.util.ArrayList;

public class GroupFilter extends AFilter {
	
	private FalconEvent event;
	private ArrayList<IFilter> filters = new ArrayList<IFilter>();

	public GroupFilter(FalconContext context) {
		super(context);
	}
	
	@Override
	public int glInit() {
		for(IFilter filter : filters) {
			filter.glInit();
		}
		
		return 0;
	}

	@Override
	public void onEvent(FalconEvent event) {
		this.event = event;
		for(IFilter filter : filters) {
			filter.onEvent(event);
		}
	}

	@Override
	public void glProcess(FBO fbo, int width, int height, int cacheId) {
		for(IFilter filter : filters) {
			// For example, a drawType of 0b101 runs a child of category 0b100 but skips one of
			// category 0b010; a category of 0 never runs.
			if((event.drawType & filter.getCategory()) != 0) {
				filter.glProcess(fbo, width, height, cacheId);
			}
		}
	}
	
	@Override
	public void dispose() {
		for(IFilter filter : filters) {
			filter.dispose();
		}
	}
	
	public void addFilter(IFilter filter) {
		filters.add(filter);
	}
	
	public void removeFilter(IFilter filter) {
		filters.remove(filter);
	}

}
