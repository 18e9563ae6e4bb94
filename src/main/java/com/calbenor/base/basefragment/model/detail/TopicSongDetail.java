/*
 * Serializable holder of public fields with no methods; booleans default to false and strings to
 * null.
 */
package com.calbenor.base.basefragment.model.detail;

import java.io.Serializable;

public class TopicSongDetail implements Serializable {

    private static final long serialVersionUID = 4472934407545025234L;

    public String id;

    public String title;

    public String url;

    public String poster;

    public int topicType;

    public String singer;

    public String md5;

    public String hint;

    public int videoNum;

    public boolean isBreakRule;

    public boolean isDeleted;

    /**
     * A String here, unlike the long userId in TopicSceneDetail.
     */
    public String userId;

    public boolean allowRecord;
}
