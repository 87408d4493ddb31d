/*
 * Runs read queries against the SQLite table "zi" and turns each returned row into a CharRecord.
 * Every query method first converts its flag mask into a list of column names with buildColumns,
 * then builds a WHERE clause and sort order and runs db.query. It passes each cursor row to
 * readCharRecord, which fills only the fields whose columns were selected. Failures are caught and
 * sent to Analytics.reportError, and the cursor is closed in a finally block. Callers therefore
 * get an empty record or list, not an exception, except from execSql.
 */
package com.kk.dict.chardb;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.kk.dict.stats.Analytics;
import com.kk.dict.utils.BlobCodec;
import com.kk.dict.utils.Entity;
import com.kk.dict.utils.GlobalUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Only static members and constants: it holds no per-instance or shared mutable state, so the
 * query methods can be called in any order.
 */
public class CharQuery {
    /**
     * Plain holder for one row; a field stays at its Java default (0 or null) unless its column
     * was in the list passed to readCharRecord.
     */
    public static class CharRecord {
        /**
         * Set from the "_id" column, which the text and character-list queries compare against
         * Unicode code points.
         */
        public int rowId;
        public String zi;
        public String jtz;
        public String fzi;
        public String py; // '#'-separated pinyin entries
        public int zipin;
        public String pinyin;
        public String wubi;
        public String wys;
        public String chaizibishun;
        public String bushou;
        public int jiegou;
        public int zongbihua;
        public int buwaibihua;
        public String zhujie;

        /**
         * Copied from their columns unchanged, so unlike most string fields above they can still
         * be null after a read.
         */
        public String cangjie;
        public String zhengma;
        public String sijiao;
    }

    /**
     * Used as the column name "zi" in WHERE clauses and column lists, while charTableName below
     * names the table; both hold the same text.
     */
    private static final String charTable = "zi";
    /**
     * Table name passed as the first argument of every db.query call here.
     */
    private static final String charTableName = "zi";
    /**
     * Each flag is one bit of a mask that buildColumns tests with a bitwise AND, so callers
     * combine columns with "|", for example flagZi | flagPy selects "zi" and "py".
     */
    public static final long flagId = 0x1L; // limit column name "_id"
    public static final long flagZi = 0x2L; // limit column name "zi"
    public static final long flagFzi = 0x4L; // limit column name "fzi"
    public static final long flagPy = 0x8L; // limit column name "py"
    public static final long flagZipin = 0x10L; // limit column name "zipin"
    public static final long flagPinyin = 0x20L; // limit column name
                                                 // "pinyin"
    public static final long flagWubi = 0x40L; // limit column name "wubi"
    /**
     * The three alias flags declared further down reuse the values 0x1000, 0x2000 and 0x4000. Any
     * mask containing flagChaizibishun therefore also selects "cangjie", flagWys also selects
     * "zhengma", and flagJtz also selects "sijiao". flagAll is -1, every bit set, so it selects
     * every column buildColumns knows.
     */
    public static final long flagBushou = 0x80L; // limit column name
                                                 // "bushou"
    public static final long flagJiegou = 0x100L; // limit column name
                                                  // "jiegou"
    public static final long flagZongbihua = 0x200L; // limit column name
                                                     // "zongbihua"
    public static final long flagBuwaibihua = 0x400L; // limit column name
                                                      // "buwaibihua"
    public static final long flagZhujie = 0x800L; // limit column name
                                                  // "zhujie"
    public static final long flagChaizibishun = 0x1000L; // limit column name
                                                         // "chaizibishun"
    public static final long flagWys = 0x2000L; // limit column name
                                                // "wys"
    public static final long flagJtz = 0x4000L; // limit column name
                                                // "jtz"

    public static final long flagChaizibishunAlias = 0x1000L; // limit column name
                                                                 // "cangjie"
    public static final long flagWysAlias = 0x2000L; // limit column name
                                                     // "zhengma"
    public static final long flagJtzAlias = 0x4000L; // limit column name
                                                     // "sijiao"
    public static final long flagAll = -1;

