/*
 * Describes one user with profile fields and a follow flag, all exposed through Lombok-generated
 * accessors.
 */
package com.calbenor.android.entity.like;

import android.support.annotation.Keep;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@Keep
public class LikeUser implements Serializable {

    /**
     * Fixed so that serialized instances stay readable after compatible changes to the class.
     */
    private static final long serialVersionUID = -1496487570578840947L;

    private String uid;

    private String userName;

    private String icon;

    private boolean followFlag;

    private String biography;

    private int gender;
}
