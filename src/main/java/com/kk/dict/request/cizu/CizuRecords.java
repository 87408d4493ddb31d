/*
 * Reads one row of the "ciyu" table through three flag-chosen columns, following the same steps as
 * CizuData. buildColumns picks the columns, query selects them, and readRow copies text and
 * zhujie. The id is selected but CiyuCizuInfo has no field for it. A missing row or an error
 * returns a CiyuCizuInfo with null fields. Errors are reported under their own Analytics key.
 */
package com.kk.dict.request.cizu;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.kk.dict.stats.Analytics;
import com.kk.dict.utils.BlobCodec;

import java.util.LinkedList;
import java.util.List;

public class CizuRecords {

    /**
     * Covers all three flags below.
     */
    public static final long FLAG_ALL = 0xffff;

    public static final long FLAG_ID = 1 << 0;

    public static final long FLAG_TEXT = 1 << 1;

    public static final long FLAG_ZHUJIE = 1 << 2;

    private static final String TABLE_NAME = "ciyu";

    // column names
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_TEXT = "ci";
    private static final String COLUMN_ZHUJIE = "zhujie";

    public static class CiyuCizuInfo {
        public String text;
        public String zhujie;
    }

    /**
     * Query phrase specified by given ID.
     * 
     * @return row result, or an "empty" object if not found.
     */
    static CiyuCizuInfo queryById(SQLiteDatabase db, int id, long columnFlags) {
        // FLAG_ID is forced into the column list, though readRow never reads it.
        return query(db, buildColumns(columnFlags | FLAG_ID), COLUMN_ID + "=" + id, null);
    }

    /**
     * Query phrase specified by given text.
     * 
     * @return row result, or an "empty" object if not found.
     */
    static CiyuCizuInfo queryByText(SQLiteDatabase db, String text, long columnFlags) {
        return query(db, buildColumns(columnFlags | FLAG_TEXT), COLUMN_TEXT + "=?", new String[] { text });
    }

    private static CiyuCizuInfo query(SQLiteDatabase db, List<String> columns, String selection, String[] args) {
        // Fields stay null when nothing matches or the query fails.
        CiyuCizuInfo row = new CiyuCizuInfo();
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, columns.toArray(new String[0]), selection, args, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                row = readRow(columns, cursor);
            }
        } catch (Exception e) {
            // Frame [0] is this method itself, so the reported line is inside query.
            StackTraceElement stack = new Throwable().getStackTrace()[0];
            Analytics.reportError(stack.getFileName() + ":" + stack.getLineNumber(), e.toString(),
                    "error_report_db", "error_report_db_key_cikufull");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return row;
    }

    private static CiyuCizuInfo readRow(List<String> columns, Cursor c) {
        CiyuCizuInfo row = new CiyuCizuInfo();
        if (columns.contains(COLUMN_TEXT)) {
            row.text = c.getString(c.getColumnIndex(COLUMN_TEXT));
            if (row.text == null) {
                row.text = "";
            }
        }
        if (columns.contains(COLUMN_ZHUJIE)) {
            byte[] b = c.getBlob(c.getColumnIndex(COLUMN_ZHUJIE));
            if (b != null) {
                // only whole 16-byte blocks are decoded
                int l = b.length / 16 * 16;
                if (l >= 16) {
                    row.zhujie = BlobCodec.decode(b, l);
                }
            }
            if (row.zhujie == null) {
                row.zhujie = "";
            }
        }
        return row;
    }

    private static List<String> buildColumns(long columnFlag) {
        List<String> columns = new LinkedList<String>();
        if ((columnFlag & FLAG_ID) != 0) {
            columns.add(COLUMN_ID);
        }
        if ((columnFlag & FLAG_TEXT) != 0) {
            columns.add(COLUMN_TEXT);
        }
        if ((columnFlag & FLAG_ZHUJIE) != 0) {
            columns.add(COLUMN_ZHUJIE);
        }
        return columns;
    }
}
