/*
 * Serializable holder for custom share text and links; @Data generates accessors, and @Keep
 * protects it from code shrinking.
 */
package com.calbenor.base.model.share;

import android.support.annotation.Keep;

import java.io.Serializable;

import lombok.Data;

/**
 * 分享自定义文案信息
 *
 */
@Data
@Keep
public class ShareMsg implements Serializable {
  private static final long serialVersionUID = 7942389729295500736L;

  private String content;
  private String shareUrl;
  private String sharePlayUrl;
  private String shareSquaredPlayUrl;
}
