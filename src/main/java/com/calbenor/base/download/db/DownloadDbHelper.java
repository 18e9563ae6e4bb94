/*
 * Opens the download.db SQLite database at version 1. On first creation it defines the taskInfo
 * table, with file path, URL, md5 and two length columns and no key or constraint.
 */
package com.calbenor.base.download.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadDbHelper extends SQLiteOpenHelper {
    public DownloadDbHelper(Context context) {
        super(context, "download.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS taskInfo(" +
                "localPath varchar," +
                "requestUrl varchar," +
                "md5 varchar," +
                "totalLength integer," +
                "completeLength integer" +
                ")");
    }

    /**
     * Empty, so raising the version leaves the table unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
