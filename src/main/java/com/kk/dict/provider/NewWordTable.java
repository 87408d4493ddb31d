/*
 * Stores and reads the new_word list through the content provider at DictProvider.NEW_WORD_URI.
 * Each static method runs its own query or delete, closes any cursor in a finally block, and
 * passes exceptions to Analytics.reportError instead of throwing. Reads return the list newest
 * first, while insertWord stamps the current time and first calls trimToLimit so the table stops
 * growing at about 1000 rows. The schema exists in two forms, with and without the type column,
 * and hasTypeColumn lets a caller check which one the provider exposes. WordEntry is the row
 * object passed in both directions.
 */
package com.kk.dict.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.kk.dict.stats.Analytics;
import com.kk.dict.utils.CjkCharacters;
import com.kk.dict.utils.GlobalUtils;

import java.util.LinkedList;
import java.util.List;

public class NewWordTable {
    private static final String COL_ID = "_id";
    public static final String TABLE_NAME = "new_word";
    private static final String COL_WORD = "word";
    private static final String COL_PINYIN = "pinyin";
    private static final String COL_ZIPIN = "zipin";
    private static final String COL_TIME = "time";
    private static final String COL_TYPE = "type";

    /**
     * Current schema. Unlike ADD_TYPE_COLUMN_SQL, it gives the type column no default value.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS \"" + TABLE_NAME + "\"("
            + " _id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + " word TEXT," + " pinyin TEXT," + " zipin INTEGER," + " time INTEGER," + " type INTEGER" + ")";

    /**
     * Earlier schema without the type column. A table built from it only has the columns of
     * CREATE_TABLE_SQL after ADD_TYPE_COLUMN_SQL is run on it.
     */
    public static final String CREATE_TABLE_SQL_V1 = "CREATE TABLE IF NOT EXISTS \"" + TABLE_NAME + "\"("
            + " _id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + " word TEXT,"
            + " pinyin TEXT,"
            + " zipin INTEGER,"
            + " time INTEGER"
            + ")";

    /**
     * Existing rows receive type 4, the same value as WORD_TYPE_4.
     */
    public static final String ADD_TYPE_COLUMN_SQL = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN type INTEGER DEFAULT 4";

    /**
     * True when the provider's new_word cursor exposes a type column. It is also false when the
     * query fails or returns no cursor.
     */
    public static boolean hasTypeColumn(Context context) {
        return hasColumn(context, COL_TYPE);
    }

