/*
 * Background-music tag with id, name, newName and thumbnail, Serializable for passing between
 * screens.
 */
package com.ali.android.record.bean;

import java.io.Serializable;

public class BgMusicTag implements Serializable {
    private static final long serialVersionUID = -7785131064251806042L;
    public int id;
    public String name;
    public String newName;
    public String thumbnail;
}
