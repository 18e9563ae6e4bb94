package com.garbeto.media.video;

/**
 * Public mutable defaults, rising from low to high.
 */
public class FilterLevels {
	public float low = 0.2f;
	public float mid = 0.4f;
	public float high = 0.6f;
}
