package com.calbenor.base.download.db;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadDbHelperTest {
    @Test
    public void taskInfoTableKeepsRowsAcrossReopen() {
        DownloadDbHelper helper = new DownloadDbHelper(RuntimeEnvironment.getApplication());
        ContentValues values = new ContentValues();
        values.put("requestUrl", "http://files.example/a.mp3");
        values.put("totalLength", 10);
        helper.getWritableDatabase().insert("taskInfo", null, values);
        helper.close();

        SQLiteDatabase db = new DownloadDbHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        try (Cursor c = db.rawQuery("SELECT totalLength FROM taskInfo WHERE requestUrl = ?",
                new String[]{"http://files.example/a.mp3"})) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(10, c.getInt(0));
        }
    }
}
