/*
 * Opens or creates the SQLite file ott.db at schema version 1 and, on first creation, builds the
 * Reminders table, one row per reminder holding the program id and title, its start and end times,
 * the station, the remind time and the user login.
 */
package ru.brivarix.ott.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "ott.db";
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("PRAGMA foreign_keys=ON");

        db.execSQL("CREATE TABLE [Reminders] ( _id INTEGER PRIMARY KEY AUTOINCREMENT, ProgramId INTEGER, Title TEXT, StartTime INTEGER, EndTime INTEGER, StationId INTEGER, StationName TEXT, RemindTime INTEGER, UserLogin TEXT,  CONSTRAINT [sqlite_autoindex_Reminders] UNIQUE ([_id] COLLATE NOCASE) ON CONFLICT IGNORE);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
