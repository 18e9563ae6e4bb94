/*
 * Writes download records from a DownloadInfo's request into the taskInfo table, matching rows by
 * requestUrl. Each method is synchronized on the DAO, opens the writable database, runs one
 * statement, and closes the database in both the success and exception paths. No connection is
 * held between calls, and exceptions are printed, not rethrown.
 */
package com.calbenor.base.download.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calbenor.base.download.model.DownloadInfo;

public class TaskInfoDao {
    private DownloadDbHelper helper;

    public TaskInfoDao(DownloadDbHelper helper) {
        this.helper = helper;
    }

    /**
     * totalLength is not set here, so inserted rows leave it null. Nothing prevents two rows with
     * the same requestUrl.
     */
    public synchronized void insertTask(final DownloadInfo info) {
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("localPath", info.request.filePath);
            values.put("requestUrl", info.request.url);
            values.put("md5", info.request.md5);
            values.put("completeLength", info.request.downloadedBytes);
            db.insert("taskInfo", null, values);
            closeQuietly(null, db);
        } catch (Exception e) {
            e.printStackTrace();
            closeQuietly(null, db);
        }
    }

    /**
     * Updates every row whose requestUrl equals the request's url; no row is added if none
     * matches.
     */
    public synchronized void updateTask(final DownloadInfo info) {
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("localPath", info.request.filePath);
            values.put("requestUrl", info.request.url);
            values.put("md5", info.request.md5);
            values.put("completeLength", info.request.downloadedBytes);
            db.update("taskInfo", values, "requestUrl = ?", new String[]{info.request.url});
            closeQuietly(null, db);
        } catch (Exception e) {
            e.printStackTrace();
            closeQuietly(null, db);
        }
    }

    public synchronized void deleteTask(final String url) {
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            db.delete("taskInfo", "requestUrl = ?", new String[]{url});
            closeQuietly(null, db);
        } catch (Exception e) {
            e.printStackTrace();
            closeQuietly(null, db);
        }
    }

    private void closeQuietly(Cursor cursor, SQLiteDatabase db) {
        if (cursor != null) {
            cursor.close();
        }
        // db is null when getWritableDatabase itself threw, so nothing is closed then.
        if (db != null) {
            db.close();
        }
    }

}
