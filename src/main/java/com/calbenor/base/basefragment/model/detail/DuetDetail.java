/*
 * Serializable description of a video used in a duet: its ids, author name and icon, poster, two
 * playback URLs, original and produced counts, and flags for author support, deletion, voting and
 * rule breaches. Lombok supplies accessors, equality and toString.
 */
package com.calbenor.base.basefragment.model.detail;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode
@ToString
public class DuetDetail implements Serializable {
    private static final long serialVersionUID = -1666907532310556366L;
    public String vid;
    public int uid;
    public String username;
    public String icon;
    public String poster;
    public String playSDUrl;
    public String playLDUrl;
    public boolean isSupportAuthor;
    public boolean isDelete;
    public int originalCount;
    public int produceCount;
    public boolean isVote;
    public int topicType;
    public boolean isBreakRule;
}
