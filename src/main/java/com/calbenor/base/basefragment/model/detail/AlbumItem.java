/*
 * Serializable album image entry holding pixel width and height, a title and an image URL; Lombok
 * generates accessors, equals, hashCode and toString.
 */
package com.calbenor.base.basefragment.model.detail;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode
@ToString
public class AlbumItem implements Serializable{
    private static final long serialVersionUID = 2062208796965657534L;
    public int width;
    public int height;
    public String title;
    public String imageUrl;
}
