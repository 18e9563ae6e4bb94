package com.garbeto.media.video;

/**
 * Public mutable defaults, rising from brightness to opacity.
 */
public class FilterLevels {
	public float brightness = 0.2f;
	public float vivid = 0.4f;
	public float opacity = 0.6f;
}
