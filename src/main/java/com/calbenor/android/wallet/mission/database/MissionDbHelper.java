/*
 * Opens the local revenger.db at schema version 1 and creates the MISSION counter table on first
 * open; MissionDao gets its writable database through this helper.
 */
package com.calbenor.android.wallet.mission.database;

import android.content.Context;
import android.database.DefaultDatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MissionDbHelper extends SQLiteOpenHelper {

    public MissionDbHelper(final Context context) {
        // DefaultDatabaseErrorHandler deletes the database file when corruption is reported, so
        // the counters would start again from an empty table.
        super(context, "revenger.db", null, 1, new DefaultDatabaseErrorHandler());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();
        // MAGE_ID is the primary key, which is what makes a second insert for the same user fail
        // in MissionDao.
        builder.append("CREATE TABLE IF NOT EXISTS ")
                .append("MISSION")
                .append("(")
                .append("MAGE_ID").append(" VARCHAR(50) PRIMARY KEY, ")
                .append("SIGN_IN").append(" INTEGER, ")
                .append("PRAISE").append(" INTEGER, ")
                .append("SHARE").append(" INTEGER, ")
                .append("COMMENT").append(" INTEGER, ")
                .append("FLAUNT").append(" INTEGER, ")
                .append("CONSUME").append(" INTEGER, ")
                .append("PRODUCE").append(" INTEGER, ")
                .append("USE_MAGIC").append(" INTEGER, ")
                .append("USE_MUSIC").append(" INTEGER );");
        db.execSQL(builder.toString());
        this.onUpgrade(db, 1, 1);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The inherited behaviour throws on a downgrade, so opening this database with a lower
        // version number fails.
        super.onDowngrade(db, oldVersion, newVersion);
    }
}
