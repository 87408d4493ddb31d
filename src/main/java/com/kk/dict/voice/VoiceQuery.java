/*
 * Looks up rows of the voice table by pinyin, either reading one row into a VoiceEntry or only
 * testing whether a match exists. Bit flags choose the columns through buildColumns, with the id
 * always included, and readEntry copies just the listed columns from the cursor's first row. Both
 * lookups bind the pinyin as a query argument, report any error to analytics and close the cursor
 * in a finally block.
 */
package com.kk.dict.voice;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.kk.dict.stats.Analytics;

import java.util.LinkedList;
import java.util.List;

public class VoiceQuery {
    public static final long FLAG_ID = 0x1L;
    public static final long FLAG_PINYIN = 0x1L << 1;
    public static final long FLAG_DATA = 0x1L << 2;
    public static final long FLAG_ALL = 0x0000FFFFL;

    private static final String TABLE_NAME = "voice";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_PINYIN = "pinyin";
    private static final String COLUMN_DATA = "data";

    static VoiceEntry query(SQLiteDatabase db, String pinyin, long flags) {
        // Forcing the id bit turns flags of FLAG_DATA (4) into 5, selecting _id and data, so the
        // entry's pinyin is left null.
        flags |= FLAG_ID;
        List<String> columns = buildColumns(flags);
        String selection = COLUMN_PINYIN + "=?";
        VoiceEntry entry = new VoiceEntry();
        Cursor cursor = null;
        try {
            // String.valueOf turns a null pinyin into the text null, so the query then matches
            // only a row whose pinyin is that word.
            cursor = db.query(TABLE_NAME, columns.toArray(new String[0]), selection, new String[]{String.valueOf(pinyin)}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // When several rows share the pinyin, only the first one the cursor returns is
                // read.
                entry = readEntry(columns, cursor);
            }
        } catch (Exception e) {
            StackTraceElement elt = new Throwable().getStackTrace()[0];
            Analytics.reportError(elt.getFileName() + ":" + elt.getLineNumber(), e.toString(), "error_report_db", "error_report_db_key_voice");
        } finally {
            if (cursor != null) {
                cursor .close();
            }
        }
        return entry;
    }

    static boolean exists(SQLiteDatabase db, String pinyin) {
        // Only the id and pinyin are selected, so the data blob is never loaded just to test for a
        // match.
        long flags = FLAG_ID | FLAG_PINYIN;
        List<String> columns = buildColumns(flags);
        String selection = COLUMN_PINYIN + "=?";
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, columns.toArray(new String[0]), selection, new String[]{String.valueOf(pinyin)}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                // The finally block still closes the cursor on this early return.
                return true;
            }
        } catch (Exception e) {
            StackTraceElement elt = new Throwable().getStackTrace()[0];
            Analytics.reportError(elt.getFileName() + ":" + elt.getLineNumber(), e.toString(), "error_report_db", "error_report_db_key_voice");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // A failed query also returns false, after being reported.
        return false;
    }

    private static VoiceEntry readEntry(List<String> columns, Cursor cursor) {
        VoiceEntry e = new VoiceEntry();
        if (columns.contains(COLUMN_ID)) {
            e.rowId = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
        }
        if (columns.contains(COLUMN_PINYIN)) {
            // Unlike the songben reader, null text and null blobs are kept as null here.
            e.pinyin = cursor.getString(cursor.getColumnIndex(COLUMN_PINYIN));
        }
        if (columns.contains(COLUMN_DATA)) {
            e.data = cursor.getBlob(cursor.getColumnIndex(COLUMN_DATA));
        }
        return e;
    }

    private static List<String> buildColumns(long flags) {
        List<String> columns = new LinkedList<String>();
        if ((flags & FLAG_ID) != 0) {
            columns.add(COLUMN_ID);
        }
        if ((flags & FLAG_PINYIN) != 0) {
            columns.add(COLUMN_PINYIN);
        }
        if ((flags & FLAG_DATA) != 0) {
            columns.add(COLUMN_DATA);
        }
        return columns;
    }

    public static class VoiceEntry {
        public int rowId;
        public String pinyin;
        public byte[] data;
    }
}
