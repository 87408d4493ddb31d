/*
 * Stores study plans and the words queued under them in one content-provider table, reached only
 * through DictProvider.STUDY_PLAN_URI. The ty column tells plan rows (1) from word rows (2), and a
 * word row's w_p_id holds the _id of its plan row, which is how countWordsInPlan and
 * deletePlanAndWords find a plan's words. insertPlan first removes any plan with the same book id,
 * database name and table name, then returns the new row's _id. The word list and count methods
 * filter word rows by their learn count, and the update methods move that count between fixed
 * values such as 0, 20, 40, 100, 1000 and 10000. Provider failures are reported through Analytics
 * and turned into 0, false, null or an empty or partial list instead of being thrown.
 */
package com.kk.dict.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.kk.dict.request.catalog.bean.CatalogInfo;
import com.kk.dict.request.catalog.bean.WordEntry;
import com.kk.dict.request.material.entry.EntryItem;
import com.kk.dict.stats.Analytics;
import com.kk.dict.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Has only static members, and every read and write goes through the ContentResolver with
 * DictProvider.STUDY_PLAN_URI rather than through a database handle.
 */
public class StudyPlanTable {


    /**
     * Used, in double quotes, as the table name in both CREATE TABLE statements below.
     */
    public static final String TABLE_NAME = "study_plan";

    /**
     * Plan rows and word rows share this one AUTOINCREMENT sequence, so a plan's _id is never also
     * the _id of a word row.
     */
    private static final String COLUMN_ID = "_id";
    //type
    private static final String COLUMN_TYPE = "ty";
    /**
     * Shared by both kinds of row: plan rows store StudyPlanInfo.name here and word rows store
     * StudyPlanInfo.planName.
     */
    private static final String COLUMN_PLAN_NAME = "p_name";
    /**
     * Plan rows get System.currentTimeMillis() from the plan constructors; queryPlan and
     * queryPlansByIds sort newest first on it, while queryAllPlans sorts oldest first.
     */
    private static final String COLUMN_TIME = "p_time";
    private static final String COLUMN_DISPLAY = "p_display";
    private static final String COLUMN_PLAN_TYPE = "p_type";
    private static final String COLUMN_NAVBAR = "p_navbar";
    private static final String COLUMN_DBNAME = "p_dbname";
    private static final String COLUMN_TNAME = "p_tname";
    /**
     * Filled from parseDigits, so it holds the digits found in a text such as a catalog
     * description; insertPlan rejects a plan when it is 0 or less.
     */
    private static final String COLUMN_COUNT = "p_count";
    private static final String COLUMN_ICON_NO = "p_icon_no";//词库图标编号
    private static final String COLUMN_BOOK_ID = "p_b_id";//{@link CatalogInfo#bookId}
    /**
     * Shared by both kinds of row: insertPlan writes detailDb here and the word inserts write
     * wordDetailDb, and both reject rows where it is empty.
     */
    private static final String COLUMN_DETAIL_DB = "detaildb";

    /**
     * On a word row, holds the _id of the plan row it belongs to; it stays NULL on plan rows
     * because insertPlan never writes it.
     */
    private static final String COLUMN_WORD_PLAN_ID = "w_p_id";
    private static final String COLUMN_WORD_NAME = "w_name";
    private static final String COLUMN_WORD_PINYIN = "w_pinyin";
    private static final String COLUMN_WORD_DESC = "w_desc";
    private static final String COLUMN_WORD_UNIT = "w_unit";
    /**
     * Learn count of a word row; every count, list and update method below filters or sets this
     * value, and it is NULL on plan rows because insertPlan never writes it.
     */
    private static final String COLUMN_WORD_SCOUNT = "w_s_count";

    /**
     * Learn-count values compared against w_s_count; for example queryMidWords takes counts from
     * COUNT_100 up to but not including COUNT_1000, and countWordsInPlan counts words at COUNT_40,
     * COUNT_10000 or COUNT_20000.
     */
    public static final int COUNT_100 = 100;
    public static final int COUNT_200 = 200;
    public static final int COUNT_1000 = 1000;
    public static final int COUNT_2000 = 2000;
    public static final int COUNT_10000 = 10000;
    public static final int COUNT_20000 = 20000;

    /**
     * COUNT_20 selects the rows read by queryWordsCount20Limit and countWordsCount20, and COUNT_40
     * is the upper bound, exclusive, used by hasLearningWords.
     */
    public static final int COUNT_20 = 20;
    public static final int COUNT_40 = 40;
    public static final int COUNT_100_ALT = 100;

    public static final int COUNT_101 = 101;
    public static final int COUNT_102 = 102;

    /**
     * TYPE_1 is written to ty for plan rows and TYPE_2 for word rows by the insert methods.
     */
    public static final int TYPE_0 = 0;
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;


    public static final int PLAN_TYPE_1 = 1;
    public static final int PLAN_TYPE_2 = 2;

    /**
     * One table holds both row kinds, so plan columns (p_*) stay NULL on word rows and word
     * columns (w_*) stay NULL on plan rows; AUTOINCREMENT keeps SQLite from reusing the _id of a
     * deleted plan, so word rows whose w_p_id still points at it cannot be picked up by a later
     * plan.
     */
    public static final String CREATE_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + "\"" + TABLE_NAME + "\"" + "( " +
                    COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_TYPE + " INTEGER, " +
                    COLUMN_TIME + " INTEGER, " +
                    COLUMN_PLAN_NAME + " TEXT, " +
                    COLUMN_PLAN_TYPE + " INTEGER, " +
                    COLUMN_NAVBAR + " TEXT, " +
                    COLUMN_DBNAME + " TEXT, " +
                    COLUMN_TNAME + " TEXT, " +
                    COLUMN_DISPLAY + " INTEGER, " +
                    COLUMN_COUNT + " INTEGER, " +
                    COLUMN_ICON_NO + " INTEGER, " +
                    COLUMN_BOOK_ID + " INTEGER, " +
                    COLUMN_DETAIL_DB + " TEXT, " +
                    COLUMN_WORD_PLAN_ID + " INTEGER, " +
                    COLUMN_WORD_NAME + " TEXT, " +
                    COLUMN_WORD_PINYIN + " TEXT, " +
                    COLUMN_WORD_DESC + " TEXT, " +
                    COLUMN_WORD_UNIT + " TEXT, " +
                    COLUMN_WORD_SCOUNT + " INTEGER" +
                    ")";
    public static final String CREATE_TABLE_SQL_ALT =
            "CREATE TABLE IF NOT EXISTS " + "\"" + TABLE_NAME + "\"" + "( " +
                    COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_TYPE + " INTEGER, " +
                    COLUMN_TIME + " INTEGER, " +
                    COLUMN_PLAN_NAME + " TEXT, " +
                    COLUMN_PLAN_TYPE + " INTEGER, " +
                    COLUMN_NAVBAR + " TEXT, " +
                    COLUMN_DBNAME + " TEXT, " +
                    COLUMN_TNAME + " TEXT, " +
                    COLUMN_DISPLAY + " INTEGER, " +
                    COLUMN_COUNT + " INTEGER, " +
                    COLUMN_ICON_NO + " INTEGER, " +
                    COLUMN_BOOK_ID + " INTEGER, " +
                    COLUMN_DETAIL_DB + " TEXT, " +
                    COLUMN_WORD_PLAN_ID + " INTEGER, " +
                    COLUMN_WORD_NAME + " TEXT, " +
                    COLUMN_WORD_PINYIN + " TEXT, " +
                    COLUMN_WORD_DESC + " TEXT, " +
                    COLUMN_WORD_UNIT + " TEXT, " +
                    COLUMN_WORD_SCOUNT + " INTEGER" +
                    ")";


