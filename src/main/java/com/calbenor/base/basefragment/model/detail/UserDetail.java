/*
 * Serializable holder of public user fields with no methods.
 */
package com.calbenor.base.basefragment.model.detail;

import java.io.Serializable;

public class UserDetail implements Serializable {

    private static final long serialVersionUID = 5675531448451636709L;

    /**
     * uid and mageId are ints here but Strings in MusicBean, so matching them needs conversion.
     */
    public int uid;

    public int mageId;

    public String username;

    public int gender;

    public String biography;

    public String icon;

    public int videoNum;

    public boolean followed;

    public int vipExtend;

    public String recoReason;
}
