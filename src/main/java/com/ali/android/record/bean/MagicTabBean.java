/*
 * Magic category tab with its id and display name.
 */
package com.ali.android.record.bean;

import java.io.Serializable;

public class MagicTabBean implements Serializable {
    private static final long serialVersionUID = 2845018760094215331L;
    public String id;
    public String name;
}
