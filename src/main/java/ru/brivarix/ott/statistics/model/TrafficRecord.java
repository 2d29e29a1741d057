package ru.brivarix.ott.statistics.model;

import android.database.Cursor;
import android.net.ConnectivityManager;

/**
 * One closed NetworkStatistics row as a traffic event: its times in milliseconds, as stored, the
 * network ("3g" for a mobile connection, type 0, "wifi" for any other, as the statistics screen
 * shows them) and the bytes received in between.
 */
public class TrafficRecord {
    public long startTime;
    public long endTime;
    public String networkType;
    public long volume;

    public TrafficRecord(Cursor cursor) {
        // The column names must match the table exactly. Otherwise getColumnIndex returns -1 and
        // the read fails.
        startTime = cursor.getLong(cursor.getColumnIndex("StartTime"));
        endTime = cursor.getLong(cursor.getColumnIndex("EndTime"));
        // TYPE_MOBILE is 0. Every other value, including unknown ones, is reported as "wifi".
        networkType = cursor.getInt(cursor.getColumnIndex("NetworkType")) == ConnectivityManager.TYPE_MOBILE ? "3g" : "wifi";
        // Bytes received in between: for example, StartBytes 1000 and EndBytes 5000 give a volume
        // of 4000.
        volume = cursor.getLong(cursor.getColumnIndex("EndBytes")) - cursor.getLong(cursor.getColumnIndex("StartBytes"));
    }
}
