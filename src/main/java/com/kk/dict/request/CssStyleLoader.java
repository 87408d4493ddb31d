/*
 * Reads one CSS string from the style table of a given database by row id. It returns an empty
 * string when no row matches or the query fails.
 */
package com.kk.dict.request;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.kk.dict.stats.Analytics;

public abstract class CssStyleLoader {
    private static final String styleTable = "style";
    private static final String idColumn = "_id";
    private static final String cssColumn = "css";

    public static String queryCss(SQLiteDatabase db, int id) {
        String style = "";
        // The id goes straight into the WHERE clause, so id 7 gives _id=7. Only the first matching
        // row is read.
        String selection = idColumn + "=" + id;
        Cursor cursor = null;
        try {
            cursor = db.query(styleTable, new String[]{cssColumn},
                    selection, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(cssColumn);
                style = cursor.getString(columnIndex);
            }
        } catch (Exception e) {
            // Frame 0 of a fresh Throwable is queryCss itself, so the report names this file and
            // line rather than the caller.
            StackTraceElement e2 = new Throwable().getStackTrace()[0];
            String fname = e2.getFileName() + ":" + e2.getLineNumber();
            Analytics.reportError(fname, e.toString(), "error_report_db1", "error_report_db1_key");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return style;
    }

}
