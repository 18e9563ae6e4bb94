/*
 * Holds one push payload that fastjson decodes from JSON and exposes through the IPushAdapter
 * getters. parse reads the top-level fields by their @JSONField keys, then decodes the extraInfo
 * text a second time into an ExtraInfo kept in extraData. Most interface getters forward to a
 * single field. Type, subtype, caller and message id come from extraData instead, and fall back to
 * an empty string when it is null. ExtraInfo gives value equality over its five string fields.
 */
package com.calbenor.android.core.push.internal.gcm.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.JSON;
import com.calbenor.android.core.push.IPushAdapter;

import java.io.Serializable;

public class GCMPushAdapter implements IPushAdapter{

    @JSONField(name = "title")
    private String title;
    @JSONField(name = "body")
    private String body;
    @JSONField(name = "pushId")
    private String pushId;
    @JSONField(name = "landingUrl")
    private String landingUrl;
    /**
     * A key absent from the JSON leaves the Java default: 0 here and for userId, createTime and
     * msgType, and null for the string fields.
     */
    @JSONField(name = "ttl")
    private int ttl;
    @JSONField(name = "userId")
    private long userId;
    /**
     * Raw JSON text. getExtra returns it unchanged, while parse decodes it into extraData.
     */
    @JSONField(name = "extraInfo")
    private String extraInfo;
    @JSONField(name = "createTime")
    private long createTime;
    /**
     * Read from the "icon" key rather than a key named after the field; getIcon returns it.
     */
    @JSONField(name = "icon")
    private String picUrl;
    /**
     * Exposed to callers through getRemoteType.
     */
    @JSONField(name = "msgType")
    private int msgType;

    /**
     * Null until parse sets it, and stays null whenever decoding extraInfo yields no object.
     */
    private ExtraInfo extraData;

