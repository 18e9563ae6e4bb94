/*
 * Downloadable filter entry with its preview, package url, md5 and version, Serializable for
 * passing between screens.
 */
package com.ali.android.record.bean;

import java.io.Serializable;

public class FilterBean implements Serializable {
    private static final long serialVersionUID = 3204862518873604113L;
    public int id;
    public String name;
    public String preview;
    public String url;
    public String md5;
    public String version;
    public int deleted;
}
