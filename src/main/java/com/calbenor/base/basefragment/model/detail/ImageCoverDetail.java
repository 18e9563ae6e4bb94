/*
 * Serializable cover image: static and animated image URLs, an average hue string, and pixel width
 * and height.
 */
package com.calbenor.base.basefragment.model.detail;

import java.io.Serializable;

public class ImageCoverDetail implements Serializable {
    private static final long serialVersionUID = -5464027719426776795L;
    public String url;
    public String gifUrl;
    public String averageHue;
    public int width;
    public int height;
}
