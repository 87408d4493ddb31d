/*
 * Reads one row of the songben table by row id into a SongbenEntry holding the requested columns.
 * Bit flags pick the columns through buildColumns, with the id column always added, and readEntry
 * copies only the listed columns. It turns missing text into empty strings and decodes the
 * annotation blob. Any query error is reported to analytics and yields an entry with default
 * fields.
 */
package com.kk.dict.songben;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.kk.dict.stats.Analytics;
import com.kk.dict.utils.BlobCodec;

import java.util.LinkedList;
import java.util.List;

public class SongbenQuery {
    public static final long FLAG_ID = 0x1L;
    public static final long FLAG_ZI = 0x1L << 1;
    public static final long FLAG_ZHUJIE = 0x1L << 2;
    /**
     * Sets the low 16 bits, which covers all three column flags.
     */
    public static final long FLAG_ALL = 0x0000FFFFL;
    private static final String TABLE_NAME = "songben";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_ZI = "zi";
    private static final String COLUMN_ZHUJIE = "zhujie";

    static SongbenEntry query(SQLiteDatabase db, int rowId, long flags) {
        // Forcing the id bit means even flags of 0 select a column; for example FLAG_ZHUJIE (4)
        // becomes 5, giving the columns _id and zhujie.
        flags |= FLAG_ID;
        List<String> columns = buildColumns(flags);
        String selection = COLUMN_ID + "=" + rowId;
        SongbenEntry entry = new SongbenEntry();
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, columns.toArray(new String[0]), selection, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Only the first matching row is read; with no match, the blank entry created
                // above is returned.
                entry = readEntry(columns, cursor);
            }
        } catch (Exception e) {
            StackTraceElement elt = new Throwable().getStackTrace()[0];
            Analytics.reportError(elt.getFileName() + ":" + elt.getLineNumber(), e.toString(), "error_report_db", "error_report_db_key_songben");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return entry;
    }

    private static SongbenEntry readEntry(List<String> columns, Cursor cursor) {
        SongbenEntry e = new SongbenEntry();
        if (columns.contains(COLUMN_ID)) {
            e.rowId = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
        }
        if (columns.contains(COLUMN_ZI)) {
            e.character = cursor.getString(cursor.getColumnIndex(COLUMN_ZI));
            if (e.character == null) {
                e.character = "";
            }
        }
        if (columns.contains(COLUMN_ZHUJIE)) {
            byte[] data = cursor.getBlob(cursor.getColumnIndex(COLUMN_ZHUJIE));
            if (data != null) {
                // only whole 16-byte blocks are decoded
                int len = data.length / 16 * 16;
                // A 35-byte blob gives len 32, so its last 3 bytes are left out; a blob under 16
                // bytes gives 0 and leaves the annotation empty.
                if (len >= 16) {
                    e.annotation = BlobCodec.decode(data, len);
                }
            }

            if (e.annotation == null) {
                e.annotation = "";
            }
        }
        return e;
    }

    /**
     * Columns always come out in the order id, zi, zhujie, and readEntry checks this same list to
     * decide which fields to fill.
     */
    private static List<String> buildColumns(long flags) {
        List<String> columns = new LinkedList<String>();
        if ((flags & FLAG_ID) != 0) {
            columns.add(COLUMN_ID);
        }
        if ((flags & FLAG_ZI) != 0) {
            columns.add(COLUMN_ZI);
        }
        if ((flags & FLAG_ZHUJIE) != 0) {
            columns.add(COLUMN_ZHUJIE);
        }
        return columns;
    }

    public static class SongbenEntry {
        public int rowId;
        public String character;
        public String annotation;
    }
}
