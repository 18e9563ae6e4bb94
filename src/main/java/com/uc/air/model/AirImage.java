/*
 * Describes an image to detect: raw bytes, pixel format, height, width, stride and a timestamp.
 */
package com.uc.air.model;

/**
 * 图片类，表示待检测的图片
 */
public class AirImage {
	
	public byte[] imageData;
	
	public int pixelFormat;
	
	public int height;
	
	public int width;
	
	public int stride;
	
	public class AirTime {
		long second;
		long microSeconds;
	}

	public AirTime timeStamp;
}
