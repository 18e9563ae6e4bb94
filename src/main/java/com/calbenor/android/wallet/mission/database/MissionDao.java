/*
 * Reads and writes per-user task counters in the MISSION table, which holds one row per user id
 * with nine integer columns that start at zero. columnFor maps task ids such as "sign_in" to
 * column names before they enter SQL. The constructor opens the database writable and holds it
 * until close, so each instance should be closed once its work is done. The read methods swallow
 * errors and fall back to 0 or false.
 */
package com.calbenor.android.wallet.mission.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.calbenor.base.util.FileUtils;

public class MissionDao {

    private SQLiteDatabase db;

    MissionDao(Context context) {
        this.db = new MissionDbHelper(context).getWritableDatabase();
    }

    public void close() {
        FileUtils.closeQuietly(db);
    }

    /**
     * 新增用户数据
     */
    boolean addMission(String userId) {
        // Returns false without touching the table when no database is held.
        return db != null && insertRow(userId);
    }

    /**
     * 插入行
     *
     * @param userId 用户id
     */
    private boolean insertRow(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("MAGE_ID", userId);
        values.put("SIGN_IN", 0);
        values.put("PRAISE", 0);
        values.put("SHARE", 0);
        values.put("FLAUNT", 0);
        values.put("CONSUME", 0);
        values.put("COMMENT", 0);
        values.put("PRODUCE", 0);
        values.put("USE_MAGIC", 0);
        values.put("USE_MUSIC", 0);
        // insert returns -1 on failure. MAGE_ID is the primary key, so adding an id that already
        // has a row fails and this returns false.
        return db.insert("MISSION", null, values) != -1;
    }

    /**
     * userId增加counter
     */
    void incrementCounter(String userId, String jobId) {
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(jobId)) return;
        String columnName = columnFor(jobId);
        // A column name can't be a bound parameter, so it is concatenated from columnFor's fixed
        // set and only the user id is bound. SQLite treats '1' as the number 1 in the addition, so
        // a counter of 2 becomes 3. If the user has no row, nothing changes.
        String sql = "update MISSION"
                + " set " + columnName + "=" + columnName + "+'1'"
                + " where MAGE_ID=?";
        db.execSQL(sql, new Object[]{userId});
    }

    /**
     * 重置所有counter
     */
    int resetAllCounters() {
        ContentValues values = new ContentValues();
        values.put("SIGN_IN", 0);
        values.put("PRAISE", 0);
        values.put("SHARE", 0);
        values.put("FLAUNT", 0);
        values.put("CONSUME", 0);
        values.put("COMMENT", 0);
        values.put("PRODUCE", 0);
        values.put("USE_MAGIC", 0);
        values.put("USE_MUSIC", 0);
        // A null where clause updates every user's row; the result is the number of rows changed.
        return db.update("MISSION", values, null, null);
    }

    /**
     * 重置指定counter
     */
    int resetCounter(String userId, String jobId) {
        final ContentValues values = new ContentValues();
        values.put(jobId, 0);
        String where = "MAGE_ID = ?";
        String[] selectionArgs = {userId};
        return db.update("MISSION", values, where, selectionArgs);
    }

    /**
     * 查询指定userId计数
     */
    int getCounter(String userId, String jobId) {
        final String where = "MAGE_ID = ?";
        String[] selectionArgs = {userId};
        final String columns[] = {columnFor(jobId)};
        Cursor cursor = null;
        int count = 0;
        try {
            if (db != null) {
                cursor = db.query(
                        "MISSION",
                        columns,
                        where,
                        selectionArgs,
                        null,
                        null,
                        null);
                // With no row for the user, moveToFirst is false and the count stays 0; an error
                // or a missing database also yields 0.
                count = cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex(columnFor(jobId))) : 0;
            }
        } catch (Throwable error) {
            error.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return count;
    }

    /**
     * 是否存在该用户记录
     */
    boolean hasMission(String userId) {
        final String where = "MAGE_ID = ?";
        String[] selectionArgs = {userId};
        Cursor cursor = null;
        boolean has = false;
        try {
            if (db != null) {
                cursor = db.query(
                        "MISSION",
                        null,
                        where,
                        selectionArgs,
                        null,
                        null,
                        null);
                // Any matching row counts; on error the result stays false.
                has = cursor.getCount() != 0;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return has;
    }

    /**
     * Maps a task id to its column; an id outside the nine cases yields an empty string.
     */
    private String columnFor(String jobId) {
        String columnName = "";
        switch (jobId) {
            case "sign_in":
                columnName = "SIGN_IN";
                break;
            case "praise":
                columnName = "PRAISE";
                break;
            case "share":
                columnName = "SHARE";
                break;
            case "flaunt":
                columnName = "FLAUNT";
                break;
            case "consume":
                columnName = "CONSUME";
                break;
            case "produce":
                columnName = "PRODUCE";
                break;
            case "use_magic":
                columnName = "USE_MAGIC";
                break;
            case "use_music":
                columnName = "USE_MUSIC";
                break;
            case "comment":
                columnName = "COMMENT";
                break;
        }
        return columnName;
    }

    private void closeCursor(Cursor cursor) {
        FileUtils.closeQuietly(cursor);
    }


}
