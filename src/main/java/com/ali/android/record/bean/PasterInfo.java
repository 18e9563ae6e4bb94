/*
 * Pairs a paster bean with its local file path and a download state that starts at -1.
 */
package com.ali.android.record.bean;

import java.io.Serializable;

public class PasterInfo implements Serializable {
    private static final long serialVersionUID = 2189770520582234720L;
    public String localPath;
    public PasterBean pasterBean;
    public int downloadState = -1;
}
