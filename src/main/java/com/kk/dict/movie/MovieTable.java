/*
 * Reads single rows from the movie table of an already opened database, choosing columns with a
 * bitmask. Both queries go through buildColumns(), and queryRecord() then hands the chosen column
 * list to readRecord() so only requested fields are filled. Failures are reported to analytics and
 * swallowed, so callers get an empty record or false.
 */
package com.kk.dict.movie;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.kk.dict.stats.Analytics;

import java.util.LinkedList;
import java.util.List;

public class MovieTable {
    private static final String TABLE_NAME = "movie";

    private static final String ID_COLUMN = "_id";
    private static final String DATA_COLUMN = "data";

    public static class MovieRecord {
        public int id;
        public byte[] data;
    }

    /**
     * Flags combine by OR; FLAG_ALL sets every bit used here, and bits beyond FLAG_DATA are
     * ignored by buildColumns().
     */
    public static final long FLAG_ID = 0x01;
    public static final long FLAG_DATA = 0x02;
    public static final long FLAG_ALL = 0xFFFF;

    static MovieRecord queryRecord(SQLiteDatabase db, int id, long field) {
        // The id column is always added, so FLAG_DATA gives 0x03 and the columns _id and data.
        List<String> columns = buildColumns(FLAG_ID | field);
        // The id goes into the selection inside double quotes, e.g. id 42 gives _id="42".
        String selection = ID_COLUMN + "=\"" + id + "\"";

        MovieRecord record = new MovieRecord();
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, columns.toArray(new String[0]), selection, null, null, null, null);
            if (cursor != null) {
                // Only the first matching row is read; no match keeps the empty record with id 0
                // and null data.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    record = readRecord(columns, cursor);
                }
            }
        } catch (Exception e) {
            StackTraceElement[] stackTrace = new Throwable().getStackTrace();
            StackTraceElement currentStack = stackTrace[0];
            Analytics.reportError(currentStack.getFileName() + ":" + currentStack.getLineNumber(), e.getMessage(), "error_report_db1", "error_report_db1_key_movie");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return record;
    }

    static boolean hasRecord(SQLiteDatabase db, int id) {
        // Selects only the id column, since only the row count is needed.
        List<String> columns = buildColumns(FLAG_ID);
        String selection = ID_COLUMN + "=\"" + id + "\"";

        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, columns.toArray(new String[0]), selection, null, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    // Returning here still runs the finally block, so the cursor is closed.
                    return true;
                }
            }
        } catch (Exception e) {
            StackTraceElement[] stackTrace = new Throwable().getStackTrace();
            StackTraceElement currentStack = stackTrace[0];
            Analytics.reportError(currentStack.getFileName() + ":" + currentStack.getLineNumber(), e.getMessage(), "error_report_db1", "error_report_db1_key_movie");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    private static MovieRecord readRecord(List<String> columns, Cursor cursor) {
        MovieRecord record = new MovieRecord();

        // Fields for columns not requested keep their defaults.
        if (columns.contains(ID_COLUMN)) {
            record.id = cursor.getInt(cursor.getColumnIndex(ID_COLUMN));
        }

        if (columns.contains(DATA_COLUMN)) {
            record.data = cursor.getBlob(cursor.getColumnIndex(DATA_COLUMN));
        }

        return record;
    }

    private static List<String> buildColumns(long flag) {
        List<String> columns = new LinkedList<String>();

        if ((flag & FLAG_ID) != 0) {
            columns.add(ID_COLUMN);
        }

        if ((flag & FLAG_DATA) != 0) {
            columns.add(DATA_COLUMN);
        }

        return columns;
    }
}
