/*
 * Serializable music entry that wraps a MusicBean together with path, size, id and position
 * fields. Every field is public and also has a plain getter and setter, so direct writes and
 * setter calls change the same state with no checks. Java serialization writes a non-null
 * musicBean along with this object, since MusicBean is serializable too.
 */
package com.calbenor.base.basefragment.model.detail;

import java.io.Serializable;

public class MusicInfo implements Serializable {

    private static final long serialVersionUID = -4679968491933310504L;

    public String srcPosition;

    public String subtitlePath;

    public String display_name;

    public String path;

    /**
     * Starts as an empty string rather than null, unlike the other string fields, so a thumbnail
     * that was never set reads as an empty string.
     */
    public String thumbnail = "";

    public String userId;

    /**
     * Held as a long, so values past the int range still fit.
     */
    public long size;

    public int localId;

    public int position;

    public int itemType;

    public int topicType;

    public int download;

    public MusicBean musicBean;

    public void setSrcPosition(String srcPosition) {
        this.srcPosition = srcPosition;
    }

    public void setSubtitlePath(String subtitlePath) {
        this.subtitlePath = subtitlePath;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setLocalId(int localId) {
        this.localId = localId;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setTopicType(int topicType) {
        this.topicType = topicType;
    }

    public void setDownload(int download) {
        this.download = download;
    }

    /**
     * Stores the given reference without copying, so later changes to that MusicBean are seen
     * through this object.
     */
    public void setMusicBean(MusicBean musicBean) {
        this.musicBean = musicBean;
    }

    public String getSrcPosition() {
        return srcPosition;
    }

    public String getSubtitlePath() {
        return subtitlePath;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public String getPath() {
        return path;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getUserId() {
        return userId;
    }

    public long getSize() {
        return size;
    }

    public int getLocalId() {
        return localId;
    }

    public int getPosition() {
        return position;
    }

    public int getItemType() {
        return itemType;
    }

    public int getTopicType() {
        return topicType;
    }

    public int getDownload() {
        return download;
    }

    public MusicBean getMusicBean() {
        return musicBean;
    }


    /**
     * Builds the text from the getters in field order; null fields print as null, and musicBean
     * prints through the toString that MusicBean inherits from Object, giving its class name and
     * hash code rather than its fields.
     */
    @Override
    public String toString() {
        return "MusicInfo(srcPosition=" + this.getSrcPosition() + ", subtitlePath=" + this.getSubtitlePath() + ", display_name=" + this.getDisplay_name() + ", path=" + this.getPath() + ", thumbnail=" + this.getThumbnail() + ", userId=" + this.getUserId() + ", size=" + this.getSize() + ", localId=" + this.getLocalId() + ", position=" + this.getPosition() + ", itemType=" + this.getItemType() + ", topicType=" + this.getTopicType() + ", download=" + this.getDownload() + ", musicBean=" + this.getMusicBean() + ")";
    }
}
