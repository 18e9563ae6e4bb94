/*
 * Serializable holder of public fields with no methods, read and written directly by callers.
 */
package com.calbenor.base.basefragment.model.detail;

import java.io.Serializable;

public class TopicSceneDetail implements Serializable {

    private static final long serialVersionUID = -7991500294398859604L;

    public String id;

    public String title;

    public int topicId;

    public String singer;

    public int topicType;

    public String poster;

    public boolean followed;

    public boolean isBreakRule;

    public String videoId;

    public int videoNum;

    public boolean isDeleted;

    /**
     * A long here, while TopicSongDetail keeps userId as a String, so passing it between them
     * needs conversion.
     */
    public long userId;

    public boolean allowRecord;
}
