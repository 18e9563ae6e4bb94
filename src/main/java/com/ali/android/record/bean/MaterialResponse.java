/*
 * Common cost, status, update time, total and message fields that the makeup, paster, music, magic
 * tab and detail responses inherit.
 */
package com.ali.android.record.bean;

import java.io.Serializable;

public class MaterialResponse implements Serializable {
    private static final long serialVersionUID = -8106980630039805298L;
    public int cost;
    public int status;
    public int updateTime;
    public int total;
    public String msg;
}
