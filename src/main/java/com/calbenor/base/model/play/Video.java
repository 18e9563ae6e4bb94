/*
 * Serializable video model whose getters, setters, equals, hashCode and toString come from
 * Lombok's @Data; it holds play addresses keyed by string plus duet, pk-count and vote fields.
 */
package com.calbenor.base.model.play;

import java.io.Serializable;
import java.util.HashMap;

import lombok.Data;

@Data
public class Video implements Serializable {

  private static final long serialVersionUID = -4506737426463229565L;

  /**
   * Starts as an empty map rather than null.
   */
  protected HashMap<String, VideoUri> playUrls = new HashMap<>();
  protected String preLoadUrl;
  protected boolean allowDuet;
  protected boolean dueted;
  protected String duetVid;
  protected String duetOwnerId;
  protected String duetOwnerName;
  protected String duetOwnerIcon;
  protected String duetOwnerPoster;
  protected String duetSourceUrl;
  protected boolean duetSourceDeleted;
  protected boolean duetSourceBreakRule;
  protected int pkLeftCount;
  protected int pkRightCount;
  protected boolean isVote;
  protected boolean isSupportAuthor;
}
