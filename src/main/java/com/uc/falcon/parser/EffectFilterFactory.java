package com.uc.falcon.parser;

import com.uc.falcon.core.FalconContext;
import com.uc.falcon.graphics.FilterGroup;
import com.uc.falcon.graphics.filter.IFilter;
import com.uc.falcon.graphics.filter.ShaderEffectFilter;

/**
 * Factory for creating effect filters from URL strings.
 * Known names map to bundled shader assets; any other name is used as the shader path.
 */
class EffectFilterFactory {

	public static IFilter createFilter(FalconContext context, String url) {
		int i = url.indexOf("://");
		String name = url.substring(i + 3, url.length());
		IFilter filter;
		switch (name) {
			case "shake":
				filter = new ShaderEffectFilter(context, "assets://glsl/incting.frag");
				break;
			case "wave":
				filter = new ShaderEffectFilter(context, "assets://glsl/effect.frag");
				break;
			case "ghost":
				filter = new ShaderEffectFilter(context, "assets://glsl/soul.frag");
				break;
			case "scale":
				filter = new ShaderEffectFilter(context, "assets://glsl/scale");
				((ShaderEffectFilter) filter).setEncodeFlag(true);
				break;
			case "blink":
				filter = new ShaderEffectFilter(context, "assets://glsl/blink");
				((ShaderEffectFilter) filter).setEncodeFlag(true);
				break;
			default:
				filter = new ShaderEffectFilter(context, name);
				break;
		}
		// Category 1 is set on the inner filter before it is wrapped, so the caller gets the
		// group, not the shader filter.
		filter.setCategory(1L);

		FilterGroup groupFilter = new FilterGroup(context);
		groupFilter.addFilter(filter);

		return groupFilter;
	}
}
