/*
 * Mutable holder for one share: the share type is fixed by the package-private constructor, and
 * every other field is filled by setters from ShareLauncher and read by SharePlatformResolver and
 * ShareTracker. Unset fields keep Java defaults: null strings, 0 and false.
 */
package com.calbenor.android.manager.share;

public class ShareParams {

    /**
     * Holds the media id, topic-set id or user uid, depending on the share type.
     */
    private String id;

    private int topicType;

    private String title;

    private String coverUrl;

    private ShareHelper.ShareType shareType;

    private String ownerId;

    private String ownerName;

    /**
     * When true, getAdStarPlatforms offers the AD_STAR platform.
     */
    private boolean adStar;

    /**
     * Set by shareMedia only for the video's owner, and only when the video can still be dueted.
     */
    private boolean allowDuet;

    /**
     * Set to true only by shareWebWithoutRef.
     */
    private boolean web;

    private String webUrl;

    private String webTitle;

    private String recoId;

    /**
     * Whether the shared video is itself a duet; ShareTracker reports it as is_duet "1" or "0".
     */
    private boolean isDuet;

    public void setTopicType(int topicType) {
        this.topicType = topicType;
    }

    public void setShareType(ShareHelper.ShareType shareType) {
        this.shareType = shareType;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setAdStar(boolean adStar) {
        this.adStar = adStar;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAllowDuet(boolean allowDuet) {
        this.allowDuet = allowDuet;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setWeb(boolean web) {
        this.web = web;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setDuet(boolean duet) {
        isDuet = duet;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public void setRecoId(String recoId) {
        this.recoId = recoId;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public void setWebTitle(String webTitle) {
        this.webTitle = webTitle;
    }

    public String getId() {
        return id;
    }

    public int getTopicType() {
        return topicType;
    }

    public String getTitle() {
        return title;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public ShareHelper.ShareType getShareType() {
        return shareType;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getRecoId()  {
        return recoId;
    }

    public boolean isAdStar() {
        return adStar;
    }

    public boolean isAllowDuet() {
        return allowDuet;
    }

    public boolean isWeb() {
        return web;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public String getWebTitle() {
        return webTitle;
    }

    public boolean isDuet() {
        return isDuet;
    }

    /**
     * Package-private, so only this package creates params; setShareType can change the type
     * afterwards.
     */
    ShareParams(ShareHelper.ShareType type) {
        this.shareType = type;
    }
}