    /**
     * fastjson fills the annotated fields through these setters while parse runs.
     */
    public void setBody(String body) {
        this.body = body;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * Called by parse after the top-level decode. Every getter that reads extraData checks it for
     * null first.
     */
    public void setExtraData(ExtraInfo extraData) {
        this.extraData = extraData;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setLandingUrl(String landingUrl) {
        this.landingUrl = landingUrl;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * Also backs getTicker, so ticker and title are always the same text.
     */
    @Override
    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getPushId() {
        return pushId;
    }

    /**
     * Backs both getPoster and getUrl.
     */
    public String getLandingUrl() {
        return landingUrl;
    }

    @Override
    public int getTtl() {
        return ttl;
    }

    public long getUserId() {
        return userId;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    @Override
    public long getCreateTime() {
        return createTime;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public int getMsgType() {
        return msgType;
    }

    public ExtraInfo getExtraData() {
        return extraData;
    }

    /**
     * Decodes in two steps, and the null check skips the second when the first yields no object.
     * Example: {"title":"Hi","extraInfo":"{\"pushType\":\"chat\"}"} gives getTitle "Hi", getType
     * "chat" and getSubType null, because extraData exists but has no pushSubType.
     */
    public static GCMPushAdapter parse(String data) {
        GCMPushAdapter gcmPush = JSON.parseObject(data, GCMPushAdapter.class);
        if (gcmPush != null) {
            // extraInfo holds a nested JSON string
            gcmPush.setExtraData(JSON.parseObject(gcmPush.getExtraInfo(), ExtraInfo.class));
        }
        return gcmPush;
    }

    /**
     * Uses the top-level pushId, not the pushId inside ExtraInfo.
     */
    @Override
    public String getId() {
        return getPushId();
    }

    @Override
    public String getInfo() {
        return getBody();
    }

    @Override
    public String getTicker() {
        return getTitle();
    }

    @Override
    public String getIcon() {
        return getPicUrl();
    }

    /**
     * Returns the same landing URL as getUrl.
     */
    @Override
    public String getPoster() {
        return getLandingUrl();
    }

    @Override
    public String getUrl() {
        return getLandingUrl();
    }

    /**
     * Returns an empty string only when extraData is null. A pushType missing inside ExtraInfo
     * comes back as null.
     */
    @Override
    public String getType() {
        return getExtraData() != null ? getExtraData().getPushType() : "";
    }

    @Override
    public String getSubType() {
        return getExtraData() != null ? getExtraData().getPushSubType() : "";
    }

    @Override
    public int getRemoteType() {
        return getMsgType();
    }

    @Override
    public String getExtra() {
        return getExtraInfo();
    }

    @Override
    public String getCaller() {
        return getExtraData() != null ? getExtraData().getCaller() : "";
    }

    @Override
    public String getMessageId() {
        return getExtraData() != null ? getExtraData().getMessageId() : "";
    }

    /**
     * Always 0, whatever the payload holds.
     */
    @Override
    public int getTemplate() {
        return 0;
    }

    /**
     * Target of the second decode in parse. Its five keys map to fields of the same names.
     */
    public static class ExtraInfo implements Serializable {

        @JSONField(name = "pushId")
        private String pushId;

        @JSONField(name = "messageId")
        private String messageId;
        @JSONField(name = "pushType")
        private String pushType;
        @JSONField(name = "pushSubType")
        private String pushSubType;
        @JSONField(name = "caller")
        private String caller;

        @Override
        public String toString() {
            return "GCMPushAdapter.ExtraInfo(" + "pushId=" + this.getPushId() + ", messageId=" + this.getMessageId() + ", pushType=" + this.getPushType() + ", pushSubType=" + this.getPushSubType() + ", caller=" + this.getCaller() + ")";
        }

        public void setCaller(String caller) {
            this.caller = caller;
        }

        public void setMessageId(String messageId) {
            this.messageId = messageId;
        }

        public void setPushId(String pushId) {
            this.pushId = pushId;
        }

        public void setPushSubType(String pushSubType) {
            this.pushSubType = pushSubType;
        }

        public void setPushType(String pushType) {
            this.pushType = pushType;
        }

        /**
         * equals calls this on the other object, so a subclass that overrides it to reject this
         * type makes equality fail in both directions.
         */
        protected boolean canEqual(Object other) {
            return other instanceof GCMPushAdapter.ExtraInfo;
        }

        /**
         * Compares pushId, messageId, pushType, pushSubType and caller in that order and returns
         * false at the first mismatch. Two nulls count as equal, but a null against a value does
         * not.
         */
        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            } else if (!(o instanceof GCMPushAdapter.ExtraInfo)) {
                return false;
            } else {
                GCMPushAdapter.ExtraInfo other = (GCMPushAdapter.ExtraInfo) o;
                if (!other.canEqual(this)) {
                    return false;
                } else {
                    Object this$pushId = this.getPushId();
                    Object other$pushId = other.getPushId();
                    if (this$pushId == null) {
                        if (other$pushId != null) {
                            return false;
                        }
                    } else if (!this$pushId.equals(other$pushId)) {
                        return false;
                    }

                    Object this$messageId = this.getMessageId();
                    Object other$messageId = other.getMessageId();
                    if (this$messageId == null) {
                        if (other$messageId != null) {
                            return false;
                        }
                    } else if (!this$messageId.equals(other$messageId)) {
                        return false;
                    }

                    Object this$pushType = this.getPushType();
                    Object other$pushType = other.getPushType();
                    if (this$pushType == null) {
                        if (other$pushType != null) {
                            return false;
                        }
                    } else if (!this$pushType.equals(other$pushType)) {
                        return false;
                    }

                    Object this$pushSubType = this.getPushSubType();
                    Object other$pushSubType = other.getPushSubType();
                    if (this$pushSubType == null) {
                        if (other$pushSubType != null) {
                            return false;
                        }
                    } else if (!this$pushSubType.equals(other$pushSubType)) {
                        return false;
                    }

                    Object this$caller = this.getCaller();
                    Object other$caller = other.getCaller();
                    if (this$caller == null) {
                        if (other$caller != null) {
                            return false;
                        }
                    } else if (!this$caller.equals(other$caller)) {
                        return false;
                    }

                    return true;
                }
            }
        }

        /**
         * Starts at 1, multiplies by 59 per field and adds 43 for each null. With all five fields
         * null: 102, 6061, 357642, 21100921, then 1244954382. Real strings make the int wrap
         * silently.
         */
        @Override
        public int hashCode() {
            int result = 1;
            Object $pushId = this.getPushId();
            result = result * 59 + ($pushId == null ? 43 : $pushId.hashCode());
            Object $messageId = this.getMessageId();
            result = result * 59 + ($messageId == null ? 43 : $messageId.hashCode());
            Object $pushType = this.getPushType();
            result = result * 59 + ($pushType == null ? 43 : $pushType.hashCode());
            Object $pushSubType = this.getPushSubType();
            result = result * 59 + ($pushSubType == null ? 43 : $pushSubType.hashCode());
            Object $caller = this.getCaller();
            result = result * 59 + ($caller == null ? 43 : $caller.hashCode());
            return result;
        }

        public String getPushId() {
            return this.pushId;
        }

        public String getMessageId() {
            return this.messageId;
        }

        public String getPushType() {
            return this.pushType;
        }

        public String getPushSubType() {
            return this.pushSubType;
        }

        public String getCaller() {
            return this.caller;
        }
    }
}
