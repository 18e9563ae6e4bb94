/*
 * Lombok @Data provides the accessors, with isFlag as the getter of the boolean. @Keep keeps the
 * class and its names through shrinking.
 */
package com.calbenor.android.entity.comment;

import android.support.annotation.Keep;

import java.io.Serializable;

import lombok.Data;

/**
 * Whether comments are open on a video (flag), with the text shown when they are not (msg).
 */
@Keep
@Data
public class QueryCommentResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean flag;
    private String msg;
}