    /**
     * Checks for a column by reading the column names of a cursor over the table rather than any
     * row data, so the answer is the same whether the table is empty or full.
     */
    private static boolean hasColumn(Context context, String columnName) {
        System.out.println("columnName=" + columnName);
        Cursor cursor = null;
        boolean ret = false;
        try {
            // The limit and offset are appended to the sort-order text, so at most the row with
            // the lowest _id is fetched; only the cursor's column set is needed.
            cursor = context.getContentResolver().query(DictProvider.STUDY_PLAN_URI, null, null, null, COLUMN_ID + " ASC limit 1 offset 0");
            if (cursor != null) {
                // Cursor.getColumnIndex returns -1 for a name the cursor does not have, which
                // leaves ret false.
                int index = cursor.getColumnIndex(columnName);
                if (index != -1) {
                    ret = true;
                }
            }
        } catch (Exception e) {
            // Frame 0 of a freshly created Throwable is this method at this very line, so the
            // report names this file and catch line; the same pattern recurs in every catch block
            // below.
            final StackTraceElement caller = new Throwable().getStackTrace()[0];
            String info = caller.getFileName() + ":" + caller.getLineNumber();
            // The failure is reported instead of rethrown, so a failed query makes the method
            // answer false.
            Analytics.reportError(info, e.toString(), "error_report_provider", "error_report_provider_key");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Writes one plan row and returns its new _id, or 0 when the input is rejected, the insert
     * returns no URI, or anything throws; any plan with the same book id, database name and table
     * name is removed first.
     */
    public static int insertPlan(Context context, StudyPlanInfo studyPlanInfo) {
        int ret = 0;
        if (studyPlanInfo == null) {
            LogUtils.logError();
            return ret;
        }
        // Only plan objects (type 1, as the plan constructors set it) are accepted; a word object
        // built by the WordEntry constructor is rejected here.
        if (studyPlanInfo.type != 1) {
            LogUtils.logError();
            return ret;
        }
        // A plan needs a non-empty name, a positive count and a non-empty detailDb; for example a
        // count of 0 from parseDigits on a description without digits stops the insert here.
        if (TextUtils.isEmpty(studyPlanInfo.name) ||
                studyPlanInfo.count <= 0 ||
                TextUtils.isEmpty(studyPlanInfo.detailDb)) {
            LogUtils.log(studyPlanInfo.name + " " + studyPlanInfo.count);
            return ret;
        }
        try {
            ContentResolver resolver = context.getContentResolver();
            // Runs before the insert so that a plan for the same book, database name and table
            // name is replaced instead of stored twice; the new row receives a fresh _id.
            deleteDuplicatePlan(resolver, studyPlanInfo);
            ContentValues values = new ContentValues();
            // ty is set from the constant, not from studyPlanInfo.type, though the check above has
            // already required type 1.
            values.put(StudyPlanTable.COLUMN_TYPE, StudyPlanTable.TYPE_1);

            values.put(StudyPlanTable.COLUMN_BOOK_ID, studyPlanInfo.bookId);
            values.put(StudyPlanTable.COLUMN_COUNT, studyPlanInfo.count);
            values.put(StudyPlanTable.COLUMN_DBNAME, studyPlanInfo.dbName);
            values.put(StudyPlanTable.COLUMN_DISPLAY, studyPlanInfo.display);

            // The stored icon number is derived from bookId here; any iconNo already set on
            // studyPlanInfo is ignored.
            int iconNo = iconNoFor(studyPlanInfo.bookId);
            values.put(StudyPlanTable.COLUMN_ICON_NO, iconNo);

            values.put(StudyPlanTable.COLUMN_PLAN_NAME, studyPlanInfo.name);
            values.put(StudyPlanTable.COLUMN_TNAME, studyPlanInfo.tableName);
            values.put(StudyPlanTable.COLUMN_TIME, studyPlanInfo.time);
            values.put(StudyPlanTable.COLUMN_PLAN_TYPE, studyPlanInfo.planType);
            values.put(StudyPlanTable.COLUMN_NAVBAR, studyPlanInfo.navbar);
            values.put(StudyPlanTable.COLUMN_DETAIL_DB, studyPlanInfo.detailDb);

            // Word columns are not put, so they stay NULL on this row, which keeps plan rows out
            // of every w_s_count filter.
            Uri uri = resolver.insert(DictProvider.STUDY_PLAN_URI, values);
            if (uri != null) {
                List<String> list = uri.getPathSegments();
                if (list != null && list.size() > 0) {
                    // The new _id is taken from the last path segment of the returned URI, so a
                    // URI ending in /15 yields 15; a non-numeric segment makes parseInt throw,
                    // which is caught and leaves 0.
                    ret = Integer.parseInt(list.get(list.size() - 1));
                }
            }
        } catch (Exception e) {
            final StackTraceElement caller = new Throwable().getStackTrace()[0];
            String info = caller.getFileName() + ":" + caller.getLineNumber();
            Analytics.reportError(info, e.toString(), "error_report_provider", "error_report_provider_key_setting");
        }

        return ret;
    }

    // 图标编号按词库id取模
    private static int iconNoFor(int bookId) {
        // Java's % keeps the sign of bookId, so bookId 10 gives 2 while bookId -5 gives -1.
        return bookId % 4;
    }


    /**
     * Deletes every plan row that matches studyPlanInfo on book id, database name and table name;
     * a null dbName or tableName throws inside the try, is reported, and insertPlan still goes on
     * with its insert.
     */
    private static void deleteDuplicatePlan(ContentResolver resolver, StudyPlanInfo studyPlanInfo) {
        Cursor cursor = null;
        try {
            String tableName1 = studyPlanInfo.dbName;
            // Doubling each single quote keeps the value inside the SQL string literal built
            // below, so a name like kid's becomes kid''s.
            if (tableName1.contains("'")) {
                tableName1 = tableName1.replace("'", "''");
            }

            String tableName2 = studyPlanInfo.tableName;
            if (tableName2.contains("'")) {
                tableName2 = tableName2.replace("'", "''");
            }

            // With bookId 7, dbName a and tableName b this yields ty=1 AND p_b_id=7 AND
            // p_dbname='a' AND p_tname='b'; the ty filter keeps word rows out of the match.
            String selection = COLUMN_TYPE + "=" + StudyPlanTable.TYPE_1
                    + " AND " + COLUMN_BOOK_ID + "=" + studyPlanInfo.bookId
                    + " AND " + COLUMN_DBNAME + "=" + "'" + tableName1 + "'"
                    + " AND " + COLUMN_TNAME + "=" + "'" + tableName2 + "'";

            cursor = resolver.query(DictProvider.STUDY_PLAN_URI, null, selection, null, null);
            // The delete runs only when the query found at least one matching plan, so inserting a
            // plan for the first time issues no delete.
            if (cursor != null && cursor.getCount() > 0) {
                resolver.delete(DictProvider.STUDY_PLAN_URI, selection, null);
            }
        } catch (Exception e) {
            final StackTraceElement caller = new Throwable().getStackTrace()[0];
            String info = caller.getFileName() + ":" + caller.getLineNumber();
            Analytics.reportError(info, e.toString(), "error_report_provider", "error_report_provider_key_setting");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Writes a single word row linked to a plan through wordPlanId and returns true when the
     * provider returns a URI; unlike insertPlan it does not return the new _id and does not check
     * for duplicates.
     */
    public static boolean insertWord(Context context, StudyPlanInfo studyPlanInfo) {
        boolean ret = false;
        if (studyPlanInfo == null) {
            LogUtils.logError();
            return ret;
        }

        // Only word objects (type 2, as the WordEntry constructor sets it) are accepted.
        if (studyPlanInfo.type != 2) {
            LogUtils.logError();
            return ret;
        }

        // A word needs a non-empty name, a positive plan id and a non-empty wordDetailDb;
        // wordPlanId 0 is the field's default, so a word never linked to a plan is rejected.
        if (TextUtils.isEmpty(studyPlanInfo.wordName) ||
                studyPlanInfo.wordPlanId <= 0 ||
                TextUtils.isEmpty(studyPlanInfo.wordDetailDb)) {
            LogUtils.logError();
            return ret;
        }

        try {
            ContentResolver resolver = context.getContentResolver();
            ContentValues values1 = new ContentValues();
            // Only word columns plus the shared p_name and detaildb are put, so every plan-only
            // column stays NULL on this row.
            values1.put(StudyPlanTable.COLUMN_TYPE, StudyPlanTable.TYPE_2);

            values1.put(StudyPlanTable.COLUMN_WORD_DESC, studyPlanInfo.wordDesc);
            values1.put(StudyPlanTable.COLUMN_WORD_NAME, studyPlanInfo.wordName);
            values1.put(StudyPlanTable.COLUMN_WORD_PINYIN, studyPlanInfo.wordPinyin);

            values1.put(StudyPlanTable.COLUMN_WORD_PLAN_ID, studyPlanInfo.wordPlanId);
            // A WordEntry-built word carries a learn count of 0, so it is counted by countNewWords
            // and listed by queryNewWordsLimit until its count is updated.
            values1.put(StudyPlanTable.COLUMN_WORD_SCOUNT, studyPlanInfo.wordLearnCount);
            values1.put(StudyPlanTable.COLUMN_WORD_UNIT, studyPlanInfo.wordUnit);
            values1.put(StudyPlanTable.COLUMN_PLAN_NAME, studyPlanInfo.planName);
            values1.put(StudyPlanTable.COLUMN_DETAIL_DB, studyPlanInfo.wordDetailDb);

            Uri uri = resolver.insert(DictProvider.STUDY_PLAN_URI, values1);

            if (uri != null) {
                ret = true;
            }
        } catch (Exception e) {
            final StackTraceElement caller = new Throwable().getStackTrace()[0];
            String info = caller.getFileName() + ":" + caller.getLineNumber();
            Analytics.reportError(info, e.toString(), "error_report_provider", "error_report_provider_key_setting");
        }

        return ret;
    }

    /**
     * Builds one ContentValues per word and hands them all to bulkInsert in one call, returning
     * the number of rows the provider reports as inserted, or 0 on empty input, on any invalid
     * item, or on failure.
     */
    public static int insertWords(Context context, List<StudyPlanInfo> studyPlanInfoList) {
        int ret = 0;
        if (studyPlanInfoList == null || studyPlanInfoList.size() == 0) {
            LogUtils.logError();
            return ret;
        }

        try {

            int count = studyPlanInfoList.size();

            ContentResolver resolver = context.getContentResolver();
            ContentValues[] values = new ContentValues[count];

            // Every item is checked before bulkInsert is called, so one bad item returns 0 with
            // nothing written; for example a list of three words where the third has wordPlanId 0
            // inserts none of them.
            for (int i = 0; i < count; i++) {
                StudyPlanInfo studyPlanInfo = studyPlanInfoList.get(i);

                // A null element makes this access throw, which the catch turns into a result of
                // 0.
                if (studyPlanInfo.type != 2) {
                    LogUtils.logError();
                    return ret;
                }

                if (TextUtils.isEmpty(studyPlanInfo.wordName) ||
                        studyPlanInfo.wordPlanId <= 0 ||
                        TextUtils.isEmpty(studyPlanInfo.wordDetailDb)) {
                    LogUtils.logError();
                    return ret;
                }


                values[i] = new ContentValues();
                values[i].put(StudyPlanTable.COLUMN_TYPE, StudyPlanTable.TYPE_2);

                values[i].put(StudyPlanTable.COLUMN_WORD_DESC, studyPlanInfo.wordDesc);
                values[i].put(StudyPlanTable.COLUMN_WORD_NAME, studyPlanInfo.wordName);
                values[i].put(StudyPlanTable.COLUMN_WORD_PINYIN, studyPlanInfo.wordPinyin);

                values[i].put(StudyPlanTable.COLUMN_WORD_PLAN_ID, studyPlanInfo.wordPlanId);
                values[i].put(StudyPlanTable.COLUMN_WORD_SCOUNT, studyPlanInfo.wordLearnCount);
                values[i].put(StudyPlanTable.COLUMN_WORD_UNIT, studyPlanInfo.wordUnit);
                values[i].put(StudyPlanTable.COLUMN_PLAN_NAME, studyPlanInfo.planName);
                values[i].put(StudyPlanTable.COLUMN_DETAIL_DB, studyPlanInfo.wordDetailDb);
            }
            // The result is whatever count the provider's bulkInsert reports for these rows.
            ret = resolver.bulkInsert(DictProvider.STUDY_PLAN_URI, values);

        } catch (Exception e) {
            // Reset because bulkInsert may have returned before a later failure; any caught
            // failure reports 0 rows.
            ret = 0;
            final StackTraceElement caller = new Throwable().getStackTrace()[0];
            String info = caller.getFileName() + ":" + caller.getLineNumber();
            Analytics.reportError(info, e.toString(), "error_report_provider", "error_report_provider_key_setting");
        }

        return ret;
    }

    /**
     * Finds the plan row for one book id, database name and table name and returns it as a
     * StudyPlanInfo, or null when none matches or the query fails; wordCount is left at 0 here.
     */
    public static StudyPlanInfo queryPlan(Context context, int bookId, String dbName, String tableName) {
        StudyPlanInfo info = null;
        Cursor cursor = null;
        try {
            String[] projection = {
                    StudyPlanTable.COLUMN_ID,
                    StudyPlanTable.COLUMN_TYPE,

                    StudyPlanTable.COLUMN_PLAN_NAME,
                    StudyPlanTable.COLUMN_TIME,
                    StudyPlanTable.COLUMN_DISPLAY,

                    StudyPlanTable.COLUMN_PLAN_TYPE,
                    StudyPlanTable.COLUMN_NAVBAR,
                    StudyPlanTable.COLUMN_DBNAME,
                    StudyPlanTable.COLUMN_TNAME,

                    StudyPlanTable.COLUMN_BOOK_ID,
                    StudyPlanTable.COLUMN_COUNT,
                    StudyPlanTable.COLUMN_ICON_NO,
                    StudyPlanTable.COLUMN_DETAIL_DB
            };

            // Single quotes are doubled so the names stay inside their SQL string literals, as in
            // deleteDuplicatePlan.
            String escapedDbName = dbName == null ? null : dbName.replace("'", "''");
            String escapedTableName = tableName == null ? null : tableName.replace("'", "''");

            String selection =
                    StudyPlanTable.COLUMN_TYPE + "=" + StudyPlanTable.TYPE_1
                            + " AND " + StudyPlanTable.COLUMN_BOOK_ID + "=" + bookId
                            + " AND " + StudyPlanTable.COLUMN_DBNAME + "=" + "'" + escapedDbName + "'"
                            + " AND " + StudyPlanTable.COLUMN_TNAME + "=" + "'" + escapedTableName + "'";


            // Newest first, so if several rows ever match, the most recently created plan is the
            // one returned.
            String sortOrder = StudyPlanTable.COLUMN_TIME + " DESC";

            ContentResolver resolver = context.getContentResolver();
            cursor = resolver.query(DictProvider.STUDY_PLAN_URI, projection, selection, null, sortOrder);

            if (cursor != null && cursor.getCount() > 0) {

                // Only the first row is read; getCount() > 0 has already guaranteed that
                // moveToFirst lands on a row.
                cursor.moveToFirst();
                info = new StudyPlanInfo();

                // Every column read below is in the projection, so getColumnIndex finds each one.
                info.id = cursor.getInt(cursor.getColumnIndex(StudyPlanTable.COLUMN_ID));
                info.type = cursor.getInt(cursor.getColumnIndex(StudyPlanTable.COLUMN_TYPE));
                info.bookId = cursor.getInt(cursor.getColumnIndex(StudyPlanTable.COLUMN_BOOK_ID));
                info.count = cursor.getInt(cursor.getColumnIndex(StudyPlanTable.COLUMN_COUNT));
                info.time = cursor.getLong(cursor.getColumnIndex(StudyPlanTable.COLUMN_TIME));
                info.dbName = cursor.getString(cursor.getColumnIndex(StudyPlanTable.COLUMN_DBNAME));
                info.display = cursor.getInt(cursor.getColumnIndex(StudyPlanTable.COLUMN_DISPLAY));
                info.iconNo = cursor.getInt(cursor.getColumnIndex(StudyPlanTable.COLUMN_ICON_NO));
                info.name = cursor.getString(cursor.getColumnIndex(StudyPlanTable.COLUMN_PLAN_NAME));
                info.tableName = cursor.getString(cursor.getColumnIndex(StudyPlanTable.COLUMN_TNAME));
                info.planType = cursor.getInt(cursor.getColumnIndex(StudyPlanTable.COLUMN_PLAN_TYPE));
                info.navbar = cursor.getString(cursor.getColumnIndex(StudyPlanTable.COLUMN_NAVBAR));


                info.detailDb = cursor.getString(cursor.getColumnIndex(StudyPlanTable.COLUMN_DETAIL_DB));
            }

        } catch (Exception e) {
            final StackTraceElement caller = new Throwable().getStackTrace()[0];
            String exceptionInfo = caller.getFileName() + ":" + caller.getLineNumber();
            Analytics.reportError(exceptionInfo, e.toString(), "error_report_provider", "error_report_provider_key_setting");
            info = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return info;
    }

    /**
     * Returns every plan row, oldest first, each with its wordCount filled in from
     * countWordsInPlan; on failure the list holds whatever rows were read before it.
     */
    public static List<StudyPlanInfo> queryAllPlans(Context context) {
        List<StudyPlanInfo> list = new ArrayList<StudyPlanInfo>();
        StudyPlanInfo info;
        Cursor cursor = null;
        try {
            String[] projection = {
                    StudyPlanTable.COLUMN_ID,
                    StudyPlanTable.COLUMN_TYPE,

                    StudyPlanTable.COLUMN_PLAN_NAME,
                    StudyPlanTable.COLUMN_TIME,
                    StudyPlanTable.COLUMN_DISPLAY,

                    StudyPlanTable.COLUMN_PLAN_TYPE,
                    StudyPlanTable.COLUMN_NAVBAR,
                    StudyPlanTable.COLUMN_DBNAME,
                    StudyPlanTable.COLUMN_TNAME,

                    StudyPlanTable.COLUMN_BOOK_ID,
                    StudyPlanTable.COLUMN_COUNT,
                    StudyPlanTable.COLUMN_ICON_NO,
                    StudyPlanTable.COLUMN_DETAIL_DB
            };

            // Only plan rows; word rows share the table and would otherwise appear as plans with
            // NULL plan columns.
            String selection = StudyPlanTable.COLUMN_TYPE + "=" + StudyPlanTable.TYPE_1;
            String sortOrder = StudyPlanTable.COLUMN_TIME + " ASC";

            ContentResolver resolver = context.getContentResolver();
            cursor = resolver.query(DictProvider.STUDY_PLAN_URI, projection, selection, null, sortOrder);

            if (cursor != null && cursor.getCount() > 0) {

                cursor.moveToFirst();
                // The do-while starts on the row moveToFirst selected and stops when moveToNext
                // returns false after the last row.
                do {
                    info = new StudyPlanInfo();

                    info.id = cursor.getInt(cursor.getColumnIndex(StudyPlanTable.COLUMN_ID));
                    info.type = cursor.getInt(cursor.getColumnIndex(StudyPlanTable.COLUMN_TYPE));
                    info.bookId = cursor.getInt(cursor.getColumnIndex(StudyPlanTable.COLUMN_BOOK_ID));
                    info.count = cursor.getInt(cursor.getColumnIndex(StudyPlanTable.COLUMN_COUNT));
                    info.time = cursor.getLong(cursor.getColumnIndex(StudyPlanTable.COLUMN_TIME));
                    info.dbName = cursor.getString(cursor.getColumnIndex(StudyPlanTable.COLUMN_DBNAME));
                    info.display = cursor.getInt(cursor.getColumnIndex(StudyPlanTable.COLUMN_DISPLAY));
                    info.iconNo = cursor.getInt(cursor.getColumnIndex(StudyPlanTable.COLUMN_ICON_NO));
                    info.name = cursor.getString(cursor.getColumnIndex(StudyPlanTable.COLUMN_PLAN_NAME));
                    info.tableName = cursor.getString(cursor.getColumnIndex(StudyPlanTable.COLUMN_TNAME));
                    info.planType = cursor.getInt(cursor.getColumnIndex(StudyPlanTable.COLUMN_PLAN_TYPE));
                    info.navbar = cursor.getString(cursor.getColumnIndex(StudyPlanTable.COLUMN_NAVBAR));

                    // Issues one extra provider query per plan, so ten plans cost eleven queries;
                    // the count covers only words at learn counts 40, 10000 or 20000.
                    info.wordCount = StudyPlanTable.countWordsInPlan(context, info.id);

                    info.detailDb = cursor.getString(cursor.getColumnIndex(StudyPlanTable.COLUMN_DETAIL_DB));
                    list.add(info);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            final StackTraceElement caller = new Throwable().getStackTrace()[0];
            String exceptionInfo = caller.getFileName() + ":" + caller.getLineNumber();
            Analytics.reportError(exceptionInfo, e.toString(), "error_report_provider", "error_report_provider_key_setting");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * Returns the plan rows whose _id is in planIds, newest first, with wordCount filled in; null
     * or empty input gives null, while ids that match nothing give an empty list.
     */
    public static List<StudyPlanInfo> queryPlansByIds(Context context, List<Integer> planIds) {
        List<StudyPlanInfo> list = null;
        Cursor cursor = null;
        StudyPlanInfo info;

        if (planIds == null || planIds.size() == 0) {
            return list;
        }

        try {
            String[] projection = {
                    StudyPlanTable.COLUMN_ID,
                    StudyPlanTable.COLUMN_TYPE,

                    StudyPlanTable.COLUMN_PLAN_NAME,
                    StudyPlanTable.COLUMN_TIME,
                    StudyPlanTable.COLUMN_DISPLAY,

                    StudyPlanTable.COLUMN_PLAN_TYPE,
                    StudyPlanTable.COLUMN_NAVBAR,
                    StudyPlanTable.COLUMN_DBNAME,
                    StudyPlanTable.COLUMN_TNAME,

                    StudyPlanTable.COLUMN_BOOK_ID,
                    StudyPlanTable.COLUMN_COUNT,
                    StudyPlanTable.COLUMN_ICON_NO,
                    StudyPlanTable.COLUMN_DETAIL_DB
            };

            // Opens the parenthesised OR group so the ty=1 condition applies to every id, not only
            // the first.
            String selection = StudyPlanTable.COLUMN_TYPE + "=" + StudyPlanTable.TYPE_1 + " AND " + " (";

            for (Integer planId : planIds) {
                // Each id adds a condition followed by a trailing OR; for ids 3 and 7 the text
                // becomes ty=1 AND  (_id=3 OR _id=7 OR .
                selection = selection + StudyPlanTable.COLUMN_ID + "=" + planId + " OR ";
            }

            // Cuts the final four characters, the trailing OR with its spaces, and closes the
            // group, so ids 3 and 7 give ty=1 AND  (_id=3 OR _id=7).
            selection = selection.substring(0, selection.length() - 4) + ")";

            // Results come back newest first, not in the order of planIds; an id given twice still
            // yields one row.
            String sortOrder = StudyPlanTable.COLUMN_TIME + " DESC";

            // Created only after the input check, so callers can tell rejected input (null) from
            // no match (an empty list).
            list = new ArrayList<StudyPlanInfo>();

            ContentResolver resolver = context.getContentResolver();
            cursor = resolver.query(DictProvider.STUDY_PLAN_URI, projection, selection, null, sortOrder);

            if (cursor != null && cursor.getCount() > 0) {

                cursor.moveToFirst();
                do {
                    info = new StudyPlanInfo();

                    info.id = cursor.getInt(cursor.getColumnIndex(StudyPlanTable.COLUMN_ID));
                    info.type = cursor.getInt(cursor.getColumnIndex(StudyPlanTable.COLUMN_TYPE));
                    info.bookId = cursor.getInt(cursor.getColumnIndex(StudyPlanTable.COLUMN_BOOK_ID));
                    info.count = cursor.getInt(cursor.getColumnIndex(StudyPlanTable.COLUMN_COUNT));
                    info.time = cursor.getLong(cursor.getColumnIndex(StudyPlanTable.COLUMN_TIME));
                    info.dbName = cursor.getString(cursor.getColumnIndex(StudyPlanTable.COLUMN_DBNAME));
                    info.display = cursor.getInt(cursor.getColumnIndex(StudyPlanTable.COLUMN_DISPLAY));
                    info.iconNo = cursor.getInt(cursor.getColumnIndex(StudyPlanTable.COLUMN_ICON_NO));
                    info.name = cursor.getString(cursor.getColumnIndex(StudyPlanTable.COLUMN_PLAN_NAME));
                    info.tableName = cursor.getString(cursor.getColumnIndex(StudyPlanTable.COLUMN_TNAME));
                    info.planType = cursor.getInt(cursor.getColumnIndex(StudyPlanTable.COLUMN_PLAN_TYPE));
                    info.navbar = cursor.getString(cursor.getColumnIndex(StudyPlanTable.COLUMN_NAVBAR));

                    info.wordCount = StudyPlanTable.countWordsInPlan(context, info.id);

                    info.detailDb = cursor.getString(cursor.getColumnIndex(StudyPlanTable.COLUMN_DETAIL_DB));
                    list.add(info);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            final StackTraceElement caller = new Throwable().getStackTrace()[0];
            String exceptionInfo = caller.getFileName() + ":" + caller.getLineNumber();
            Analytics.reportError(exceptionInfo, e.toString(), "error_report_provider", "error_report_provider_key_setting");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }


    /**
     * Returns every word row belonging to one plan id, as word-style StudyPlanInfo objects; plan
     * fields stay at their defaults.
     */
    public static List<StudyPlanInfo> queryWordsByPlan(Context context, int wordPlanId) {
        List<StudyPlanInfo> list = new ArrayList<StudyPlanInfo>();
        StudyPlanInfo info;
        Cursor cursor = null;
        try {
            String[] projection = {
                    StudyPlanTable.COLUMN_ID,
                    StudyPlanTable.COLUMN_TYPE,
                    StudyPlanTable.COLUMN_WORD_PLAN_ID,

                    StudyPlanTable.COLUMN_WORD_NAME,
                    StudyPlanTable.COLUMN_WORD_PINYIN,
                    StudyPlanTable.COLUMN_WORD_DESC,

                    StudyPlanTable.COLUMN_WORD_UNIT,
                    StudyPlanTable.COLUMN_WORD_SCOUNT,
                    StudyPlanTable.COLUMN_PLAN_NAME,
                    StudyPlanTable.COLUMN_DETAIL_DB
            };

            String selection = StudyPlanTable.COLUMN_TYPE + "=" + StudyPlanTable.TYPE_2 +

                    " AND " + StudyPlanTable.COLUMN_WORD_PLAN_ID + "=" + wordPlanId;
            // Sorts by the unit text, ascending; as TEXT, a unit named 10 sorts before one named
            // 2.
            String sortOrder = StudyPlanTable.COLUMN_WORD_UNIT;

            ContentResolver resolver = context.getContentResolver();
            cursor = resolver.query(DictProvider.STUDY_PLAN_URI, projection, selection, null, sortOrder);


            if (cursor != null && cursor.getCount() > 0) {

                cursor.moveToFirst();
                do {
                    info = new StudyPlanInfo();

                    info.id = cursor.getInt(cursor.getColumnIndex(StudyPlanTable.COLUMN_ID));
                    info.type = cursor.getInt(cursor.getColumnIndex(StudyPlanTable.COLUMN_TYPE));
                    info.wordPlanId = cursor.getInt(cursor.getColumnIndex(StudyPlanTable.COLUMN_WORD_PLAN_ID));

                    info.wordLearnCount = cursor.getInt(cursor.getColumnIndex(StudyPlanTable.COLUMN_WORD_SCOUNT));
                    info.wordDesc = cursor.getString(cursor.getColumnIndex(StudyPlanTable.COLUMN_WORD_DESC));
                    info.wordName = cursor.getString(cursor.getColumnIndex(StudyPlanTable.COLUMN_WORD_NAME));
                    info.wordPinyin = cursor.getString(cursor.getColumnIndex(StudyPlanTable.COLUMN_WORD_PINYIN));
                    info.wordUnit = cursor.getString(cursor.getColumnIndex(StudyPlanTable.COLUMN_WORD_UNIT));
                    info.planName = cursor.getString(cursor.getColumnIndex(StudyPlanTable.COLUMN_PLAN_NAME));

                    info.wordDetailDb = cursor.getString(cursor.getColumnIndex(StudyPlanTable.COLUMN_DETAIL_DB));
                    list.add(info);
                } while (cursor.moveToNext());

            }
        } catch (Exception e) {
            final StackTraceElement caller = new Throwable().getStackTrace()[0];
            String exceptionInfo = caller.getFileName() + ":" + caller.getLineNumber();
            Analytics.reportError(exceptionInfo, e.toString(), "error_report_provider", "error_report_provider_key_setting");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * Returns up to limit word rows whose learn count is 0, taken in ascending _id order, so the
     * earliest inserted words come first.
     */
    public static List<StudyPlanInfo> queryNewWordsLimit(Context context, int limit) {
        List<StudyPlanInfo> list = new ArrayList<StudyPlanInfo>();
        StudyPlanInfo info;
        Cursor cursor = null;
        try {
            String[] projection = {
                    StudyPlanTable.COLUMN_ID,
                    StudyPlanTable.COLUMN_TYPE,
                    StudyPlanTable.COLUMN_WORD_PLAN_ID,

                    StudyPlanTable.COLUMN_WORD_NAME,
                    StudyPlanTable.COLUMN_WORD_PINYIN,
                    StudyPlanTable.COLUMN_WORD_DESC,

                    StudyPlanTable.COLUMN_WORD_UNIT,
                    StudyPlanTable.COLUMN_WORD_SCOUNT,
                    StudyPlanTable.COLUMN_PLAN_NAME,
                    StudyPlanTable.COLUMN_DETAIL_DB
            };

            String selection = StudyPlanTable.COLUMN_TYPE + "=" + StudyPlanTable.TYPE_2 +

                    " AND " + StudyPlanTable.COLUMN_WORD_SCOUNT + "=" + 0;
            // The limit and offset are appended to the sort-order text; for limit 5 it reads _id
            // ASC limit 5 offset 0, which caps the rows when that text ends the SQL statement.
            String sortOrder = StudyPlanTable.COLUMN_ID + " ASC" + " limit " + limit + " offset " + 0;

            ContentResolver resolver = context.getContentResolver();
            cursor = resolver.query(DictProvider.STUDY_PLAN_URI, projection, selection, null, sortOrder);


            if (cursor != null && cursor.getCount() > 0) {

                cursor.moveToFirst();
                do {
                    info = new StudyPlanInfo();

                    info.id = cursor.getInt(cursor.getColumnIndex(StudyPlanTable.COLUMN_ID));
                    info.type = cursor.getInt(cursor.getColumnIndex(StudyPlanTable.COLUMN_TYPE));
                    info.wordPlanId = cursor.getInt(cursor.getColumnIndex(StudyPlanTable.COLUMN_WORD_PLAN_ID));

                    info.wordLearnCount = cursor.getInt(cursor.getColumnIndex(StudyPlanTable.COLUMN_WORD_SCOUNT));
                    info.wordDesc = cursor.getString(cursor.getColumnIndex(StudyPlanTable.COLUMN_WORD_DESC));
                    info.wordName = cursor.getString(cursor.getColumnIndex(StudyPlanTable.COLUMN_WORD_NAME));
                    info.wordPinyin = cursor.getString(cursor.getColumnIndex(StudyPlanTable.COLUMN_WORD_PINYIN));
                    info.wordUnit = cursor.getString(cursor.getColumnIndex(StudyPlanTable.COLUMN_WORD_UNIT));
                    info.planName = cursor.getString(cursor.getColumnIndex(StudyPlanTable.COLUMN_PLAN_NAME));

                    info.wordDetailDb = cursor.getString(cursor.getColumnIndex(StudyPlanTable.COLUMN_DETAIL_DB));
                    list.add(info);
                } while (cursor.moveToNext());

            }
        } catch (Exception e) {
            final StackTraceElement caller = new Throwable().getStackTrace()[0];
            String exceptionInfo = caller.getFileName() + ":" + caller.getLineNumber();
            Analytics.reportError(exceptionInfo, e.toString(), "error_report_provider", "error_report_provider_key_setting");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * Returns every word row with a learn count of at least 100 and below 1000, in ascending _id
     * order; countWordsRange100to1000 counts the same set.
     */
    public static List<StudyPlanInfo> queryMidWords(Context context) {
        List<StudyPlanInfo> list = new ArrayList<StudyPlanInfo>();
        StudyPlanInfo info;
        Cursor cursor = null;
        try {
            String[] projection = {
                    StudyPlanTable.COLUMN_ID,
                    StudyPlanTable.COLUMN_TYPE,
                    StudyPlanTable.COLUMN_WORD_PLAN_ID,

                    StudyPlanTable.COLUMN_WORD_NAME,
                    StudyPlanTable.COLUMN_WORD_PINYIN,
                    StudyPlanTable.COLUMN_WORD_DESC,

                    StudyPlanTable.COLUMN_WORD_UNIT,
                    StudyPlanTable.COLUMN_WORD_SCOUNT,
                    StudyPlanTable.COLUMN_PLAN_NAME,
                    StudyPlanTable.COLUMN_DETAIL_DB
            };

            String selection = StudyPlanTable.COLUMN_TYPE + "=" + StudyPlanTable.TYPE_2 +

                    " AND " + StudyPlanTable.COLUMN_WORD_SCOUNT + ">=" + StudyPlanTable.COUNT_100 +
                    " AND " + StudyPlanTable.COLUMN_WORD_SCOUNT + "<" + StudyPlanTable.COUNT_1000;

            String sortOrder = StudyPlanTable.COLUMN_ID + " ASC ";

            ContentResolver resolver = context.getContentResolver();
            cursor = resolver.query(DictProvider.STUDY_PLAN_URI, projection, selection, null, sortOrder);


            if (cursor != null && cursor.getCount() > 0) {

                cursor.moveToFirst();
                do {
                    info = new StudyPlanInfo();

                    info.id = cursor.getInt(cursor.getColumnIndex(StudyPlanTable.COLUMN_ID));
                    info.type = cursor.getInt(cursor.getColumnIndex(StudyPlanTable.COLUMN_TYPE));
                    info.wordPlanId = cursor.getInt(cursor.getColumnIndex(StudyPlanTable.COLUMN_WORD_PLAN_ID));

                    info.wordLearnCount = cursor.getInt(cursor.getColumnIndex(StudyPlanTable.COLUMN_WORD_SCOUNT));
                    info.wordDesc = cursor.getString(cursor.getColumnIndex(StudyPlanTable.COLUMN_WORD_DESC));
                    info.wordName = cursor.getString(cursor.getColumnIndex(StudyPlanTable.COLUMN_WORD_NAME));
                    info.wordPinyin = cursor.getString(cursor.getColumnIndex(StudyPlanTable.COLUMN_WORD_PINYIN));
                    info.wordUnit = cursor.getString(cursor.getColumnIndex(StudyPlanTable.COLUMN_WORD_UNIT));
                    info.planName = cursor.getString(cursor.getColumnIndex(StudyPlanTable.COLUMN_PLAN_NAME));

                    info.wordDetailDb = cursor.getString(cursor.getColumnIndex(StudyPlanTable.COLUMN_DETAIL_DB));
                    list.add(info);
                } while (cursor.moveToNext());

            }
        } catch (Exception e) {
            final StackTraceElement caller = new Throwable().getStackTrace()[0];
            String exceptionInfo = caller.getFileName() + ":" + caller.getLineNumber();
            Analytics.reportError(exceptionInfo, e.toString(), "error_report_provider", "error_report_provider_key_setting");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * Returns up to limit word rows whose learn count is exactly 20, in ascending _id order;
     * countWordsCount20 counts the same set without a limit.
     */
    public static List<StudyPlanInfo> queryWordsCount20Limit(Context context, int limit) {
        List<StudyPlanInfo> list = new ArrayList<StudyPlanInfo>();
        StudyPlanInfo info;
        Cursor cursor = null;
        try {
            String[] projection = {
                    StudyPlanTable.COLUMN_ID,
                    StudyPlanTable.COLUMN_TYPE,
                    StudyPlanTable.COLUMN_WORD_PLAN_ID,

                    StudyPlanTable.COLUMN_WORD_NAME,
                    StudyPlanTable.COLUMN_WORD_PINYIN,
                    StudyPlanTable.COLUMN_WORD_DESC,

                    StudyPlanTable.COLUMN_WORD_UNIT,
                    StudyPlanTable.COLUMN_WORD_SCOUNT,
                    StudyPlanTable.COLUMN_PLAN_NAME,
                    StudyPlanTable.COLUMN_DETAIL_DB
            };

            String selection = StudyPlanTable.COLUMN_TYPE + "=" + StudyPlanTable.TYPE_2 +

                    " AND " + StudyPlanTable.COLUMN_WORD_SCOUNT + "=" + StudyPlanTable.COUNT_20;

            // Same limit-in-sort-order form as queryNewWordsLimit, so limit 10 yields at most the
            // ten lowest _id rows.
            String sortOrder = StudyPlanTable.COLUMN_ID + " ASC" + " limit " + limit + " offset " + 0;

            ContentResolver resolver = context.getContentResolver();
            cursor = resolver.query(DictProvider.STUDY_PLAN_URI, projection, selection, null, sortOrder);


            if (cursor != null && cursor.getCount() > 0) {

                cursor.moveToFirst();
                do {
                    info = new StudyPlanInfo();

                    info.id = cursor.getInt(cursor.getColumnIndex(StudyPlanTable.COLUMN_ID));
                    info.type = cursor.getInt(cursor.getColumnIndex(StudyPlanTable.COLUMN_TYPE));
                    info.wordPlanId = cursor.getInt(cursor.getColumnIndex(StudyPlanTable.COLUMN_WORD_PLAN_ID));

                    info.wordLearnCount = cursor.getInt(cursor.getColumnIndex(StudyPlanTable.COLUMN_WORD_SCOUNT));
                    info.wordDesc = cursor.getString(cursor.getColumnIndex(StudyPlanTable.COLUMN_WORD_DESC));
                    info.wordName = cursor.getString(cursor.getColumnIndex(StudyPlanTable.COLUMN_WORD_NAME));
                    info.wordPinyin = cursor.getString(cursor.getColumnIndex(StudyPlanTable.COLUMN_WORD_PINYIN));
                    info.wordUnit = cursor.getString(cursor.getColumnIndex(StudyPlanTable.COLUMN_WORD_UNIT));
                    info.planName = cursor.getString(cursor.getColumnIndex(StudyPlanTable.COLUMN_PLAN_NAME));

                    info.wordDetailDb = cursor.getString(cursor.getColumnIndex(StudyPlanTable.COLUMN_DETAIL_DB));
                    list.add(info);
                } while (cursor.moveToNext());

            }
        } catch (Exception e) {
            final StackTraceElement caller = new Throwable().getStackTrace()[0];
            String exceptionInfo = caller.getFileName() + ":" + caller.getLineNumber();
            Analytics.reportError(exceptionInfo, e.toString(), "error_report_provider", "error_report_provider_key_setting");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * Counts the words of one plan whose learn count is exactly 40, 10000 or 20000; other counts
     * such as 0, 20 or 100 are not included; queryAllPlans and queryPlansByIds store the result as
     * wordCount.
     */
    public static int countWordsInPlan(Context context, int wordPlanId) {
        Cursor cursor = null;
        try {
            String[] projection = {
                    StudyPlanTable.COLUMN_ID
            };

            // The OR group is parenthesised so the ty and plan-id conditions apply to all three
            // learn-count values.
            String selection = StudyPlanTable.COLUMN_TYPE + "=" + StudyPlanTable.TYPE_2 +
                    " AND " + StudyPlanTable.COLUMN_WORD_PLAN_ID + "=" + wordPlanId +

                    " AND (" + StudyPlanTable.COLUMN_WORD_SCOUNT + "=" + StudyPlanTable.COUNT_40 +
                    " OR " + StudyPlanTable.COLUMN_WORD_SCOUNT + "=" + StudyPlanTable.COUNT_20000 +
                    " OR " + StudyPlanTable.COLUMN_WORD_SCOUNT + "=" + StudyPlanTable.COUNT_10000 + ")";

            ContentResolver resolver = context.getContentResolver();
            cursor = resolver.query(DictProvider.STUDY_PLAN_URI, projection, selection, null, null);

            // A null cursor throws here; the catch reports it, finally skips the close, and the
            // method returns 0.
            int ret = cursor.getCount();
            return ret;

        } catch (Exception e) {
            final StackTraceElement caller = new Throwable().getStackTrace()[0];
            String exceptionInfo = caller.getFileName() + ":" + caller.getLineNumber();
            Analytics.reportError(exceptionInfo, e.toString(), "error_report_provider", "error_report_provider_key_setting");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Counts word rows with a learn count from 10000 up to but not including 30000, which covers
     * both COUNT_10000 and COUNT_20000.
     */
    public static int countWordsRange10000(Context context) {
        Cursor cursor = null;
        try {
            String[] projection = {
                    StudyPlanTable.COLUMN_ID
            };

            String selection = StudyPlanTable.COLUMN_TYPE + "=" + StudyPlanTable.TYPE_2 +


                    " AND " + StudyPlanTable.COLUMN_WORD_SCOUNT + ">=" + StudyPlanTable.COUNT_10000 +
                    " AND " + StudyPlanTable.COLUMN_WORD_SCOUNT + "<" + 30000;

            ContentResolver resolver = context.getContentResolver();
            cursor = resolver.query(DictProvider.STUDY_PLAN_URI, projection, selection, null, null);

            int ret = cursor.getCount();
            return ret;

        } catch (Exception e) {
            final StackTraceElement caller = new Throwable().getStackTrace()[0];
            String exceptionInfo = caller.getFileName() + ":" + caller.getLineNumber();
            Analytics.reportError(exceptionInfo, e.toString(), "error_report_provider", "error_report_provider_key_setting");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Counts word rows whose learn count is exactly 20, the same set queryWordsCount20Limit lists.
     */
    public static int countWordsCount20(Context context) {
        Cursor cursor = null;
        try {
            String[] projection = {
                    StudyPlanTable.COLUMN_ID
            };

            String selection = StudyPlanTable.COLUMN_TYPE + "=" + StudyPlanTable.TYPE_2 +

                    " AND " + StudyPlanTable.COLUMN_WORD_SCOUNT + "=" + StudyPlanTable.COUNT_20;

            ContentResolver resolver = context.getContentResolver();
            cursor = resolver.query(DictProvider.STUDY_PLAN_URI, projection, selection, null, null);

            int ret = cursor.getCount();
            return ret;

        } catch (Exception e) {
            final StackTraceElement caller = new Throwable().getStackTrace()[0];
            String exceptionInfo = caller.getFileName() + ":" + caller.getLineNumber();
            Analytics.reportError(exceptionInfo, e.toString(), "error_report_provider", "error_report_provider_key_setting");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }


    /**
     * Counts word rows with a learn count from 1000 to 2000, both ends included.
     */
    public static int countWordsRange1000(Context context) {
        Cursor cursor = null;
        try {
            String[] projection = {
                    StudyPlanTable.COLUMN_ID
            };

            String selection = StudyPlanTable.COLUMN_TYPE + "=" + StudyPlanTable.TYPE_2 +

                    " AND " + StudyPlanTable.COLUMN_WORD_SCOUNT + ">=" + StudyPlanTable.COUNT_1000 +
                    " AND " + StudyPlanTable.COLUMN_WORD_SCOUNT + "<=" + StudyPlanTable.COUNT_2000;

            ContentResolver resolver = context.getContentResolver();
            cursor = resolver.query(DictProvider.STUDY_PLAN_URI, projection, selection, null, null);

            int ret = cursor.getCount();
            return ret;

        } catch (Exception e) {
            final StackTraceElement caller = new Throwable().getStackTrace()[0];
            String exceptionInfo = caller.getFileName() + ":" + caller.getLineNumber();
            Analytics.reportError(exceptionInfo, e.toString(), "error_report_provider", "error_report_provider_key_setting");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }


    /**
     * Counts word rows whose learn count is 0, the value every WordEntry-built word starts with.
     */
    public static int countNewWords(Context context) {
        Cursor cursor = null;
        try {
            String[] projection = {
                    StudyPlanTable.COLUMN_ID

            };

            String selection = StudyPlanTable.COLUMN_TYPE + "=" + StudyPlanTable.TYPE_2 +

                    " AND " + StudyPlanTable.COLUMN_WORD_SCOUNT + "=" + 0;


            ContentResolver resolver = context.getContentResolver();
            cursor = resolver.query(DictProvider.STUDY_PLAN_URI, projection, selection, null, null);

            int ret = cursor.getCount();
            return ret;

        } catch (Exception e) {
            final StackTraceElement caller = new Throwable().getStackTrace()[0];
            String exceptionInfo = caller.getFileName() + ":" + caller.getLineNumber();
            Analytics.reportError(exceptionInfo, e.toString(), "error_report_provider", "error_report_provider_key_setting");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }


    /**
     * Counts word rows with a learn count from 100 to 200, both ends included, so 150 counts and
     * 201 does not.
     */
    public static int countWordsRange100to200(Context context) {
        Cursor cursor = null;
        try {
            String[] projection = {
                    StudyPlanTable.COLUMN_ID
            };

            String selection = StudyPlanTable.COLUMN_TYPE + "=" + StudyPlanTable.TYPE_2 +

                    " AND " + StudyPlanTable.COLUMN_WORD_SCOUNT + ">=" + StudyPlanTable.COUNT_100 +
                    " AND " + StudyPlanTable.COLUMN_WORD_SCOUNT + " <=" + StudyPlanTable.COUNT_200;

            ContentResolver resolver = context.getContentResolver();
            cursor = resolver.query(DictProvider.STUDY_PLAN_URI, projection, selection, null, null);

            int ret = cursor.getCount();
            return ret;

        } catch (Exception e) {
            final StackTraceElement caller = new Throwable().getStackTrace()[0];
            String exceptionInfo = caller.getFileName() + ":" + caller.getLineNumber();
            Analytics.reportError(exceptionInfo, e.toString(), "error_report_provider", "error_report_provider_key_setting");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }


    /**
     * Counts word rows with a learn count of at least 100 and below 1000, the same set
     * queryMidWords lists.
     */
    public static int countWordsRange100to1000(Context context) {
        Cursor cursor = null;
        try {
            String[] projection = {
                    StudyPlanTable.COLUMN_ID
            };

            String selection = StudyPlanTable.COLUMN_TYPE + "=" + StudyPlanTable.TYPE_2 +

                    " AND " + StudyPlanTable.COLUMN_WORD_SCOUNT + ">=" + StudyPlanTable.COUNT_100 +
                    " AND " + StudyPlanTable.COLUMN_WORD_SCOUNT + "<" + StudyPlanTable.COUNT_1000;

            ContentResolver resolver = context.getContentResolver();
            cursor = resolver.query(DictProvider.STUDY_PLAN_URI, projection, selection, null, null);

            int ret = cursor.getCount();
            return ret;

        } catch (Exception e) {
            final StackTraceElement caller = new Throwable().getStackTrace()[0];
            String exceptionInfo = caller.getFileName() + ":" + caller.getLineNumber();
            Analytics.reportError(exceptionInfo, e.toString(), "error_report_provider", "error_report_provider_key_setting");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Sets the learn count of the row with this _id and returns true when at least one row
     * changed; there is no ty filter, so the id alone picks the row.
     */
    public static boolean updateWordCountById(Context context, int id, int count) {
        boolean ret = false;
        int rows = 0;


        String selection = StudyPlanTable.COLUMN_ID + "=" + id;

        ContentValues value = new ContentValues();
        value.put(StudyPlanTable.COLUMN_WORD_SCOUNT, count);

        try {
            ContentResolver resolver = context.getContentResolver();
            // A failed update is reported and leaves rows at 0, so the method returns false.
            rows = resolver.update(DictProvider.STUDY_PLAN_URI, value, selection, null);
        } catch (Exception e) {
            final StackTraceElement caller = new Throwable().getStackTrace()[0];
            String info = caller.getFileName() + ":" + caller.getLineNumber();
            Analytics.reportError(info, e.toString(), "error_report_provider", "error_report_provider_key_setting");
        }
        if (rows > 0) {
            ret = true;
        }

        return ret;
    }


    /**
     * Moves every row whose learn count equals oldValue to newValue, for example all rows at 20 to
     * 40, and returns true when any row changed; plan rows hold NULL there and SQL's NULL=20 is
     * not true, so they never match.
     */
    public static boolean updateWordCountByOldValue(Context context, int oldValue, int newValue) {
        boolean ret = false;
        int rows = 0;


        String selection = StudyPlanTable.COLUMN_WORD_SCOUNT + "=" + oldValue;

        ContentValues value = new ContentValues();
        value.put(StudyPlanTable.COLUMN_WORD_SCOUNT, newValue);

        try {
            ContentResolver resolver = context.getContentResolver();
            rows = resolver.update(DictProvider.STUDY_PLAN_URI, value, selection, null);
        } catch (Exception e) {
            final StackTraceElement caller = new Throwable().getStackTrace()[0];
            String info = caller.getFileName() + ":" + caller.getLineNumber();
            Analytics.reportError(info, e.toString(), "error_report_provider", "error_report_provider_key_setting");
        }
        if (rows > 0) {
            ret = true;
        }

        return ret;
    }

    /**
     * Sets one learn count on every row whose _id is in the list and returns true when at least
     * one row changed; an empty or null list counts as nothing to do and returns true.
     */
    public static boolean updateWordCounts(Context context, List<StudyPlanInfo> studyPlanInfoList, int newValue) {

        if (studyPlanInfoList == null || studyPlanInfoList.size() == 0) {
            return true;
        }

        StringBuffer buf = new StringBuffer();
        // Builds an OR chain with a trailing OR; ids 4 and 9 produce _id=4 OR _id=9 OR  before the
        // cut below.
        for (StudyPlanInfo info : studyPlanInfoList) {
            buf.append(StudyPlanTable.COLUMN_ID);
            buf.append("=");
            buf.append(info.id);
            buf.append(" OR ");
        }

        String selection = null;
        boolean ret = false;
        int rows = 0;

        if (buf.length() > 4) {
            // Drops the final four characters, the trailing OR with its spaces, leaving _id=4 OR
            // _id=9.
            selection = buf.substring(0, buf.length() - 4);
            ContentValues value = new ContentValues();
            value.put(StudyPlanTable.COLUMN_WORD_SCOUNT, newValue);
            try {
                ContentResolver resolver = context.getContentResolver();
                rows = resolver.update(DictProvider.STUDY_PLAN_URI, value, selection, null);
            } catch (Exception e) {
                final StackTraceElement caller = new Throwable().getStackTrace()[0];
                String info = caller.getFileName() + ":" + caller.getLineNumber();
                Analytics.reportError(info, e.toString(), "error_report_provider", "error_report_provider_key_setting");
            }
            if (rows > 0) {
                ret = true;
            }
        } else {
            ret = true;
        }

        return ret;
    }

    /**
     * Answers whether any word row has a learn count below 40, which covers counts 0 and 20; a
     * null cursor or failed query gives false.
     */
    public static boolean hasLearningWords(Context context) {
        Cursor cursor = null;
        try {
            String[] projection = {
                    StudyPlanTable.COLUMN_ID,
            };

            String selection = StudyPlanTable.COLUMN_TYPE + "=" + StudyPlanTable.TYPE_2 +
                    " AND " + StudyPlanTable.COLUMN_WORD_SCOUNT + "<" + StudyPlanTable.COUNT_40;

            ContentResolver resolver = context.getContentResolver();
            cursor = resolver.query(DictProvider.STUDY_PLAN_URI, projection, selection, null, null);

            int count = cursor.getCount();
            return count > 0;
        } catch (Exception e) {
            final StackTraceElement caller = new Throwable().getStackTrace()[0];
            String info = caller.getFileName() + ":" + caller.getLineNumber();
            Analytics.reportError(info, e.toString(), "error_report_provider", "error_report_provider_key_setting");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Deletes a plan row together with all word rows linked to it in one provider call and returns
     * true when any row was removed.
     */
    public static boolean deletePlanAndWords(Context context, int planId) {
        boolean ret = false;
        int rows;
        try {
            ContentResolver resolver = context.getContentResolver();
            // The first condition matches only the plan row, since plan and word rows share one
            // _id sequence; the second matches every word row whose w_p_id is this plan's id.
            String selection = COLUMN_ID + " = " + planId + " OR " + COLUMN_WORD_PLAN_ID + " = " + planId;
            rows = resolver.delete(DictProvider.STUDY_PLAN_URI, selection, null);
            if (rows > 0) {
                ret = true;
            }
        } catch (Exception e) {
            final StackTraceElement caller = new Throwable().getStackTrace()[0];
            String info = caller.getFileName() + ":" + caller.getLineNumber();
            Analytics.reportError(info, e.toString(), "error_report_provider", "error_report_provider_key_setting");
        }
        return ret;
    }


    /**
     * 计划以及对应计划单词info实体类
     */
    public static class StudyPlanInfo implements Parcelable {
        /**
         * One class carries both row kinds: id, type, wordCount and the fields through detailDb
         * describe a plan, while wordPlanId through wordDetailDb describe a word; type says which
         * group is meaningful.
         */
        public int id = 0;
        public int type = 0;
        public int bookId;
        public int count;
        public long time = 0;
        public String dbName;
        public int display = 0;

        public int iconNo;
        public String name;
        public String tableName;
        public int planType;
        public String navbar;
        public String detailDb;

        /**
         * Never read from or written to the table; it is filled by countWordsInPlan in
         * queryAllPlans and queryPlansByIds and carried through the parcel.
         */
        public int wordCount = 0;

        public int wordPlanId = 0;
        public String wordName;
        public String wordPinyin;
        public String wordDesc;
        public int wordLearnCount = 0;
        public String wordUnit;
        public String planName;
        public String wordDetailDb;

        /**
         * Strings a view might show start as empty text, while dbName, tableName, detailDb,
         * wordUnit, planName and wordDetailDb stay null until set.
         */
        public StudyPlanInfo() {
            this.name = "";
            this.navbar = "";
            this.wordName = "";
            this.wordPinyin = "";
            this.wordDesc = "";
        }

        /**
         * 学习计划（ty=1）
         *
         * @param countStr  从中取出数字作为计划数量
         */
        public StudyPlanInfo(int bookId, String countStr, String dbName, int display, String name, String tableName, int planType, String navbar,
                             String detailDb) {
            super();
            // Marks the object as a plan so insertPlan accepts it.
            this.type = 1;
            this.bookId = bookId;
            // Takes only the digits from countStr, so 3 of 12 becomes 312 and text without digits
            // becomes 0, which insertPlan later rejects.
            this.count = parseDigits(countStr);
            // Creation time of the object, stored as p_time and used for the plan sort orders.
            this.time = System.currentTimeMillis();
            this.dbName = dbName;
            this.display = display;
            this.name = name;
            this.tableName = tableName;
            this.planType = planType;
            this.navbar = navbar;
            this.detailDb = detailDb;
        }

        /**
         * 由词库条目和目录信息创建学习计划（ty=1）
         *
         * @param entryItem
         * @param catalogInfo
         */
        public StudyPlanInfo(EntryItem entryItem, CatalogInfo catalogInfo) {
            super();
            // Marks the object as a plan so insertPlan accepts it; the catalog supplies book id,
            // count, display value and name, and the entry supplies database name, table name,
            // plan type, navbar text and detailDb.
            this.type = 1;
            this.bookId = catalogInfo.id;
            // The count comes from the digits in the catalog description, so a description with no
            // digits gives 0 and insertPlan rejects the plan.
            this.count = parseDigits(catalogInfo.desc);
            this.display = catalogInfo.type;
            this.name = catalogInfo.name;
            this.time = System.currentTimeMillis();
            this.dbName = entryItem.data;
            this.tableName = entryItem.tableName;
            this.planType = entryItem.type;
            this.navbar = entryItem.name;
            this.detailDb = entryItem.detailDb;
        }

        public StudyPlanInfo(WordEntry wordEntry, int wordPlanId, String wordUnit, String planName, String wordDetailDb) {
            super();
            // Marks the object as a word so insertWord and insertWords accept it; the plan fields
            // keep their defaults.
            this.type = 2;
            this.wordPlanId = wordPlanId;
            this.wordName = wordEntry.word;
            this.wordPinyin = wordEntry.pinyin;
            this.wordDesc = wordEntry.desc;

            this.planName = planName;
            // A new word starts at learn count 0, the value countNewWords and queryNewWordsLimit
            // select.
            this.wordLearnCount = 0;
            this.wordUnit = wordUnit;
            this.wordDetailDb = wordDetailDb;

        }

        /**
         * Concatenates every digit of str in order and parses the result, so 1,200 gives 1200;
         * null input, no digits, or more digits than an int holds make the parse throw, and the
         * catch leaves 0.
         */
        private int parseDigits(String str) {
            int ret = 0;
            try {
                char[] chars = str.toCharArray();
                String digits = "";
                for (char c : chars) {
                    if (Character.isDigit(c)) {
                        digits = digits + c;
                    }
                }
                ret = Integer.parseInt(digits);
            } catch (Exception e) {

            }
            return ret;
        }

        @Override
        public int describeContents() {
            // 0 because the object writes no file descriptors into the parcel.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            // The reading side must take values in exactly this order and with these types; moving
            // or adding a write without matching it there shifts every later field.
            parcel.writeInt(id);
            parcel.writeInt(type);

            parcel.writeInt(wordCount);

            parcel.writeInt(bookId);
            parcel.writeInt(count);
            parcel.writeLong(time);

            parcel.writeString(dbName);
            parcel.writeInt(display);

            parcel.writeInt(iconNo);
            parcel.writeString(name);

            parcel.writeString(tableName);
            parcel.writeInt(planType);
            parcel.writeString(navbar);
            parcel.writeString(detailDb);

            parcel.writeInt(wordPlanId);
            parcel.writeString(wordName);
            parcel.writeString(wordPinyin);
            parcel.writeString(wordDesc);
            parcel.writeInt(wordLearnCount);
            parcel.writeString(wordUnit);
            parcel.writeString(planName);
            parcel.writeString(wordDetailDb);
        }

        /**
         * Android locates the factory that rebuilds StudyPlanInfo from a Parcel through this
         * static CREATOR field, so the field's name and static modifier must stay as they are.
         */
        public static final Parcelable.Creator<StudyPlanInfo> CREATOR = new StudyPlanInfoCreator();
    }


}
