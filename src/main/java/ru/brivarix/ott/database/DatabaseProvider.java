/*
 * Keeps a single DatabaseHelper for the process, created lazily with double-checked locking on the
 * volatile field, and returns its writable database on each call. The helper is built with the
 * context from the first call, and contexts passed later are ignored. closeCursor closes a cursor
 * only when it is non-null and still open.
 */
package ru.brivarix.ott.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseProvider {
    private static final String TAG = DatabaseProvider.class.getSimpleName();

    private static volatile DatabaseHelper instance = null;

    private DatabaseProvider() {
    }

    public static SQLiteDatabase getDatabase(Context context) {
        if (instance == null) {
            synchronized (DatabaseHelper.class) {
               if (instance == null) {
                  instance = new DatabaseHelper(context);
               }
           }
        }
        return instance.getWritableDatabase();
    }

    public static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
