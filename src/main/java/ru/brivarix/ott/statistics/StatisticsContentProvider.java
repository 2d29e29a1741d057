/*
 * Exposes the single NetworkStatistics SQLite table through one content URI. A UriMatcher maps
 * that URI to the table name, and any other URI throws. Every write notifies observers of the URI,
 * and each query cursor is registered for that URI, so open cursors such as the statistics list
 * see the changes.
 */
package ru.brivarix.ott.statistics;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class StatisticsContentProvider extends ContentProvider {

    /**
     * Every reader and writer in the package addresses the table through this URI, and its
     * authority must match the one registered in the matcher below.
     */
    public static final Uri contentUri = Uri.parse("content://ru.brivarix.statistics.StatisticsContentProvider/network");

    private static final int NETWORK_STATISTICS_URI_CODE = 0;

    private static UriMatcher uriMatcher;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("ru.brivarix.statistics.StatisticsContentProvider", "network",
                NETWORK_STATISTICS_URI_CODE);
    }

    private SQLiteDatabase db;

    /**
     * Every CRUD method resolves its table here, so an unmatched URI fails with
     * IllegalArgumentException before any database access happens.
     */
    private static String getTableName(Uri uri) {
        switch (uriMatcher.match(uri)) {
        case NETWORK_STATISTICS_URI_CODE:
            return "NetworkStatistics";
        default:
            throw new IllegalArgumentException("Unknown URI " + uri.toString());
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String tableName = getTableName(uri);
        int count = db.delete(tableName, selection, selectionArgs);
        // Observers are notified even when count is 0.
        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String tableName = getTableName(uri);
        long id = db.insert(tableName, null, values);
        // SQLiteDatabase.insert returns -1 on failure, so only a positive row id is reported. The
        // returned URI has the id appended, for example .../network/7.
        if (id > 0) {
            Uri resultUri = ContentUris.withAppendedId(uri, id);
            getContext().getContentResolver().notifyChange(resultUri, null);
            return resultUri;
        } else {
            throw new IllegalArgumentException("Failed to insert row into " + uri);
        }
    }

    @Override
    public boolean onCreate() {
        Context context = getContext();
        StatisticsDatabaseHelper dbHelper = new StatisticsDatabaseHelper(context);

        db = dbHelper.getWritableDatabase();
        // The database is opened once here and kept for the provider's whole lifetime, and no
        // method of this class closes it.
        return (db != null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        sqLiteQueryBuilder.setTables(getTableName(uri));

        Cursor cursor = sqLiteQueryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // Registering the notification URI lets the notifyChange calls in insert, update and
        // delete mark this cursor as changed.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // The selection is passed through unchanged, so a null selection updates every row.
        int count = db.update(getTableName(uri), values, selection, selectionArgs);

        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

}