    /**
     * Asks for every column (null projection), so the cursor's column names reflect the real
     * table. The lookup works even when the table has no rows, because column names do not depend
     * on row data.
     */
    private static boolean hasColumn(Context context, String columnName) {
        boolean hasColumn = false;
        Cursor c = null;
        try {
            // The LIMIT is passed through the sort-order argument and relies on the provider
            // placing that text after ORDER BY. It keeps this probe to at most one row.
            c = context.getContentResolver().query(
                    DictProvider.NEW_WORD_URI,
                    null, null, null, "_id ASC limit 1 offset 0");
            if (c != null) {
                int columnIndex = c.getColumnIndex(columnName);
                if (columnIndex != -1) {
                    hasColumn = true;
                }
            }
        } catch (Exception e) {
            // Element 0 of a freshly created Throwable is this method at this point. The report
            // therefore carries the file and line of this catch block, not the place where the
            // exception arose.
            StackTraceElement stack = new Throwable().getStackTrace()[0];
            Analytics.reportError(stack.getFileName() + ":" +
                    stack.getLineNumber(), e.toString(),
                    "error_report_provider",
                    "error_report_provider_key");
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return hasColumn;
    }

    /**
     * Returns every stored word ordered by time, newest first. Single-character words are dropped
     * unless CjkCharacters.contains accepts their first character. With no cursor or no rows the
     * list is empty, and after a failure partway through, the rows read so far are still returned.
     */
    public static List<WordEntry> getAllWords(Context context) {
        List<WordEntry> result = new LinkedList<>();
        Cursor c = null;
        try {
            String[] projection = new String[]{
                    COL_ID, COL_WORD, COL_PINYIN, COL_ZIPIN, COL_TIME, COL_TYPE
            };
            c = context.getContentResolver().query(
                    DictProvider.NEW_WORD_URI,
                    projection,
                    null, null, COL_TIME + " DESC");
            // Checking getCount() > 0 guards moveToFirst, so the do-while body never runs on an
            // empty cursor.
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                int idIndex = c.getColumnIndex(COL_ID);
                int wordIndex = c.getColumnIndex(COL_WORD);
                int pinIndex = c.getColumnIndex(COL_PINYIN);
                int zipinIndex = c.getColumnIndex(COL_ZIPIN);
                int timeIndex = c.getColumnIndex(COL_TIME);
                int typeIndex = c.getColumnIndex(COL_TYPE);
                do {
                    WordEntry w = new WordEntry();
                    w.wordId = c.getInt(idIndex);
                    w.word = c.getString(wordIndex);
                    // Inside a do-while, continue jumps to the moveToNext() condition, so a
                    // skipped row still advances the cursor and its other columns are never read.
                    // Words whose GlobalUtils.charCount is not 1 are always kept.
                    if (GlobalUtils.charCount(w.word) == 1) {
                        if (! CjkCharacters.contains(GlobalUtils.firstChar(w.word))) {
                            continue;
                        }
                    }
                    w.pinyin = c.getString(pinIndex);
                    w.zipin = c.getInt(zipinIndex);
                    w.time = c.getLong(timeIndex);
                    w.type = c.getInt(typeIndex);
                    result.add(w);
                } while (c.moveToNext());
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
     * Counts rows by fetching a full cursor with every column. Returns 0 when the provider gives
     * no cursor or the query fails.
     */
    public static int getWordCount(Context context) {
        int result = 0;
        String[] projection = null;
        Cursor c = null;
        try {
            c = context.getContentResolver().query(
                    DictProvider.NEW_WORD_URI,
                    projection,
                    null, null, null);
            if (c != null) {
                result = c.getCount();
            }
        } catch (Exception e) {
            StackTraceElement stack = new Throwable().getStackTrace()[0];
            Analytics.reportError(stack.getFileName() + ":" +
                    stack.getLineNumber(), e.toString(),
                    "error_report_provider",
                    "error_report_provider_key");
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Adds entry as a new row stamped with the current time; entry.wordId and entry.time are
     * ignored. Returns true only when the provider hands back a row Uri.
     */
    public static boolean insertWord(Context context, WordEntry entry) {
        Cursor c = null;
        boolean result = false;
        try {
            ContentResolver cr = context.getContentResolver();
            // This cursor is used only for its row count. It stays open until the finally block,
            // across both the trim and the insert.
            c = cr.query(DictProvider.NEW_WORD_URI,
                         null,
                         null, null, null);
            if (c != null) {
                // Trimming runs before the insert, using the pre-insert count. At exactly 1000
                // rows, one oldest row is removed and the new row brings the count back to 1000.
                trimToLimit(context, c.getCount());
            }
            ContentValues v = new ContentValues();
            v.put(COL_WORD, entry.word);
            v.put(COL_PINYIN, entry.pinyin);
            v.put(COL_ZIPIN, entry.zipin);
            v.put(COL_TIME, System.currentTimeMillis());
            v.put(COL_TYPE, entry.type);
            Uri resultUri = cr.insert(DictProvider.NEW_WORD_URI, v);
            result = (resultUri != null);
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
     * Deletes the row whose _id equals entry.wordId. Returns the same entry object when at least
     * one row was removed, and null when nothing matched or the delete threw. A WordEntry built
     * with a constructor still has wordId 0, so only entries read by getAllWords carry a real id.
     */
    public static WordEntry deleteWord(Context context, WordEntry entry) {
        try {
            ContentResolver cr = context.getContentResolver();
            // The id is an int, so the clause is always a plain numeric comparison such as _id=42.
            String where = COL_ID + "=" + entry.wordId;
            int result = cr.delete(DictProvider.NEW_WORD_URI,
                                   where,
                                   null);
            if (result > 0) {
                return entry;
            }
        } catch (Exception e) {
            StackTraceElement stack = new Throwable().getStackTrace()[0];
            Analytics.reportError(stack.getFileName() + ":" +
                    stack.getLineNumber(), e.toString(),
                    "error_report_provider",
                    "error_report_provider_key"
            );
        }
        return null;
    }

    /**
     * Does the same delete as deleteWord, keyed by a bare id, and reports success as a boolean.
     */
    public static boolean deleteWordById(Context context, int id) {
        boolean result = false;
        try {
            ContentResolver cr = context.getContentResolver();
            String where = COL_ID + "=" + id;
            int deleted = cr.delete(DictProvider.NEW_WORD_URI,
                                    where,
                                    null);
            if (deleted > 0) {
                result = true;
            }
        } catch (Exception e) {
            StackTraceElement stack = new Throwable().getStackTrace()[0];
            Analytics.reportError(stack.getFileName() + ":" +
                    stack.getLineNumber(), e.toString(),
                    "error_report_provider",
                    "error_report_provider_key"
            );
        }

        return result;
    }

    /**
     * A null where clause deletes every row. True is returned on every path, including after an
     * exception, so the result tells the caller nothing about success.
     */
    public static boolean deleteAllWords(Context context) {
        try {
            context.getContentResolver().delete(DictProvider.NEW_WORD_URI,
                                                null,
                                                null);
        } catch (Exception e) {
            StackTraceElement stack = new Throwable().getStackTrace()[0];
            Analytics.reportError(stack.getFileName() + ":" +
                    stack.getLineNumber(), e.toString(),
                    "error_report_provider",
                    "error_report_provider_key"
            );
        }
        return true;
    }

    // Once the table holds 1000 rows, the oldest entry is removed.
    private static void trimToLimit(Context context, int size) {
        // Below 1000 nothing is removed. At or above 1000, exactly one row is deleted per call, so
        // a count already above 1000 is not brought down to the limit in one step.
        if (size < 1000) {
            return;
        }
        Cursor c = null;
        try {
            ContentResolver cr = context.getContentResolver();
            String[] projection = new String[]{
                    COL_ID
            };
            // Ascending time puts the oldest row first, and only that first row's _id is used.
            c = cr.query(DictProvider.NEW_WORD_URI,
                         projection,
                         null, null, COL_TIME + " ASC");
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                int idIndex = c.getColumnIndex(COL_ID);
                int itemId = c.getInt(idIndex);
                String where = COL_ID + "=" + itemId;
                cr.delete(DictProvider.NEW_WORD_URI,
                          where,
                          null);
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
     * Row cap of 1000, the same value trimToLimit tests as a literal.
     */
    private static final int MAX_ROWS = 1000;

    public static final int WORD_TYPE_1 = 1;

    public static final int WORD_TYPE_2 = 2;

    public static final int WORD_TYPE_3 = 3;

    public static final int WORD_TYPE_4 = 4;

    /**
     * Row object for new_word. wordId and time are set only when a row is read back by
     * getAllWords; insertWord supplies its own time and lets the table assign _id.
     */
    public static class WordEntry {
        public int wordId;
        public String word;
        public String pinyin;
        public int zipin;
        public long time;
        public int type;

        public WordEntry() {
        }

        public WordEntry(String aWord, String aPinyin, int aZipin, int aType) {
            this.word = aWord;
            this.pinyin = aPinyin;
            this.zipin = aZipin;
            this.type = aType;
        }

        /**
         * Builds an entry from only a word and a type. pinyin becomes an empty string rather than
         * null, and zipin becomes 0.
         */
        public WordEntry(String aWord, int aType) {
            this.word = aWord;
            this.pinyin = "";
            this.zipin = 0;
            this.type = aType;
        }
    }
}
