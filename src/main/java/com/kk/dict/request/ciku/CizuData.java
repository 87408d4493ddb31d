/*
 * Reads one row of the "cizu" phrase table from a database the caller supplies. buildColumns turns
 * flag bits into a column list, query selects with it, and readRow copies back only the listed
 * columns. When no row matches, or on error, the caller gets a fresh CizuInfo with null strings
 * and zero numbers rather than null. Errors are reported to Analytics. The zhujie column is a
 * blob, turned into text by BlobCodec.
 */
package com.kk.dict.request.ciku;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.kk.dict.stats.Analytics;
import com.kk.dict.utils.BlobCodec;

import java.util.LinkedList;
import java.util.List;

public class CizuData {

    /**
     * All 16 low bits are set, so every flag below is included. Bit 0x010 maps to no column and
     * adds nothing.
     */
    public static final long FLAG_ALL = 0xffff;

    public static final long FLAG_ID = 0x001;
    public static final long FLAG_TEXT = 0x002;
    public static final long FLAG_TONGYICI = 0x004;
    public static final long FLAG_TAGS = 0x008;
    public static final long FLAG_PINYIN = 0x020;
    public static final long FLAG_FANYICI = 0x040;
    public static final long FLAG_TYPE = 0x080;
    public static final long FLAG_ZHUJIE = 0x100;

    private static final String TABLE_NAME = "cizu";

    // column names
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_TEXT = "ci";
    private static final String COLUMN_TONGYICI = "tongyici";
    private static final String COLUMN_TAGS = "biaoqian";
    private static final String COLUMN_PINYIN = "pinyin";
    private static final String COLUMN_FANYICI = "fanyici";
    private static final String COLUMN_TYPE = "leixing";
    private static final String COLUMN_ZHUJIE = "zhujie";

    public static class CizuInfo {
        public int id;
        public String text;
        public String pinyin;
        public String tongyici;
        public String fanyici;
        public String tags;
        public int cizuType; // 1 释义, 2 古语词, 3 成语
        public String zhujie;
        public String url; // address of an online explanation; local phrases have none
    }

    /**
     * Query phrase specified by given ID.
     * 
     * @return row result, or an "empty" object if not found.
     */
    public static CizuInfo queryById(SQLiteDatabase db, int id, long columnFlags) {
        // FLAG_ID is always added so the id comes back. The int id is joined into the selection
        // directly.
        return query(db, buildColumns(columnFlags | FLAG_ID), COLUMN_ID + "=" + id, null);
    }

    /**
     * Query phrase specified by given text.
     * 
     * @return row result, or an "empty" object if not found.
     */
    public static CizuInfo queryByText(SQLiteDatabase db, String text, long columnFlags) {
        // FLAG_TEXT is always added, and the text is bound as an argument rather than joined into
        // the SQL.
        return query(db, buildColumns(columnFlags | FLAG_TEXT), COLUMN_TEXT + "=?", new String[] { text });
    }

    private static CizuInfo query(SQLiteDatabase db, List<String> columns, String selection, String[] args) {
        // This default is returned when nothing matches or the query fails. Its strings are null,
        // unlike readRow, which turns null into "".
        CizuInfo info = new CizuInfo();
        Cursor cursor = null;
        try {
            // If several rows match, only the first is read.
            cursor = db.query(TABLE_NAME, columns.toArray(new String[0]), selection, args, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                info = readRow(columns, cursor);
            }
        } catch (Exception e) {
            // Frame [0] is this method, so the reported location is this line rather than the
            // caller's.
            StackTraceElement stack = new Throwable().getStackTrace()[0];
            Analytics.reportError(stack.getFileName() + ":" + stack.getLineNumber(), e.toString(),
                    "error_report_db", "error_report_db_key_ciku");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return info;
    }

    private static CizuInfo readRow(List<String> columns, Cursor c) {
        CizuInfo info = new CizuInfo();
        // Columns are found by name, so their order in the list does not matter.
        if (columns.contains(COLUMN_ID)) {
            info.id = c.getInt(c.getColumnIndex(COLUMN_ID));
        }
        if (columns.contains(COLUMN_TEXT)) {
            info.text = readString(c, COLUMN_TEXT);
        }
        if (columns.contains(COLUMN_TONGYICI)) {
            info.tongyici = readString(c, COLUMN_TONGYICI);
        }
        if (columns.contains(COLUMN_TAGS)) {
            info.tags = readString(c, COLUMN_TAGS);
        }
        if (columns.contains(COLUMN_PINYIN)) {
            info.pinyin = readString(c, COLUMN_PINYIN);
        }
        if (columns.contains(COLUMN_FANYICI)) {
            info.fanyici = readString(c, COLUMN_FANYICI);
        }
        if (columns.contains(COLUMN_TYPE)) {
            info.cizuType = c.getInt(c.getColumnIndex(COLUMN_TYPE));
        }
        if (columns.contains(COLUMN_ZHUJIE)) {
            byte[] b = c.getBlob(c.getColumnIndex(COLUMN_ZHUJIE));
            if (b != null) {
                // only whole 16-byte blocks are decoded
                int l = b.length / 16 * 16;
                if (l >= 16) {
                    info.zhujie = BlobCodec.decode(b, l);
                }
            }
            // Null from a missing blob or failed decoding becomes "".
            if (info.zhujie == null) {
                info.zhujie = "";
            }
        }
        return info;
    }

    private static String readString(Cursor c, String column) {
        String value = c.getString(c.getColumnIndex(column));
        return value == null ? "" : value;
    }

    /**
     * Columns are added in flag order. Flags that match no column are ignored.
     */
    private static List<String> buildColumns(long columnFlag) {
        List<String> columns = new LinkedList<String>();
        if ((columnFlag & FLAG_ID) != 0) {
            columns.add(COLUMN_ID);
        }
        if ((columnFlag & FLAG_TEXT) != 0) {
            columns.add(COLUMN_TEXT);
        }
        if ((columnFlag & FLAG_TONGYICI) != 0) {
            columns.add(COLUMN_TONGYICI);
        }
        if ((columnFlag & FLAG_TAGS) != 0) {
            columns.add(COLUMN_TAGS);
        }
        if ((columnFlag & FLAG_PINYIN) != 0) {
            columns.add(COLUMN_PINYIN);
        }
        if ((columnFlag & FLAG_FANYICI) != 0) {
            columns.add(COLUMN_FANYICI);
        }
        if ((columnFlag & FLAG_TYPE) != 0) {
            columns.add(COLUMN_TYPE);
        }
        if ((columnFlag & FLAG_ZHUJIE) != 0) {
            columns.add(COLUMN_ZHUJIE);
        }
        return columns;
    }
}