    /**
     * Primary-key column; the WHERE clauses below append integer values to it directly instead of
     * binding arguments.
     */
    private static final String idColumn = "_id";
    private static final String zongbihuaColumn = "zongbihua";
    private static final String bushouColumn = "bushou";

    /**
     * Looks up one row by "_id" and returns it, or a blank CharRecord when there is no match or
     * the query throws.
     */
    static CharRecord queryCharById(SQLiteDatabase db, final int charId,
            final long flags) {
        // flagId is always added, so the result always carries rowId whatever the caller's mask
        // holds.
        final List<String> columns = buildColumns(CharQuery.flagId | flags);
        final String where = idColumn + "=" + charId;
        Cursor cursor = null;
        // Starts as a blank record so callers never receive null; it is replaced only when a row
        // is found.
        CharRecord record = new CharRecord();
        try {
            cursor = db.query(charTableName,
                    columns.toArray(new String[0]), where, null, null, null,
                    null);
            // getCount is checked before moveToFirst so that an empty cursor leaves the blank
            // record in place; only the first row is read even if several match.
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    record = readCharRecord(columns, cursor);
                }
            }
        } catch (Exception e) {
            // Frame 0 of a fresh Throwable is the current method, so the report carries this
            // source file and line, with the exception text as the message.
            StackTraceElement trace = new Throwable().getStackTrace()[0];
            String traceStr = trace.getFileName() + ":"
                    + trace.getLineNumber();
            Analytics.reportError(traceStr, e.toString(),
                    "error_report_db1",
                    "error_report_db1_key_dict");
        } finally {
            // Runs on success and on failure, so the cursor is released even when reading a column
            // throws.
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return record;
    }

    /*
     * Return the char with given id if its zipin is at least minZipin
     */
    static CharRecord queryCharByIdAndZipin(SQLiteDatabase db,
            final int row, long flags, int minZipin) {
        // Same pattern as queryCharById, with flagId forced into the column list.
        final List<String> columns = buildColumns(CharQuery.flagId | flags);
        // Adds a zipin threshold. For example, with row 5 and minZipin 3 the clause is "_id=5 AND
        // zipin >= 3", so a row whose zipin is 2 gives back a blank record, exactly as a missing
        // id would.
        final String where = "_id=" + row + " AND " + zipinColumn
                + " >= "
                + minZipin;
        Cursor cursor = null;
        // Blank default, returned when the row is absent, below the threshold, or the query fails.
        CharRecord record = new CharRecord();
        try {
            cursor = db.query(charTableName,
                    columns.toArray(new String[0]), where, null, null, null,
                    null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    record = readCharRecord(columns, cursor);
                }
            }
        } catch (Exception e) {
            StackTraceElement trace = new Throwable().getStackTrace()[0];
            String traceStr = trace.getFileName() + ":"
                    + trace.getLineNumber();
            Analytics.reportError(traceStr, e.toString(),
                    "error_report_db1",
                    "error_report_db1_key_dict");
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return record;
    }

    /**
     * Finds a row by its "zi" column text and returns the first match, or a blank record.
     */
    static CharRecord queryCharByZi(SQLiteDatabase db, final String zi,
            final long flags) {
        // The character is bound through the "?" placeholder rather than concatenated into the
        // clause.
        String where = charTable + "=?";
        // flagZi is always added, so the returned record carries the looked-up text.
        final List<String> columns = buildColumns(flagZi | flags);
        Cursor cursor = null;
        CharRecord record = new CharRecord();
        try {
            cursor = db.query(charTableName,
                    columns.toArray(new String[0]), where,
                    new String[] { String.valueOf(zi) }, null, null,
                    null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    record = readCharRecord(columns, cursor);
                }
            }
        } catch (Exception e) {
            StackTraceElement trace = new Throwable().getStackTrace()[0];
            String traceStr = trace.getFileName() + ":"
                    + trace.getLineNumber();
            Analytics.reportError(traceStr, e.toString(),
                    "error_report_db1",
                    "error_report_db1_key_dict");
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return record;
    }

    /**
     * Returns the rows for the distinct characters of text, sorted by zongbihua ascending and then
     * zipin descending, not in the order the characters appear in text.
     */
    static List<CharRecord> queryCharsByText(SQLiteDatabase db,
            String text, long flags) {
        List<CharRecord> rset = new ArrayList<CharRecord>(0);
        // Null or empty text returns an empty list without touching the database.
        if (TextUtils.isEmpty(text)) {
            return rset;
        } else if (text.length() < 1 || GlobalUtils.getCodePointCount(text) >= 1000) {
            return rset; // skip too long text for query.
        }
        // flagZi is always included so each returned record carries its character.
        final List<String> columns = buildColumns(flagZi | flags);
        StringBuffer where = new StringBuffer();
        final int len = text.length();
        for (int j = 0; j < len; j++) {
            // A surrogate pair is handled at its high half, where codePointAt returns the full
            // code point, and the low half is skipped. A character outside the BMP thus yields one
            // OR term, not two.
            if (!Character.isLowSurrogate(text.charAt(j))) {
                // Each term compares "_id" with the code point, e.g. "ab" builds "_id=97 OR _id=98
                // OR ". A repeated character adds a repeated term, but SQL still returns that row
                // once.
                final int codePoint = text.codePointAt(j);
                where.append(idColumn).append("=").append(codePoint)
                        .append(" OR ");
            }
        }
        // Drops the trailing " OR ", which is exactly 4 characters, leaving "_id=97 OR _id=98".
        String sql = where.substring(0, where.length() - 4);
        String orderby = zongbihuaColumn + " ASC, " + zipinColumn + " DESC";
        Cursor cursor = null;
        try {
            cursor = db.query(charTableName,
                    columns.toArray(new String[0]), sql, null, null, null,
                    orderby);
            // A null or empty cursor leaves rset as the empty list created at the top.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Replaced before filling; if a later row read throws, the rows already added are
                // still returned.
                rset = new ArrayList<CharRecord>(cursor.getCount());
                do {
                    CharRecord record = readCharRecord(columns, cursor);
                    rset.add(record);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            StackTraceElement trace = new Throwable().getStackTrace()[0];
            String traceStr = trace.getFileName() + ":"
                    + trace.getLineNumber();
            Analytics.reportError(traceStr, e.toString(),
                    "error_report_db1",
                    "error_report_db1_key_dict");
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return rset;
    }

    /**
     * Returns the rows whose zongbihua equals the given count and whose zipin is at least
     * minZipin, sorted by bushou and then by zipin descending.
     */
    static List<CharRecord> queryByZongbihua(SQLiteDatabase db,
            int zongbihua, int minZipin, long flags) {
        List<CharRecord> rset = new ArrayList<CharRecord>(0);
        // Negative counts return an empty list without querying.
        if (zongbihua < 0) {
            return rset;
        }
        // flagZi is forced into the column list.
        final List<String> columns = buildColumns(flagZi | flags);
        StringBuffer where = new StringBuffer();
        where.append(zongbihuaColumn).append("=").append(zongbihua)
                .append(" AND ").append(zipinColumn).append(" >= ")
                .append(minZipin);
        // Sorting by bushou ascending keeps rows with the same bushou together; within each group,
        // higher zipin comes first.
        String orderby = bushouColumn + " ASC, " + zipinColumn + " DESC";
        Cursor cursor = null;
        try {
            cursor = db.query(charTableName,
                    columns.toArray(new String[0]), where.toString(), null,
                    null, null, orderby);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                rset = new ArrayList<CharRecord>(cursor.getCount());
                do {
                    CharRecord record = readCharRecord(columns, cursor);
                    rset.add(record);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            StackTraceElement trace = new Throwable().getStackTrace()[0];
            String traceStr = trace.getFileName() + ":"
                    + trace.getLineNumber();
            Analytics.reportError(traceStr, e.toString(),
                    "error_report_db1",
                    "error_report_db1_key_dict");
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return rset;
    }

    /**
     * Like queryByZongbihua, but it matches every count from startZongbihua upward and uses the
     * same bushou-then-zipin order, so counts are not sorted.
     */
    static List<CharRecord> queryByZongbihuaFrom(SQLiteDatabase db,
            int startZongbihua, int minZipin, long flags) {
        List<CharRecord> rset = new ArrayList<CharRecord>(0);
        if (startZongbihua < 0) {
            return rset;
        }
        final List<String> columns = buildColumns(flagZi | flags);
        // For example, startZongbihua 10 and minZipin 2 build "zongbihua >= 10 AND zipin >= 2".
        StringBuffer where = new StringBuffer();
        where.append(zongbihuaColumn).append(" >= ").append(startZongbihua)
                .append(" AND ").append(zipinColumn).append(" >= ")
                .append(minZipin);
        String orderby = bushouColumn + " ASC, " + zipinColumn + " DESC";
        Cursor cursor = null;
        try {
            cursor = db.query(charTableName,
                    columns.toArray(new String[0]), where.toString(), null,
                    null, null, orderby);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                rset = new ArrayList<CharRecord>(cursor.getCount());
                do {
                    CharRecord record = readCharRecord(columns, cursor);
                    rset.add(record);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            StackTraceElement trace = new Throwable().getStackTrace()[0];
            String traceStr = trace.getFileName() + ":"
                    + trace.getLineNumber();
            Analytics.reportError(traceStr, e.toString(),
                    "error_report_db1",
                    "error_report_db1_key_dict");
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return rset;
    }

    /**
     * Fetches the rows whose "_id" equals the id of any given entry, in whatever order SQLite
     * returns, since no ORDER BY is passed.
     */
    static List<CharRecord> queryByEntries(SQLiteDatabase db,
            List<Entity.EntryRef> entries, long flags) {
        List<CharRecord> rset = new ArrayList<CharRecord>(0);
        // Null or empty input returns an empty list; this also ensures the OR chain below has at
        // least one term before it is trimmed.
        if (entries == null || entries.size() == 0) {
            return rset;
        }
        final List<String> columns = buildColumns(flagZi | flags);
        StringBuffer where = new StringBuffer();
        int size = entries.size();
        // Builds one "_id=<id> OR " term per entry. For entries with ids 3 and 8 the trimmed
        // clause becomes "_id=3 OR _id=8".
        for (int j = 0; j < size; j++) {
            Entity.EntryRef entry = entries.get(j);
            where.append(idColumn).append("=").append(entry.id).append(" OR ");
        }
        String sql = where.substring(0, where.length() - 4);
        // The cursor handling and partial-result behaviour match queryCharsByText.
        Cursor cursor = null;
        try {
            cursor = db.query(charTableName,
                    columns.toArray(new String[0]), sql, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                rset = new ArrayList<CharRecord>(cursor.getCount());
                do {
                    CharRecord record = readCharRecord(columns, cursor);
                    rset.add(record);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            StackTraceElement trace = new Throwable().getStackTrace()[0];
            String traceStr = trace.getFileName() + ":"
                    + trace.getLineNumber();
            Analytics.reportError(traceStr, e.toString(),
                    "error_report_db1",
                    "error_report_db1_key_dict");
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return rset;
    }

    /**
     * Fetches rows for a list of one-character strings, matching "_id" against the code point that
     * GlobalUtils.getFirstCodePoint returns for each string.
     */
    static List<CharRecord> queryByCharList(SQLiteDatabase db,
            List<String> list, long flags) {
        List<CharRecord> rset = new ArrayList<CharRecord>(0);
        // An empty or null list returns at once, so the trim below always has a " OR " to remove.
        if (list == null || list.size() <= 0) {
            return rset;
        }
        final List<String> columns = buildColumns(flagZi | flags);
        StringBuffer where = new StringBuffer();
        int size = list.size();
        for (int j = 0; j < size; j++) {
            String ch = list.get(j);
            // Only the first code point of each string is used, so any further characters in a
            // list element do not affect the query.
            int codePoint = GlobalUtils.getFirstCodePoint(ch);
            where.append(idColumn).append("=").append(codePoint)
                    .append(" OR ");
        }
        String sql = where.substring(0, where.length() - 4);
        // Most frequent first: zipin descending, then fewer zongbihua first among equal zipin.
        String orderby = zipinColumn + " DESC, " + zongbihuaColumn + " ASC";
        Cursor cursor = null;
        try {
            cursor = db.query(charTableName,
                    columns.toArray(new String[0]), sql, null, null, null,
                    orderby);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                rset = new ArrayList<CharRecord>(cursor.getCount());
                do {
                    CharRecord record = readCharRecord(columns, cursor);
                    rset.add(record);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            StackTraceElement trace = new Throwable().getStackTrace()[0];
            String traceStr = trace.getFileName() + ":"
                    + trace.getLineNumber();
            Analytics.reportError(traceStr, e.toString(),
                    "error_report_db1",
                    "error_report_db1_key_dict");
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return rset;
    }

    /**
     * Returns the rows whose '#'-separated py column contains the given pinyin as a whole entry,
     * filtered by minZipin and sorted by zipin descending, then zongbihua ascending.
     */
    static List<CharRecord> queryByPinyin(SQLiteDatabase db,
            String pinyin, int minZipin, long flags) {
        // flagPy is forced in, so each result carries its py field with the outer separators
        // removed.
        final List<String> columns = buildColumns(flagPy | flags);
        // The LIKE argument is bound, but minZipin is appended as an integer.
        String sql = pyColumn + " LIKE ? AND "
                + zipinColumn + " >= " + minZipin;
        String orderby = zipinColumn + " DESC, " + zongbihuaColumn + " ASC";
        Cursor cursor = null;
        List<CharRecord> rset = new ArrayList<CharRecord>(0);
        try {
            // Wrapping the value as "%#" + pinyin + "#%" matches only a complete entry. A stored
            // "#ab#c#" matches "c" or "ab" but not "a". This relies on the stored value starting
            // and ending with '#'. A '%' or '_' inside pinyin still acts as a LIKE wildcard.
            cursor = db.query(charTableName,
                    columns.toArray(new String[0]), sql,
                    new String[] { "%#" + pinyin + "#%" }, null, null,
                    orderby);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                rset = new ArrayList<CharRecord>(cursor.getCount());
                do {
                    CharRecord record = readCharRecord(columns, cursor);
                    rset.add(record);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            StackTraceElement trace = new Throwable().getStackTrace()[0];
            String traceStr = trace.getFileName() + ":"
                    + trace.getLineNumber();
            Analytics.reportError(traceStr, e.toString(),
                    "error_report_db1",
                    "error_report_db1_key_dict");
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return rset;
    }

    /**
     * Returns the rows whose bushou equals the given value and whose zipin is at least minZipin.
     */
    static List<CharRecord> queryByBushou(SQLiteDatabase db,
            String bushou, int minZipin, long flags) {
        // flagBushou is forced in rather than flagZi, so "zi" is selected only if the caller's
        // mask asks for it.
        final List<String> columns = buildColumns(flagBushou | flags);
        List<CharRecord> rset = new ArrayList<CharRecord>(0);
        StringBuffer sql = new StringBuffer();
        // bushou is bound as a parameter. String.valueOf turns a null argument into the text
        // "null" rather than binding SQL NULL.
        sql.append(bushouColumn).append("=?")
                .append(" AND ").append(zipinColumn).append(" >= ")
                .append(minZipin);
        // Sorts by buwaibihua first, so characters with fewer buwaibihua come first; ties are
        // broken by higher zipin, then lower zongbihua.
        String orderby = "buwaibihua ASC, " + zipinColumn + " DESC, "
                + zongbihuaColumn + " ASC";
        Cursor cursor = null;
        try {
            // The cursor handling and partial-result behaviour match the other list queries.
            cursor = db.query(charTableName,
                    columns.toArray(new String[0]), sql.toString(),
                    new String[] { String.valueOf(bushou) }, null,
                    null, orderby);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                rset = new ArrayList<CharRecord>(cursor.getCount());
                do {
                    CharRecord record = readCharRecord(columns, cursor);
                    rset.add(record);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            StackTraceElement trace = new Throwable().getStackTrace()[0];
            String traceStr = trace.getFileName() + ":"
                    + trace.getLineNumber();
            Analytics.reportError(traceStr, e.toString(),
                    "error_report_db1",
                    "error_report_db1_key_dict");
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return rset;
    }

    /**
     * Finds up to limit rows whose "pinyin" column holds the given entry, excluding the row with
     * the given id. It searches the "pinyin" column, not "py" as queryByPinyin does.
     */
    static List<CharRecord> queryByPinyinExcludingId(SQLiteDatabase db,
            int id, String pinyin, int limit, long flags) {
        // flagId is forced in, so each result carries rowId.
        final List<String> columns = buildColumns(flagId | flags);
        List<CharRecord> rset = new ArrayList<CharRecord>(0);
        // The "<>" term removes the row passed as id. The "%#...#%" pattern below matches a whole
        // '#'-delimited entry, as in queryByPinyin.
        String sql = pinyinColumn + " like ? and "
                + idColumn + " <> " + id;
        String orderby = zipinColumn + " DESC, " + zongbihuaColumn + " ASC";
        StringBuffer sbLimit = new StringBuffer();
        // Builds the LIMIT text "0, limit", meaning offset 0 and at most limit rows; with limit 5
        // it is "0, 5".
        sbLimit.append("0").append(", ").append(limit);
        String strLimit = sbLimit.toString();
        Cursor cursor = null;
        try {
            // This overload of db.query takes the limit string as its last argument.
            cursor = db.query(charTableName,
                    columns.toArray(new String[0]), sql,
                    new String[] { "%#" + pinyin + "#%" }, null, null,
                    orderby, strLimit);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                rset = new ArrayList<CharRecord>(cursor.getCount());
                do {
                    CharRecord record = readCharRecord(columns, cursor);
                    rset.add(record);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            StackTraceElement trace = new Throwable().getStackTrace()[0];
            String traceStr = trace.getFileName() + ":"
                    + trace.getLineNumber();
            Analytics.reportError(traceStr, e.toString(),
                    "error_report_db1",
                    "error_report_db1_key_dict");
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return rset;
    }

    /**
     * Runs caller-supplied SQL with bound arguments and hands back the open cursor. The caller
     * must close it. The result is null if rawQuery throws, and the error is reported instead of
     * rethrown.
     */
    static Cursor runRawQuery(SQLiteDatabase db, String sql, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, selectionArgs);
        } catch (Exception e) {
            StackTraceElement trace = new Throwable().getStackTrace()[0];
            String traceStr = trace.getFileName() + ":"
                    + trace.getLineNumber();
            Analytics.reportError(traceStr, e.toString(),
                    "error_report_db1",
                    "error_report_db1_key_dict");
        }

        // The cursor is returned unclosed, since the caller reads from it after this method ends.
        return cursor;
    }

    /**
     * Unlike the query methods, this catches nothing, so any SQLException from execSQL reaches the
     * caller.
     */
    static void execSql(SQLiteDatabase db, String sql) {
        db.execSQL(sql);
    }

    //
    // private methods
    //
    private static CharRecord readCharRecord(List<String> columns, Cursor cursor) {
        // Builds a fresh record from the cursor's current row, reading only the names in columns.
        // A field not requested keeps its Java default. columns must have been passed to the same
        // query, so getColumnIndex finds each one.
        CharRecord rec = new CharRecord();
        // contains walks the LinkedList, and each field needs its own check because the column
        // list varies per call.
        if (columns.contains(idColumn)) {
            rec.rowId = cursor.getInt(cursor.getColumnIndex(idColumn));
        }
        // A null "zi" becomes "", so callers never see null for a requested character.
        if (columns.contains(charTable)) {
            rec.zi = cursor.getString(cursor.getColumnIndex(charTable));
            if (rec.zi == null) {
                rec.zi = "";
            }
        }
        if (columns.contains(jtzColumn)) {
            rec.jtz = cursor.getString(cursor.getColumnIndex(jtzColumn));
            // jtz is stored wrapped in one delimiter character at each end. A null value, an empty
            // one, or one of at most two characters (for example "##") has nothing inside and
            // becomes "".
            if (TextUtils.isEmpty(rec.jtz) || rec.jtz.length() <= 2) {
                rec.jtz = "";
            } else {
                // Strips the first and last character, e.g. "#a#b#" becomes "a#b".
                rec.jtz = rec.jtz.substring(1, rec.jtz.length() - 1);
            }
        }
        if (columns.contains(fziColumn)) {
            rec.fzi = cursor.getString(cursor.getColumnIndex(fziColumn));
            if (TextUtils.isEmpty(rec.fzi) || rec.fzi.length() <= 2) {
                rec.fzi = "";
            } else {
                rec.fzi = rec.fzi.substring(1, rec.fzi.length() - 1);
            }
        }
        // The same unwrapping applies to fzi, py and pinyin; this is how py ends up as the
        // '#'-separated list described on its field.
        if (columns.contains(pyColumn)) {
            rec.py = cursor.getString(cursor.getColumnIndex(pyColumn));
            if (TextUtils.isEmpty(rec.py) || rec.py.length() <= 2) {
                rec.py = "";
            } else {
                rec.py = rec.py.substring(1, rec.py.length() - 1);
            }
        }
        // Integer columns need no null handling here; getInt is read as is.
        if (columns.contains(zipinColumn)) {
            rec.zipin = cursor.getInt(cursor.getColumnIndex(zipinColumn));
        }
        if (columns.contains(pinyinColumn)) {
            rec.pinyin = cursor.getString(cursor.getColumnIndex(pinyinColumn));
            if (TextUtils.isEmpty(rec.pinyin) || rec.pinyin.length() <= 2) {
                rec.pinyin = "";
            } else {
                rec.pinyin = rec.pinyin.substring(1, rec.pinyin.length() - 1);
            }
        }
        if (columns.contains(wubiColumn)) {
            rec.wubi = cursor.getString(cursor.getColumnIndex(wubiColumn));
            if (rec.wubi == null) {
                rec.wubi = "";
            }
        }
        if (columns.contains(bushouColumn)) {
            rec.bushou = cursor.getString(cursor.getColumnIndex(bushouColumn));
            if (rec.bushou == null) {
                rec.bushou = "";
            }
        }
        if (columns.contains(jiegouColumn)) {
            rec.jiegou = cursor.getInt(cursor.getColumnIndex(jiegouColumn));
        }
        if (columns.contains(zongbihuaColumn)) {
            rec.zongbihua = cursor.getInt(cursor
                    .getColumnIndex(zongbihuaColumn));
        }
        if (columns.contains(buwaibihuaColumn)) {
            rec.buwaibihua = cursor.getInt(cursor
                    .getColumnIndex(buwaibihuaColumn));
        }
        // zhujie is a blob decoded by BlobCodec.decode. Only whole 16-byte blocks are passed: a
        // 40-byte blob decodes 32 bytes, and a 10-byte blob gives size 0 and is skipped.
        if (columns.contains(zhujieColumn)) {
            byte[] data = cursor.getBlob(cursor.getColumnIndex(zhujieColumn));
            if (data != null) {
                int size = data.length / 16 * 16;
                if (size >= 16) {
                    rec.zhujie = BlobCodec.decode(data, size);
                }
            }
            // A null blob, one shorter than 16 bytes, or a null decode result all leave "" for
            // callers.
            if (rec.zhujie == null) {
                rec.zhujie = "";
            }
        }
        if (columns.contains(chaizibishunColumn)) {
            rec.chaizibishun = cursor.getString(cursor
                    .getColumnIndex(chaizibishunColumn));
            if (rec.chaizibishun == null) {
                rec.chaizibishun = "";
            }
        }
        // Same 16-byte block handling as zhujie, e.g. 48 bytes are all decoded, while 50 bytes
        // decode only the first 48.
        if (columns.contains(wysColumn)) {
            byte[] data = cursor.getBlob(cursor.getColumnIndex(wysColumn));
            if (data != null) {
                int size = data.length / 16 * 16;
                if (size >= 16) {
                    rec.wys = BlobCodec.decode(data, size);
                }
            }
            if (rec.wys == null) {
                rec.wys = "";
            }
        }
        // rec is new, so rec.cangjie is always null here and the column value is always copied,
        // null included; zhengma and sijiao below behave the same way.
        if (columns.contains(cangjieColumn)) {
            String cangjie = cursor.getString(cursor.getColumnIndex(cangjieColumn));
            if (rec.cangjie == null) {
                rec.cangjie = cangjie;
            }
        }
        if (columns.contains(zhengmaColumn)) {
            String zhengma = cursor.getString(cursor.getColumnIndex(zhengmaColumn));
            if (rec.zhengma == null) {
                rec.zhengma = zhengma;
            }
        }
        if (columns.contains(sijiaoColumn)) {
            String sijiao = cursor.getString(cursor.getColumnIndex(sijiaoColumn));
            if (rec.sijiao == null) {
                rec.sijiao = sijiao;
            }
        }
        return rec;
    }

    /**
     * Turns a flag mask into a list of column names, in the fixed order of these checks and not
     * the order of the bits. Both the query projection and readCharRecord use this list. A mask of
     * 0 yields an empty list.
     */
    private static List<String> buildColumns(final long flags) {
        List<String> columns = new LinkedList<String>();
        // Each test is independent, so e.g. flagId | flagZi | flagPy gives ["_id", "zi", "py"].
        if ((flagId & flags) != 0) {
            columns.add(idColumn);
        }
        if ((flagZi & flags) != 0) {
            columns.add(charTable);
        }
        if ((flagJtz & flags) != 0) {
            columns.add(jtzColumn);
        }
        if ((flagFzi & flags) != 0) {
            columns.add(fziColumn);
        }
        if ((flagPy & flags) != 0) {
            columns.add(pyColumn);
        }
        if ((flagZipin & flags) != 0) {
            columns.add(zipinColumn);
        }
        if ((flagPinyin & flags) != 0) {
            columns.add(pinyinColumn);
        }
        if ((flagWubi & flags) != 0) {
            columns.add(wubiColumn);
        }
        if ((flagBushou & flags) != 0) {
            columns.add(bushouColumn);
        }
        if ((flagJiegou & flags) != 0) {
            columns.add(jiegouColumn);
        }
        if ((flagZongbihua & flags) != 0) {
            columns.add(zongbihuaColumn);
        }
        if ((flagBuwaibihua & flags) != 0) {
            columns.add(buwaibihuaColumn);
        }
        if ((flagZhujie & flags) != 0) {
            columns.add(zhujieColumn);
        }
        if ((flagChaizibishun & flags) != 0) {
            columns.add(chaizibishunColumn);
        }
        if ((flagWys & flags) != 0) {
            columns.add(wysColumn);
        }
        // These three checks test the same bits as flagChaizibishun, flagWys and flagJtz above, so
        // those columns and these are always added together.
        if ((flagChaizibishunAlias & flags) != 0) {
            columns.add(cangjieColumn);
        }
        if ((flagWysAlias & flags) != 0) {
            columns.add(zhengmaColumn);
        }
        if ((flagJtzAlias & flags) != 0) {
            columns.add(sijiaoColumn);
        }
        // A new list on each call, so callers can read it without affecting other queries.
        return columns;
    }

    /**
     * These compile-time constants are inlined where the methods above use them, so declaring them
     * after those methods does not leave them null at run time.
     */
    private static final String fziColumn = "fzi";
    private static final String jtzColumn = "jtz";
    private static final String pyColumn = "py";
    private static final String zipinColumn = "zipin";
    private static final String pinyinColumn = "pinyin";
    private static final String wubiColumn = "wubi";
    private static final String jiegouColumn = "jiegou";
    private static final String buwaibihuaColumn = "buwaibihua";
    private static final String zhujieColumn = "zhujie";
    private static final String chaizibishunColumn = "chaizibishun";
    private static final String wysColumn = "wys";

    /**
     * Read as plain strings by readCharRecord, without the null-to-empty conversion used for the
     * other string columns.
     */
    private static final String cangjieColumn = "cangjie";
    private static final String zhengmaColumn = "zhengma";
    private static final String sijiaoColumn = "sijiao";
}
