/*
 * Lombok @Data supplies accessors and value equality over the three strings. @Keep keeps the class
 * through shrinking, and it is Serializable so it can travel in a Bundle.
 */
package com.calbenor.android.entity.messenger;

import android.support.annotation.Keep;

import java.io.Serializable;

import lombok.Data;

/**
 * Body of an official card message: a title, a text and the page it links to.
 */
@Keep
@Data
public class MsgBody implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title;
    private String content;
    private String url;
}
