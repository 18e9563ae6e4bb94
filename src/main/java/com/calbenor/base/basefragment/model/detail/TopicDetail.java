/*
 * Serializable pair of a TopicSongDetail and a MagicDetail in public fields, both null until
 * assigned.
 */
package com.calbenor.base.basefragment.model.detail;

import java.io.Serializable;

public class TopicDetail implements Serializable {

    private static final long serialVersionUID = 1270383355048984248L;

    public TopicSongDetail song;

    public MagicDetail magicEmoji;
}
