/*
 * Stores recently used music in SQLite, keyed by music id, with the whole MusicInfo kept as Gson
 * JSON and the last-use time as text. insert adds or replaces a row, updateTime moves a row to the
 * front, and every query sorts by that time, newest first, and parses the JSON back.
 */
package com.ali.android.record.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calbenor.base.basefragment.model.detail.MusicInfo;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Recently used music: one row per music id with the MusicInfo as JSON and the time it was last
 * used. Lists come newest first.
 */
public class MusicDatabase extends SQLiteOpenHelper {

    private static final String DB_NAME = "record_music.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "used_music";
    private static final String COL_ID = "music_id";
    private static final String COL_DATA = "data";
    private static final String COL_TIME = "time";
    /**
     * The time is stored as TEXT, so it is cast for sorting: as text "9" would rank above "10".
     */
    private static final String ORDER = "CAST(" + COL_TIME + " AS INTEGER) DESC";

    private final Gson gson = new Gson();

    public MusicDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (" + COL_ID + " TEXT PRIMARY KEY, "
                + COL_DATA + " TEXT, " + COL_TIME + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<MusicInfo> queryMusicList(int page, int limit) {
        // page is zero-based and the limit clause is "offset,count": page 2 with limit 20 gives
        // "40,20", rows 41 to 60.
        return query(null, null, (page * limit) + "," + limit);
    }

    public List<MusicInfo> queryByMusicId(String musicId) {
        // The id is the primary key, so the list holds one item or none.
        return query(COL_ID + " = ?", new String[]{musicId}, null);
    }

    public List<MusicInfo> queryAll() {
        return query(null, null, null);
    }

    public void insert(MusicInfo musicInfo, String time) {
        ContentValues values = new ContentValues();
        values.put(COL_ID, musicInfo.musicBean.id);
        values.put(COL_DATA, gson.toJson(musicInfo));
        values.put(COL_TIME, time);
        // CONFLICT_REPLACE overwrites an existing row with the same id, so re-adding a music
        // refreshes both its data and its time.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void updateTime(MusicInfo musicInfo, String time) {
        ContentValues values = new ContentValues();
        values.put(COL_TIME, time);
        // Leaves the stored JSON alone; only the sort position changes.
        getWritableDatabase().update(TABLE, values, COL_ID + " = ?", new String[]{musicInfo.musicBean.id});
    }

    public void deleteByIds(List<String> ids) {
        SQLiteDatabase db = getWritableDatabase();
        for (String id : ids) {
            // One delete per id with no transaction; ids with no row are skipped without error.
            db.delete(TABLE, COL_ID + " = ?", new String[]{id});
        }
    }

    private List<MusicInfo> query(String selection, String[] args, String limit) {
        List<MusicInfo> list = new ArrayList<>();
        // Only the JSON column is read; an empty table gives an empty list, never null.
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{COL_DATA}, selection, args,
                null, null, ORDER, limit);
        try {
            while (cursor.moveToNext()) {
                list.add(gson.fromJson(cursor.getString(0), MusicInfo.class));
            }
        } finally {
            // Closed in finally so a parse failure does not leak the cursor.
            cursor.close();
        }
        return list;
    }
}
