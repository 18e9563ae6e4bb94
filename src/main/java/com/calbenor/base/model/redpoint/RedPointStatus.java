/*
 * Mutable holder for one red-dot status, built through a Lombok builder whose methods carry a
 * "set" prefix. Fields left unset in the builder take their @Builder.Default values, and parent
 * and child link a status to a parent and a list of children.
 */
package com.calbenor.base.model.redpoint;

import java.util.List;

import lombok.Builder;
import lombok.Getter;

@lombok.Setter
@Builder(setterPrefix = "set")
@Getter
public class RedPointStatus {

  @Builder.Default
  private int type = -1;

  @Builder.Default
  private String name = "";

  @Builder.Default
  private String groupName = "";

  @Builder.Default
  private String img = "";

  @Builder.Default
  private String extra = "";

  @Builder.Default
  private boolean show = false;

  @Builder.Default
  private boolean consumed = false;

  @Builder.Default
  private int num = 0;

  @Builder.Default
  private long time = 0;

  // 是否需要登陆显示
  @Builder.Default
  private boolean needLogin = true;

  @Builder.Default
  private RedPointStatus parent = null;

  @Builder.Default
  private List<RedPointStatus> child = null;
}
