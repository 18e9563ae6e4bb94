/*
 * Serializable holder for four display strings of the mission area: a banner name, a banner
 * picture URL, a rule URL and a guide URL. Value semantics come from equals and hashCode, which
 * compare all four strings and treat null as a value of its own, and toString prints them in
 * declaration order.
 */
package com.calbenor.base.model.mission;

import java.io.Serializable;

public class MissionMiscConfig implements Serializable {

    /**
     * Fixed serialization id; keeping it lets serialized instances still be read after compatible
     * field changes, while changing it makes older streams fail to deserialize.
     */
    private static final long serialVersionUID = -5896070209282251491L;
    /**
     * Each string starts as empty rather than null, but the setters accept null, which equals and
     * hashCode both handle.
     */
    private String bannerShowName = "";
    private String bannerPicUrl = "";
    private String ruleUrl = "";
    private String guideUrl = "";

    @Override
    public String toString() {
        return "MissionMiscConfig(bannerShowName=" + this.getBannerShowName() + ", bannerPicUrl=" + this.getBannerPicUrl() + ", ruleUrl=" + this.getRuleUrl() + ", guideUrl=" + this.getGuideUrl() + ")";
    }

    public void setBannerPicUrl(String bannerPicUrl) {
        this.bannerPicUrl = bannerPicUrl;
    }

    public void setBannerShowName(String bannerShowName) {
        this.bannerShowName = bannerShowName;
    }

    public void setGuideUrl(String guideUrl) {
        this.guideUrl = guideUrl;
    }

    public void setRuleUrl(String ruleUrl) {
        this.ruleUrl = ruleUrl;
    }

    public String getBannerShowName() {
        return this.bannerShowName;
    }

    public String getBannerPicUrl() {
        return this.bannerPicUrl;
    }

    public String getRuleUrl() {
        return this.ruleUrl;
    }

    public String getGuideUrl() {
        return this.guideUrl;
    }

    /**
     * Lets a subclass refuse equality with its parent type; equals calls it on the other object so
     * both directions of the comparison agree.
     */
    protected boolean canEqual(Object other) {
        return other instanceof MissionMiscConfig;
    }

    /**
     * Two configs are equal when the other passes canEqual and each of the four strings matches,
     * where null matches only null; the first mismatch returns false.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof MissionMiscConfig)) {
            return false;
        } else {
            MissionMiscConfig other = (MissionMiscConfig) o;
            if (!other.canEqual(this)) {
                return false;
            } else {
                String this$bannerShowName = this.getBannerShowName();
                String other$bannerShowName = other.getBannerShowName();
                if (this$bannerShowName == null) {
                    if (other$bannerShowName != null) {
                        return false;
                    }
                } else if (!this$bannerShowName.equals(other$bannerShowName)) {
                    return false;
                }

                String this$bannerPicUrl = this.getBannerPicUrl();
                String other$bannerPicUrl = other.getBannerPicUrl();
                if (this$bannerPicUrl == null) {
                    if (other$bannerPicUrl != null) {
                        return false;
                    }
                } else if (!this$bannerPicUrl.equals(other$bannerPicUrl)) {
                    return false;
                }

                String this$ruleUrl = this.getRuleUrl();
                String other$ruleUrl = other.getRuleUrl();
                if (this$ruleUrl == null) {
                    if (other$ruleUrl != null) {
                        return false;
                    }
                } else if (!this$ruleUrl.equals(other$ruleUrl)) {
                    return false;
                }

                String this$guideUrl = this.getGuideUrl();
                String other$guideUrl = other.getGuideUrl();
                if (this$guideUrl == null) {
                    if (other$guideUrl != null) {
                        return false;
                    }
                } else if (!this$guideUrl.equals(other$guideUrl)) {
                    return false;
                }

                return true;
            }
        }
    }

    /**
     * Folds the four strings in order, starting from 1 and multiplying by 59 before adding each
     * string's hash or 43 for null, so equal configs hash equally. With all four null:
     * 1*59+43=102, 102*59+43=6061, 6061*59+43=357642, 357642*59+43=21100921; for real strings the
     * int arithmetic may overflow and wrap, which a hash allows.
     */
    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        String $bannerShowName = this.getBannerShowName();
        result = result * PRIME + ($bannerShowName == null ? 43 : $bannerShowName.hashCode());
        String $bannerPicUrl = this.getBannerPicUrl();
        result = result * PRIME + ($bannerPicUrl == null ? 43 : $bannerPicUrl.hashCode());
        String $ruleUrl = this.getRuleUrl();
        result = result * PRIME + ($ruleUrl == null ? 43 : $ruleUrl.hashCode());
        String $guideUrl = this.getGuideUrl();
        result = result * PRIME + ($guideUrl == null ? 43 : $guideUrl.hashCode());
        return result;
    }
}
