/*
 * Holds a status, message, total like count and per-vid like details, with Lombok-generated
 * accessors and toString.
 */
package com.calbenor.android.entity.like;

import android.support.annotation.Keep;

import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@Keep
public class LikeResponse {
    private int status;

    private String msg;

    private int likeNum;

    private List<LikeInfo> items;

    @Getter
    @Setter
    @ToString
    @Keep
    public static class LikeInfo {
        private String vid;

        private int likeNum;

        /**
         * Lombok names these accessors isLike() and setLike(), dropping the is prefix.
         */
        private boolean isLike;
    }
}
