/*
 * Keeps the recent-search list in the search_history table behind DictProvider.SEARCH_HISTORY_URI.
 * addSearch first runs trimHistory, which drops earlier copies of the same keyword and type and
 * any rows past the newest 20. It then inserts the search stamped with the current time, so a
 * repeated search moves to the top instead of appearing twice. getHistory reads the list back
 * newest first. Most methods catch exceptions and report them through Analytics.reportError, but
 * removeSearch and clearHistory let exceptions reach the caller.
 */
package com.kk.dict.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.kk.dict.stats.Analytics;

import java.util.ArrayList;

public class SearchHistoryTable {
    public static final String TABLE_NAME = "search_history";

    public static final int SEARCH_TYPE_1 = 1;

    public static final int SEARCH_TYPE_2 = 2;

    public static final int SEARCH_TYPE_3 = 3;

    public static final int SEARCH_TYPE_4 = 4;

    public static final int SEARCH_TYPE_6 = 6;

    private static final String COL_ID = "_id";

    public static final String COL_SEARCH_STRING = "search_string";

    public static final String COL_SEARCH_TYPE = "search_type";

    public static final String COL_SEARCH_TIME = "search_time";

    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS \"" + TABLE_NAME + "\"("
            + " _id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + " search_string TEXT," + " search_type INTEGER," + " search_time INTEGER)";

    /**
     * Returns the keyword and type of each row, newest first; search_time itself is not returned.
     * The list is empty when there are no rows, no cursor or an early failure, and rows read
     * before a later failure are kept.
     */
    public static ArrayList<SearchHistoryItem> getHistory(Context context) {
        ArrayList<SearchHistoryItem> result = new ArrayList<SearchHistoryItem>(0);
        Cursor cursor = null;
        try {
            String[] projection = new String[]{COL_SEARCH_STRING, COL_SEARCH_TYPE};
            cursor = context.getContentResolver().query(DictProvider.SEARCH_HISTORY_URI, projection,
                    null, null, COL_SEARCH_TIME + " DESC");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Replaces the zero-capacity placeholder with a list sized to the row count.
                result = new ArrayList<SearchHistoryItem>(cursor.getCount());
                int keywordIndex = cursor.getColumnIndex(COL_SEARCH_STRING);
                int searchTypeIndex = cursor.getColumnIndex(COL_SEARCH_TYPE);
                do {
                    String keyword = cursor.getString(keywordIndex);
                    int searchType = cursor.getInt(searchTypeIndex);
                    SearchHistoryItem item = new SearchHistoryItem();
                    item.keyword = keyword;
                    item.searchType = searchType;
                    result.add(item);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
           StackTraceElement stack = new Throwable().getStackTrace()[0];
            Analytics.reportError(stack.getFileName() + ":" +
                    stack.getLineNumber(), e.toString(),
                    "error_report_provider",
                    "error_report_provider_key"
            );
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Counts rows by fetching a full cursor. Returns 0 when the provider gives no cursor or the
     * query fails.
     */
    public static int getHistoryCount(Context context) {
        int result = 0;
        Cursor c = null;
        try {
            String[] projection = null;
            c = context.getContentResolver().query(DictProvider.SEARCH_HISTORY_URI, projection,
                    null, null, null);
            if (c != null) {
                result = c.getCount();
            }
        } catch (Exception e) {
            StackTraceElement stack = new Throwable().getStackTrace()[0];
            Analytics.reportError(stack.getFileName() + ":" +
                    stack.getLineNumber(), e.toString(),
                    "error_report_provider",
                    "error_report_provider_key"
            );
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Null or empty keywords return false before the provider is touched. Otherwise the history is
     * trimmed first, so the removed copy is the earlier one and the new row, stamped now, is the
     * newest. True means the provider returned a row Uri.
     */
    public static boolean addSearch(Context context, String keyword, int searchType) {
        boolean res = false;

        if (!TextUtils.isEmpty(keyword)) {
            try {
                ContentResolver cr = context.getContentResolver();
                trimHistory(cr, keyword, searchType);
                ContentValues cv = new ContentValues();
                cv.put(COL_SEARCH_STRING, keyword);
                cv.put(COL_SEARCH_TYPE, searchType);
                cv.put(COL_SEARCH_TIME, System.currentTimeMillis());
                Uri id = cr.insert(DictProvider.SEARCH_HISTORY_URI, cv);
                if (id != null) {
                    res = true;
                }
            } catch (Exception e) {
               StackTraceElement stack = new Throwable().getStackTrace()[0];
                Analytics.reportError(stack.getFileName() + ":" +
                        stack.getLineNumber(), e.toString(),
                        "error_report_provider",
                        "error_report_provider_key"
                );
            }
        }
        return res;
    }

    /**
     * Deletes every row with exactly this keyword, whatever its search type. Single quotes are
     * doubled so the keyword stays one SQL string literal; for example, it's becomes
     * search_string='it''s'. Nothing is caught here, and a null keyword throws at contains.
     */
    public static void removeSearch(Context context, String keyword) {
        ContentResolver cr = context.getContentResolver();
        if (keyword.contains("'")) {
            keyword = keyword.replace("'", "''");
        }
        String where =
                COL_SEARCH_STRING + "=" + "'" +
                keyword + "'";
        cr.delete(DictProvider.SEARCH_HISTORY_URI, where,
                  null);
    }

    /**
     * A null where clause deletes every history row. Exceptions reach the caller.
     */
    public static void clearHistory(Context context) {
        ContentResolver cr = context.getContentResolver();
        cr.delete(DictProvider.SEARCH_HISTORY_URI, null, null);
    }

    // Drops entries beyond the newest MAX_HISTORY_SIZE and earlier copies of the given keyword and type.
    private static void trimHistory(ContentResolver cr, String keyword, int searchType) {
        Cursor c = null;
        try {
            String[] projection = new String[]{COL_SEARCH_STRING, COL_SEARCH_TYPE};
            // Rows come newest first, so idx counts from the most recent row: idx 1 to 20 are
            // kept, and idx 21 and beyond are overflow.
            c = cr.query(DictProvider.SEARCH_HISTORY_URI, projection,
                    null, null, COL_SEARCH_TIME + " DESC");
            if (c == null) {
                return;
            }
            if (c.getCount() == 0) {
                return;
            }
            ArrayList<String> allDel = new ArrayList<String>();
            ArrayList<String> dupDel = new ArrayList<String>();
            c.moveToFirst();
            int keywordIndex = c.getColumnIndex(COL_SEARCH_STRING);
            int searchTypeIndex = c.getColumnIndex(COL_SEARCH_TYPE);
            int idx = 0;
            do {
                idx += 1;
                String keywordFetch = c.getString(keywordIndex);
                // Example: with 23 rows, the strings of rows 21 to 23 go to allDel, and a match on
                // both keyword and type among rows 1 to 20 goes to dupDel. With 20 distinct rows
                // and a new keyword, nothing is trimmed and the insert brings the table to 21; the
                // next call cuts it back to 20 before inserting.
                if (idx > MAX_HISTORY_SIZE) {
                    allDel.add(keywordFetch);
                } else {
                    int searchTypeFetch = c.getInt(searchTypeIndex);
                    if (keywordFetch.equals(keyword) && searchTypeFetch == searchType) {
                        dupDel.add(keywordFetch);
                    }
                }
            } while (c.moveToNext());

            // Overflow deletes match on the string alone. They also remove rows with that string
            // under other types or within the newest 20. A string collected twice causes two
            // deletes, and the second removes nothing.
            for (String keywordFetch : allDel) {
                if (keywordFetch.contains("'")) {
                    keywordFetch = keywordFetch.replace("'", "''");
                }
                String where = COL_SEARCH_STRING + "=" + "'" + keywordFetch + "'";
                cr.delete(DictProvider.SEARCH_HISTORY_URI, where, null);
            }

            // Duplicate deletes also require the search type, so the same keyword stored under
            // another type survives.
            for (String keywordFetch : dupDel) {
                if (keywordFetch.contains("'")) {
                    keywordFetch = keywordFetch.replace("'", "''");
                }
                String where = COL_SEARCH_STRING + "=" + "'" + keywordFetch + "'"
                        + " AND " + COL_SEARCH_TYPE + " = " + searchType;
                cr.delete(DictProvider.SEARCH_HISTORY_URI, where, null);
            }

        } catch (Exception e) {
            StackTraceElement stack = new Throwable().getStackTrace()[0];
            Analytics.reportError(stack.getFileName() + ":" +
                    stack.getLineNumber(), e.toString(),
                    "error_report_provider",
                    "error_report_provider_key"
            );
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Number of rows trimHistory keeps before the new insert. Right after addSearch, the table can
     * therefore hold one more row than this.
     */
    private static final int MAX_HISTORY_SIZE = 20;

    /**
     * Carries only the two columns getHistory reads; the search time is not included.
     */
    public static class SearchHistoryItem {
        public String keyword;
        public int searchType;
    }
}
