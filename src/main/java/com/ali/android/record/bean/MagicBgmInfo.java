/*
 * length is kept as the JSON string, not a number.
 */
package com.ali.android.record.bean;

/**
 * The bgm.json of a magic pack: the loop music's id, file name and length in ms.
 */
public class MagicBgmInfo {
    public String id;
    public String name;
    public String length;
}
