/*
 * Reads one row of the kangxi table by code point into a KangxiRecord. Column flags pick the
 * columns through buildColumns, and queryById always adds the stroke column. readRecord fills only
 * the fields whose columns were selected, decoding the explanation blob with BlobCodec. A missing
 * row or a failed query leaves a default record, with the failure reported to Analytics.
 */
package com.kk.dict.data.kangxi;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.kk.dict.stats.Analytics;
import com.kk.dict.utils.BlobCodec;

import java.util.LinkedList;
import java.util.List;

public class KangxiQuery {

    /**
     * Sets every bit in the low 16, so it selects both columns this class knows.
     */
    public static final long FLAG_ALL = 0xffff;

    /* stroke count of the character in the Kangxi dictionary */
    public static final long FLAG_COUNT = 1 << 0;

    public static final long FLAG_EXPLAIN = 1 << 2;

    private static final String TABLE_NAME = "kangxi";

    // column names
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_COUNT = "bihua";
    private static final String COLUMN_EXPLAIN = "zhujie";

    public static class KangxiRecord {
        public int count;
        public String explain;
    }

    /**
     * Query entry of the character with the given code point.
     * 
     * @return row result, or an "empty" object if not found.
     */
    static KangxiRecord queryById(SQLiteDatabase db, int id, long columnFlags) {
        // FLAG_COUNT is always added, so the column list is never empty even for flags 0.
        List<String> columns = buildColumns(columnFlags | FLAG_COUNT);
        String selection = COLUMN_ID + "=" + id;

        KangxiRecord record = new KangxiRecord();
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, columns.toArray(new String[0]), selection, null, null, null, null);
            // No matching row leaves the blank record: count 0, explain null.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                record = readRecord(columns, cursor);
            }
        } catch (Exception e) {
            StackTraceElement stack = new Throwable().getStackTrace()[0];
            Analytics.reportError(stack.getFileName() + ":" + stack.getLineNumber(), e.toString(),
                    "error_report_db", "error_report_db_key_kangxi");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return record;
    }

    private static KangxiRecord readRecord(List<String> columns, Cursor c) {
        KangxiRecord record = new KangxiRecord();
        // Only fields whose columns were requested are read; the others keep their defaults, and
        // explain stays null when it was not asked for.
        if (columns.contains(COLUMN_COUNT)) {
            record.count = c.getInt(c.getColumnIndex(COLUMN_COUNT));
        }
        if (columns.contains(COLUMN_EXPLAIN)) {
            byte[] b = c.getBlob(c.getColumnIndex(COLUMN_EXPLAIN));
            if (b != null) {
                // only whole 16-byte blocks are decoded
                int l = b.length / 16 * 16;
                // E.g. a 37-byte blob is cut to 32 decoded bytes; a blob under 16 bytes is not
                // decoded and ends as an empty string.
                if (l >= 16) {
                    record.explain = BlobCodec.decode(b, l);
                }
            }
            if (record.explain == null) {
                record.explain = "";
            }
        }
        return record;
    }

    private static List<String> buildColumns(long columnFlag) {
        List<String> columns = new LinkedList<String>();
        if ((columnFlag & FLAG_COUNT) != 0) {
            columns.add(COLUMN_COUNT);
        }
        if ((columnFlag & FLAG_EXPLAIN) != 0) {
            columns.add(COLUMN_EXPLAIN);
        }
        return columns;
    }
}
