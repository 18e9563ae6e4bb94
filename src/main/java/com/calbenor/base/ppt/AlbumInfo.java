/*
 * Album data: ordered picture pages, music id, URI, MD5, and local music path.
 */
package com.calbenor.base.ppt;

import java.util.List;

import lombok.Data;

@Data
public class AlbumInfo {
    private List<Picture> pages;

    private String musicId;
    private String musicUri;
    private String musicMd5;

    private String localMusicPath;
}
