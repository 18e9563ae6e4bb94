/*
 * Holds wallet qualification data as plain serializable fields, with Lombok @Data generating the
 * accessors, equals, hashCode and toString, plus two nested serializable holders for the hashtag
 * and copywriting text.
 */
package com.calbenor.android.wallet.bean;

import android.support.annotation.Keep;

import java.io.Serializable;

import lombok.Data;

@Data
@Keep
public class WalletQualification implements Serializable {
    /**
     * Fixed so that serialized instances stay readable while the field set matches.
     */
    private static final long serialVersionUID = -7526028171261158246L;
    private String title;
    private String content;
    private String walletUrl;
    private String userName;
    private int userType;
    private String duetVideoId;
    private boolean allowUpload;
    private String token;
    private String finishShotDesc;
    private String interruptDesc;
    private String magicId;
    private HashTag hashTag;
    private CopyWriter copyWriter;
    /**
     * Starts true, so an instance whose setter is never called reports that the dialog is needed.
     */
    private boolean needPopDialog = true;
    private String musicId;

    @Data
    @Keep
    public static class HashTag implements Serializable {
        private static final long serialVersionUID = 6942219831424302998L;
        private String inviteVideoTag;
        private String hotVideoTag;
    }

    @Data
    @Keep
    public static class CopyWriter implements Serializable {
        private static final long serialVersionUID = 6404467052404830710L;

        private String shootGuide;
    }
}
