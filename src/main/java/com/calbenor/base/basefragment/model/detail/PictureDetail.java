/*
 * Serializable wrapper around one AlbumItem list; serializing it also writes the list, so the list
 * and its items must be serializable.
 */
package com.calbenor.base.basefragment.model.detail;

import java.io.Serializable;
import java.util.List;

public class PictureDetail implements Serializable {

    private static final long serialVersionUID = -8487826077260638110L;

    public List<AlbumItem> albumList;

    public void setAlbumList(List<AlbumItem> albumList) {
        this.albumList = albumList;
    }

    public List<AlbumItem> getAlbumList() {
        return albumList;
    }
}
