/*
 * A serializable pair of board position and score, with public fields that are read directly.
 */
package com.calbenor.base.basefragment.model.detail;

import java.io.Serializable;

/**
 * The place and score of a video on a leader board.
 */
public class VideoRankDetail implements Serializable {
    private static final long serialVersionUID = 1L;

    public int rank;
    public long score;
}
