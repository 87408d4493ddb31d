/*
 * Reads single rows from the xiangjie table of a database that is already open, choosing columns
 * with a bit mask. buildColumns turns the flags into column names, and the query selects those
 * columns by _id or by zi. readRow copies only the selected columns into a XiangjieRow and decodes
 * the zhujie blob through BlobCodec. When nothing matches, or after an exception is reported, both
 * queries return a fresh empty row, and they close their cursor in every case.
 */
package com.kk.dict.db.xiangjie;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.kk.dict.utils.BlobCodec;

import java.util.LinkedList;
import java.util.List;

public class XiangjieQuery {

    /**
     * Sets every bit up to 0xffff, so it selects all three columns defined here; buildColumns
     * ignores any other bits.
     */
    public static final long FLAG_ALL = 0xffff;

    /**
     * Flags are combined with OR, e.g. FLAG_ZI | FLAG_ZHUJIE selects zi and zhujie.
     */
    public static final long FLAG_ID = 1 << 0;

    public static final long FLAG_ZI = 1 << 1;

    public static final long FLAG_ZHUJIE = 1 << 2;

    private static final String TABLE_NAME = "xiangjie";

    // column names
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_ZI = "zi";
    private static final String COLUMN_ZHUJIE = "zhujie";

    /**
     * row result.
     * 
     */
    public static class XiangjieRow {
        /**
         * Fields that were not selected keep their Java defaults: 0 for entryId and null for the
         * strings.
         */
        public int entryId;
        public String character;
        public String annotation;
    }

    /**
     * Query entry specified by given ID from "xiangjie" table
     * 
     * @return row result, or an "empty" object if not found.
     */
    static XiangjieRow queryById(SQLiteDatabase db, int id, long columnFlags) {
        // FLAG_ID is always added so the row carries its id, e.g. FLAG_ZHUJIE (4) becomes 5 and
        // selects _id and zhujie.
        List<String> columns = buildColumns(columnFlags | FLAG_ID);
        // The int id is put straight into the clause, e.g. id 42 gives _id=42.
        String selection = COLUMN_ID + "=" + id;

        XiangjieRow row = new XiangjieRow();

        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, columns.toArray(new String[0]), selection, null, null, null, null);
            // Only the first matching row is read; with no match, row stays the empty object
            // created above.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                row = readRow(columns, cursor);
            }
        } catch (Exception e) {
            // The exception is reported with this method's location and not rethrown, so a failed
            // query returns the same empty row as a missing entry.
            StackTraceElement stack = new Throwable().getStackTrace()[0];
            com.kk.dict.stats.Analytics.reportError(stack.getFileName() + ":" + stack.getLineNumber(), e.toString(),
                    "error_report_db", "error_report_db_key_xiangjie");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return row;
    }

    /**
     * Query entry specified by given "zi" from "xiangjie" table
     * 
     * @return row result, or an "empty" object if not found.
     */
    static XiangjieRow queryByZi(SQLiteDatabase db, String zi, long columnFlags) {
        // FLAG_ZI is always added, e.g. FLAG_ZHUJIE (4) becomes 6 and selects zi and zhujie.
        List<String> columns = buildColumns(columnFlags | FLAG_ZI);
        // The character is bound as a selection argument rather than written into the clause.
        String selection = COLUMN_ZI + "=?";

        XiangjieRow row = new XiangjieRow();

        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, columns.toArray(new String[0]), selection, new String[] { zi }, null, null,
                    null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                row = readRow(columns, cursor);
            }
        } catch (Exception e) {
            StackTraceElement stack = new Throwable().getStackTrace()[0];
            com.kk.dict.stats.Analytics.reportError(stack.getFileName() + ":" + stack.getLineNumber(), e.toString(),
                    "error_report_db", "error_report_db_key_xiangjie");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return row;
    }

    /**
     * @param columns
     *            - column names
     * @param c
     *            - cursor containing the data response to the select query.
     * 
     * @return row object
     */
    private static XiangjieRow readRow(List<String> columns, Cursor c) {
        XiangjieRow row = new XiangjieRow();
        // Each column is read only if it was requested, and its index is looked up by name, so the
        // order of the column list does not matter.
        if (columns.contains(COLUMN_ID)) {
            int columnIndex = c.getColumnIndex(COLUMN_ID);
            row.entryId = c.getInt(columnIndex);
        }
        if (columns.contains(COLUMN_ZI)) {
            int columnIndex = c.getColumnIndex(COLUMN_ZI);
            row.character = c.getString(columnIndex);
            // A NULL zi becomes an empty string, so a selected character is never null.
            if (row.character == null) {
                row.character = "";
            }
        }
        if (columns.contains(COLUMN_ZHUJIE)) {
            int columnIndex = c.getColumnIndex(COLUMN_ZHUJIE);
            byte[] b = c.getBlob(columnIndex);
            if (b != null) {
                // only whole 16-byte blocks are decoded
                int l = b.length / 16 * 16;
                if (l >= 16) {
                    row.annotation = BlobCodec.decode(b, l);
                }
            }
            // A NULL blob, a blob under 16 bytes or a null decode result all leave an empty
            // annotation rather than null.
            if (row.annotation == null) {
                row.annotation = "";
            }
        }
        return row;
    }

    /**
     * mapping from flags to columns.
     * 
     * @param columnFlag
     *            flag to map
     * @return column names
     */
    private static List<String> buildColumns(long columnFlag) {
        // Names are added in bit order, _id, zi, zhujie, e.g. flags 3 give [_id, zi].
        List<String> columns = new LinkedList<String>();
        if ((columnFlag & FLAG_ID) != 0) {
            columns.add(COLUMN_ID);
        }
        if ((columnFlag & FLAG_ZI) != 0) {
            columns.add(COLUMN_ZI);
        }
        if ((columnFlag & FLAG_ZHUJIE) != 0) {
            columns.add(COLUMN_ZHUJIE);
        }
        return columns;
    }
}
