/*
 * Creates the statistics.db SQLite file at schema version 1, holding the single NetworkStatistics
 * table that the content provider reads and writes.
 */
package ru.brivarix.ott.statistics;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class StatisticsDatabaseHelper extends SQLiteOpenHelper {

    public StatisticsDatabaseHelper(Context c) {
        // A null CursorFactory selects the default cursors, and version 1 is the version passed to
        // the upgrade callback.
        super(c, "statistics.db", null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();

        // The zero defaults on EndTime, EndBytes and the two flags are what mark a row as an open,
        // unuploaded session. The readers query with IsSessionClosed=0 and IsUploaded=0, and they
        // test for EndTime and EndBytes above 0.
        sb.append("CREATE TABLE [NetworkStatistics] ").append("( _id INTEGER PRIMARY KEY AUTOINCREMENT, UserLogin TEXT, NetworkType INTEGER, StartTime INTEGER, ")
            .append("EndTime INTEGER default 0, StartBytes INTEGER, EndBytes TEXT default 0, IsSessionClosed INTEGER default 0, ")
            .append("IsUploaded INTEGER default 0, SourceOpen TEXT, SourceClose TEXT default '', ")
            .append(" CONSTRAINT [sqlite_autoindex_Reminders] UNIQUE ([_id] COLLATE NOCASE) ON CONFLICT IGNORE);");

        db.execSQL(sb.toString());
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
