/*
 * Downloadable magic effect with its images, zip package, md5 and type, Serializable for passing
 * between screens.
 */
package com.ali.android.record.bean;

import java.io.Serializable;

public class MagicBean implements Serializable {
    private static final long serialVersionUID = 7430921651098325717L;
    public String id;
    public String name;
    public String hint;
    public String img;
    public String poster;
    public String md5;
    public String zip;
    public String url;
    public int magicType;
    public int deleted;
}
