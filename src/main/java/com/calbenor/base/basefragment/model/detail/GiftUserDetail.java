/*
 * Serializable record of one user in a gift list: ids, icon, name, a long bean amount, a follow
 * flag and a position index.
 */
package com.calbenor.base.basefragment.model.detail;

import java.io.Serializable;

public class GiftUserDetail implements Serializable {
    private static final long serialVersionUID = -2166082721468615132L;
    public String mageId;
    public int uid;
    public String icon;
    public long bean;
    public boolean followed;
    public String username;
    public int index;
}
