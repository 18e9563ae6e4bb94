/*
 * Holds shared static storage settings that can be changed: a 50 MiB size limit and four directory
 * paths under one root name.
 */
package com.garbeto.media.storage;

public class StoragePaths {
    public static int  maxFileSize = 50 * 1024 * 1024;
    public static String rootDirName = "lfvideo";
    /**
     * The four paths are built once when the class loads, so changing rootDirName later does not
     * change them.
     */
    public static String videoDir = "/" + rootDirName+ "/Video/";
    public static String audioDir = "/" + rootDirName + "/Audio/";
    public static String imageDir = "/" + rootDirName + "/Image/";
    public static String saveDir = "/" + rootDirName + "/Save/";
}
