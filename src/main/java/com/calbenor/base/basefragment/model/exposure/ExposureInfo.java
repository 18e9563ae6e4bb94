/*
 * Serializable record of one item's exposure state: visibility, first visible time, logged flag,
 * duration and a deferred LogAction; Lombok @Data generates accessors, equals, hashCode and
 * toString.
 */
package com.calbenor.base.basefragment.model.exposure;

import java.io.Serializable;

import lombok.Data;

@Data
public class ExposureInfo implements Serializable {
  public int id;
  public boolean visible;
  public long firstVisibleTime;
  public boolean logged;
  private boolean picloaded;
  private long duration;
  public LogAction logAction;
  private boolean is_history = false;
  private boolean isFav = false;
  private boolean is4G = false;

}
