/*
 * Creates, migrates and serves the app's local SQLite store on top of Android's SQLiteOpenHelper.
 * The tables hold settings, search history, word lists, downloads, skins, study plans and moments.
 * The superclass calls onCreate for a new file, and onUpgrade or onDowngrade when the stored
 * version differs from the one given to the constructor. onCreate and onUpgrade keep the database
 * they receive in mDb, which query then reuses. insert2, delete2, update2 and replace2 each open
 * the writable database per call, report any exception to Analytics and return 0, while bulkInsert
 * commits its rows only if every insert succeeds.
 */
package com.kk.dict.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.kk.dict.stats.Analytics;
import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.utils.LogUtils;

public class DictDataBaseHelper extends SQLiteOpenHelper {

    /**
     * The highest stored version onUpgrade handles is 31, one below this value, so a new migration
     * step needs both a new case and a higher number here.
     */
    public static final int DATABASE_VERSION = 32;
    /**
     * Shared by every query call; its table is overwritten on each call rather than fixed at
     * construction.
     */
    private SQLiteQueryBuilder mQueryBuilder;
    private Context mContext;
    private static final String TAG = "DictDataBaseHelper";
    public static final String DATABASE_NAME = "Dict.db";
    /**
     * Set to the database handed to onCreate or onUpgrade, and filled lazily by query from
     * getReadableDatabase when still null; the write methods ignore it and fetch the writable
     * database themselves.
     */
    private SQLiteDatabase mDb;

    /**
     * Constructor saves a reference to the Context to access the database.
     */
    public DictDataBaseHelper(Context context, String name, int cursorFactoryId) {
        // The third parameter is passed to the superclass as the schema version, not as a cursor
        // factory, and it decides which of onCreate, onUpgrade or onDowngrade runs on first open.
        super(context, name, null, cursorFactoryId);
        mContext = context;
        mQueryBuilder = new SQLiteQueryBuilder();
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        mDb = db;
        // Declares every setting column that onUpgrade adds one by one, so fresh and upgraded
        // databases share the same column set for this table.
        db.execSQL("CREATE TABLE IF NOT EXISTS \"setting\"( _id INTEGER PRIMARY KEY AUTOINCREMENT, text_size INTEGER, display_mode INTEGER, common_word INTEGER, auto_download INTEGER, record_history INTEGER, sdcard_path TEXT, open_notification_bar INTEGER, main_skin INTEGER, main_skin_fist_prompt INTEGER, show_hwr_ocr INTEGER, keyboard_height INTEGER, sort_type INTEGER, typeface INTEGER, count_study_total INTEGER, study_proportion INTEGER, remind_hour INTEGER, remind_minute INTEGER, is_remind_study INTEGER, show_study_first INTEGER, allow_push INTEGER, allow_push_voice INTEGER, allow_push_vibrate INTEGER,allow_moments_on INTEGER, allow_info_on INTEGER, allow_floating_search INTEGER,allow_shown_on_copy INTEGER, allow_keep_record INTEGER )");
        // Exactly one default settings row is inserted, and the channel string from GlobalUtils
        // chooses which statement: only an exact match on "neibu5" picks the SKIN_15 variant, any
        // other value picks SKIN_16.
        if (GlobalUtils.getChannel(mContext).equals("neibu5")) {
            db.execSQL(SettingsStore.SQL_INSERT_DEFAULTS_SKIN_15);
        } else {
            db.execSQL(SettingsStore.SQL_INSERT_DEFAULTS_SKIN_16);
        }
        db.execSQL("CREATE TABLE IF NOT EXISTS \"search_history\"( _id INTEGER PRIMARY KEY AUTOINCREMENT, search_string TEXT, search_type INTEGER, search_time INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS \"new_word\"( _id INTEGER PRIMARY KEY AUTOINCREMENT, word TEXT, pinyin TEXT, zipin INTEGER, time INTEGER, type INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS \"download\"( _id INTEGER PRIMARY KEY AUTOINCREMENT, resource_name TEXT, service_version INTEGER, service_userversion TEXT, support_version INTEGER, update_content TEXT, download_url TEXT, resource_size INTEGER, resource_md5 TEXT, patch_url TEXT, patch_md5 TEXT, source_md5 TEXT, local_download_version INTEGER, local_downloaded_size INTEGER, patch_update INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS \"my_new_word\"( _id INTEGER PRIMARY KEY AUTOINCREMENT, word TEXT, pinyin TEXT, zipin INTEGER, time INTEGER, type INTEGER, w_desc TEXT, w_desc1 TEXT, b_id INTEGER, b_name TEXT, b_name1 TEXT, b_time INTEGER, b_display INTEGER, b_type INTEGER, b_dbname TEXT, b_dbname1 TEXT, b_tname TEXT, b_tname1 TEXT, b_sort INTEGER, b_desc TEXT, b_desc1 TEXT, b_icon_no INTEGER, b_position INTEGER, ty INTEGER)");
        // Runs SQL built by NewWordDao from the Context, placed after the my_new_word and new_word
        // tables are created.
        db.execSQL(NewWordDao.buildInsertMyNewWordSqlName1(mContext));
        db.execSQL(NewWordDao.buildInsertNewWordSqlName1(mContext));
        db.execSQL("CREATE TABLE IF NOT EXISTS \"style2\"( _id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, thumbnail TEXT, download_url TEXT, style_name TEXT, style_path TEXT)");
        db.execSQL("INSERT INTO \"style2\" VALUES (1, 0, \"skin_classic_iamge\", \"\", \"\", \"\")");
        db.execSQL("INSERT INTO \"style2\" VALUES (2, 0, \"skin_iamge1\", \"\", \"\", \"\")");
        db.execSQL("INSERT INTO \"style2\" VALUES (3, 0, \"skin_iamge2\", \"\", \"\", \"\")");
        db.execSQL("INSERT INTO \"style2\" VALUES (4, 0, \"skin_iamge3\", \"\", \"\", \"\")");
        db.execSQL("INSERT INTO \"style2\" VALUES (5, 0, \"skin_iamge4\", \"\", \"\", \"\")");
        db.execSQL("INSERT INTO \"style2\" VALUES (6, 0, \"skin_iamge5\", \"\", \"\", \"\")");
        db.execSQL("INSERT INTO \"style2\" VALUES (7, 0, \"skin_iamge6\", \"\", \"\", \"\")");
        // Ids 14 to 17 are seeded here directly, while the upgrade path adds them one at a time,
        // so a fresh install and a fully upgraded database end with the same ids 1 to 17.
        db.execSQL("INSERT INTO \"style2\" VALUES (14, 0, \"skin_iamge7\", \"\", \"\", \"\")");
        db.execSQL("INSERT INTO \"style2\" VALUES (15, 0, \"skin_iamge8\", \"\", \"\", \"\")");
        db.execSQL("INSERT INTO \"style2\" VALUES (16, 0, \"skin_iamge9\", \"\", \"\", \"\")");
        db.execSQL("INSERT INTO \"style2\" VALUES (17, 0, \"skin_iamge10\", \"\", \"\", \"\")");
        // Type 1 rows carry a remote image address in download_url; type 0 rows leave it empty.
        db.execSQL("INSERT INTO \"style2\" VALUES (8, 1, \"skin_iamge_thumb_1\", \"http://cdn.example/resupgrade/dict/skin/1/bg-1.png\", \"\", \"\")");
        db.execSQL("INSERT INTO \"style2\" VALUES (9, 1, \"skin_iamge_thumb_2\", \"http://cdn.example/resupgrade/dict/skin/1/bg-2.png\", \"\", \"\")");
        db.execSQL("INSERT INTO \"style2\" VALUES (10, 1, \"skin_iamge_thumb_3\", \"http://cdn.example/resupgrade/dict/skin/1/bg-3.png\", \"\", \"\")");
        db.execSQL("INSERT INTO \"style2\" VALUES (11, 1, \"skin_iamge_thumb_4\", \"http://cdn.example/resupgrade/dict/skin/1/bg-4.png\", \"\", \"\")");
        db.execSQL("INSERT INTO \"style2\" VALUES (12, 1, \"skin_iamge_thumb_5\", \"http://cdn.example/resupgrade/dict/skin/1/bg-5.png\", \"\", \"\")");
        db.execSQL("INSERT INTO \"style2\" VALUES (13, 1, \"skin_iamge_thumb_6\", \"http://cdn.example/resupgrade/dict/skin/1/bg-6.png\", \"\", \"\")");
        db.execSQL("CREATE TABLE IF NOT EXISTS \"study_plan\"( _id INTEGER PRIMARY KEY AUTOINCREMENT, ty INTEGER, p_time INTEGER, p_name TEXT, p_type INTEGER, p_navbar TEXT, p_dbname TEXT, p_tname TEXT, p_display INTEGER, p_count INTEGER, p_icon_no INTEGER, p_b_id INTEGER, detaildb TEXT, w_p_id INTEGER, w_name TEXT, w_pinyin TEXT, w_desc TEXT, w_unit TEXT, w_s_count INTEGER)");
        // Unlike the other tables, moment uses a plain INTEGER PRIMARY KEY without AUTOINCREMENT,
        // matching the statement in the version 26 step.
        db.execSQL("CREATE TABLE IF NOT EXISTS moment(_id INTEGER PRIMARY KEY, dict_id INTEGER, pinyin TEXT, word TEXT, type INTEGER, comment TEXT, shiyi_id INTEGER, shiyi BLOB, time_create INTEGER, time_update INTEGER)");
        Log.i(TAG, "onCreate success !!!-----------------------------------------------------!!!");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        mDb = db;
        // Deletes the whole database file and skips every step, the same outcome as onDowngrade.
        if (oldVersion > newVersion) {
            mContext.deleteDatabase(DATABASE_NAME);
            return;
        }

        // each step falls through to the later ones
        switch (oldVersion) {
            // The stored version picks the entry case and every later step runs in order; for
            // example, a stored version of 20 runs the steps for 20 through 30, breaks at 30, then
            // adds skin rows 16 and 17.
            case 1:
                db.execSQL("CREATE TABLE IF NOT EXISTS \"new_word\"( _id INTEGER PRIMARY KEY AUTOINCREMENT, word TEXT, pinyin TEXT, zipin INTEGER, time INTEGER)");
            case 2:
                db.execSQL("CREATE TABLE IF NOT EXISTS \"download\"( _id INTEGER PRIMARY KEY AUTOINCREMENT, resource_name TEXT, service_version INTEGER, service_userversion TEXT, support_version INTEGER, update_content TEXT, download_url TEXT, resource_size INTEGER, resource_md5 TEXT, local_download_version INTEGER, local_downloaded_size INTEGER)");
            case 3:
                db.execSQL("CREATE TABLE IF NOT EXISTS \"my_new_word\"( _id INTEGER PRIMARY KEY AUTOINCREMENT, word TEXT, pinyin TEXT, zipin INTEGER, time INTEGER)");
            case 4:
                db.execSQL("UPDATE \"setting\" SET text_size=1 WHERE _id=1");
            case 5:
                db.execSQL("ALTER TABLE setting ADD COLUMN record_history INTEGER DEFAULT 1");
            case 6:
                db.execSQL(SettingsStore.SQL_ADD_SDCARD_PATH);
            case 7:
                db.execSQL("ALTER TABLE setting ADD COLUMN open_notification_bar INTEGER DEFAULT 1");
                // The guarded ALTERs run only when the check reports the column absent, because
                // SQLite rejects ADD COLUMN for a name that already exists and the exception would
                // abort the upgrade.
                if (!NewWordTable.hasTypeColumn(mContext)) {
                    db.execSQL("ALTER TABLE new_word ADD COLUMN type INTEGER DEFAULT 4");
                }

                if (!NewWordDao.hasTypeColumn(mContext)) {
                    db.execSQL("ALTER TABLE my_new_word ADD COLUMN type INTEGER DEFAULT 4");
                }
            case 8:
                db.execSQL("CREATE TABLE IF NOT EXISTS \"my_book\"( _id INTEGER PRIMARY KEY AUTOINCREMENT, book_id INTEGER, time INTEGER, type INTEGER)");
            // Version 9 has no step of its own and shares the one for version 10.
            case 9:
            case 10:
                db.execSQL("ALTER TABLE setting ADD COLUMN main_skin INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE setting ADD COLUMN main_skin_fist_prompt INTEGER DEFAULT 1");
            case 11:
                db.execSQL("ALTER TABLE setting ADD COLUMN show_hwr_ocr INTEGER DEFAULT 0");
                // main_skin is rewritten several times along the chain; starting at 11 it becomes
                // 1, then 4 in the version 13 step, and ends at 2 in the version 15 step.
                db.execSQL("UPDATE \"setting\" SET main_skin =1 WHERE _id= 1");
            case 12:
                db.execSQL("UPDATE \"setting\" SET open_notification_bar =1 WHERE _id= 1");
            case 13:
                db.execSQL("UPDATE \"setting\" SET main_skin =4 WHERE _id= 1");
            // Version 14 likewise shares the version 15 step.
            case 14:
            case 15:
                db.execSQL("UPDATE \"setting\" SET main_skin =2 WHERE _id= 1");
                db.execSQL("CREATE TABLE IF NOT EXISTS \"style2\"( _id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, thumbnail TEXT, download_url TEXT, style_name TEXT, style_path TEXT)");
                db.execSQL("INSERT INTO \"style2\" VALUES (1, 0, \"skin_classic_iamge\", \"\", \"\", \"\")");
                db.execSQL("INSERT INTO \"style2\" VALUES (2, 0, \"skin_iamge1\", \"\", \"\", \"\")");
                db.execSQL("INSERT INTO \"style2\" VALUES (3, 0, \"skin_iamge2\", \"\", \"\", \"\")");
                db.execSQL("INSERT INTO \"style2\" VALUES (4, 0, \"skin_iamge3\", \"\", \"\", \"\")");
                db.execSQL("INSERT INTO \"style2\" VALUES (5, 0, \"skin_iamge4\", \"\", \"\", \"\")");
                db.execSQL("INSERT INTO \"style2\" VALUES (6, 0, \"skin_iamge5\", \"\", \"\", \"\")");
                db.execSQL("INSERT INTO \"style2\" VALUES (7, 0, \"skin_iamge6\", \"\", \"\", \"\")");
                db.execSQL("INSERT INTO \"style2\" VALUES (8, 1, \"skin_iamge_thumb_1\", \"http://cdn.example/resupgrade/dict/skin/1/bg-1.png\", \"\", \"\")");
                db.execSQL("INSERT INTO \"style2\" VALUES (9, 1, \"skin_iamge_thumb_2\", \"http://cdn.example/resupgrade/dict/skin/1/bg-2.png\", \"\", \"\")");
                db.execSQL("INSERT INTO \"style2\" VALUES (10, 1, \"skin_iamge_thumb_3\", \"http://cdn.example/resupgrade/dict/skin/1/bg-3.png\", \"\", \"\")");
                db.execSQL("INSERT INTO \"style2\" VALUES (11, 1, \"skin_iamge_thumb_4\", \"http://cdn.example/resupgrade/dict/skin/1/bg-4.png\", \"\", \"\")");
                db.execSQL("INSERT INTO \"style2\" VALUES (12, 1, \"skin_iamge_thumb_5\", \"http://cdn.example/resupgrade/dict/skin/1/bg-5.png\", \"\", \"\")");
                db.execSQL("INSERT INTO \"style2\" VALUES (13, 1, \"skin_iamge_thumb_6\", \"http://cdn.example/resupgrade/dict/skin/1/bg-6.png\", \"\", \"\")");
            // OR IGNORE leaves the table unchanged when id 14 is already present instead of
            // throwing.
            case 16:
                db.execSQL("INSERT OR IGNORE INTO \"style2\" VALUES (14, 0, \"skin_iamge7\", \"\", \"\", \"\")");
            case 17:
                // The four column checks come before the seven MyBookDao updates, so the new
                // columns exist by the time those statements run.
                if (!MyBookDao.hasBookNameColumn(mContext)) {
                    db.execSQL("ALTER TABLE my_book ADD COLUMN book_name TEXT DEFAULT \"\"");
                }
                if (!MyBookDao.hasDbNameColumn(mContext)) {
                    db.execSQL("ALTER TABLE my_book ADD COLUMN db_name TEXT DEFAULT \"datum\"");
                }
                if (!MyBookDao.hasTableNameColumn(mContext)) {
                    db.execSQL("ALTER TABLE my_book ADD COLUMN table_name TEXT DEFAULT \"\"");
                }
                if (!MyBookDao.hasDisplayColumn(mContext)) {
                    db.execSQL("ALTER TABLE my_book ADD COLUMN display TEXT DEFAULT 1");
                }

                // These updates run unconditionally whenever this step is reached, unlike the
                // guarded column additions above.
                db.execSQL(MyBookDao.UPDATE_TYPE_1_SQL);
                db.execSQL(MyBookDao.UPDATE_TYPE_2_SQL);
                db.execSQL(MyBookDao.UPDATE_TYPE_3_SQL);
                db.execSQL(MyBookDao.UPDATE_TYPE_4_SQL);
                db.execSQL(MyBookDao.UPDATE_TYPE_5_SQL);
                db.execSQL(MyBookDao.UPDATE_TYPE_6_SQL);
                db.execSQL(MyBookDao.UPDATE_TYPE_7_SQL);
            case 18:
                db.execSQL("ALTER TABLE setting ADD COLUMN keyboard_height INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE setting ADD COLUMN sort_type INTEGER DEFAULT 0");
                // Every my_new_word column is added only when its check reports it missing; each
                // check goes through NewWordDao with the Context rather than through the db
                // argument.
                if (!NewWordDao.hasBIdColumn(mContext)) {
                    db.execSQL("ALTER TABLE my_new_word ADD COLUMN b_id INTEGER DEFAULT 0");
                }
                if (!NewWordDao.hasBTimeColumn(mContext)) {
                    db.execSQL("ALTER TABLE my_new_word ADD COLUMN b_time INTEGER DEFAULT 0");
                }
                if (!NewWordDao.hasBTypeColumn(mContext)) {
                    db.execSQL("ALTER TABLE my_new_word ADD COLUMN b_type INTEGER DEFAULT 7");
                }
                if (!NewWordDao.hasBSortColumn(mContext)) {
                    db.execSQL("ALTER TABLE my_new_word ADD COLUMN b_sort INTEGER DEFAULT 0");
                }
                if (!NewWordDao.hasBDisplayColumn(mContext)) {
                    db.execSQL("ALTER TABLE my_new_word ADD COLUMN b_display INTEGER DEFAULT 3");
                }
                if (!NewWordDao.hasBIconNoColumn(mContext)) {
                    db.execSQL("ALTER TABLE my_new_word ADD COLUMN b_icon_no INTEGER DEFAULT 0");
                }
                if (!NewWordDao.hasTyColumn(mContext)) {
                    db.execSQL("ALTER TABLE my_new_word ADD COLUMN ty INTEGER DEFAULT 2");
                }
                if (!NewWordDao.hasBNameColumn(mContext)) {
                    // The b_name column definition comes from NewWordDao instead of a literal
                    // statement.
                    db.execSQL(NewWordDao.buildAddBNameColumnSql(mContext));
                }
                if (!NewWordDao.hasBDbnameColumn(mContext)) {
                    db.execSQL("ALTER TABLE my_new_word ADD COLUMN b_dbname INTEGER DEFAULT \"\"");
                }
                if (!NewWordDao.hasBTnameColumn(mContext)) {
                    db.execSQL("ALTER TABLE my_new_word ADD COLUMN b_tname INTEGER DEFAULT \"\"");
                }
                if (!NewWordDao.hasBDescColumn(mContext)) {
                    db.execSQL("ALTER TABLE my_new_word ADD COLUMN b_desc INTEGER DEFAULT \"\"");
                }
                if (!NewWordDao.hasWDescColumn(mContext)) {
                    db.execSQL("ALTER TABLE my_new_word ADD COLUMN w_desc INTEGER DEFAULT \"\"");
                }
                // Runs after all the column additions in this step, followed by every statement in
                // the list NewWordDao builds.
                db.execSQL(NewWordDao.buildInsertMyNewWordSql(mContext));
                db.execSQL(NewWordDao.buildInsertNewWordSql(mContext));
                for (String sql : NewWordDao.buildInsertStatements(mContext)) {
                    db.execSQL(sql);
                }
            case 19:
                if (!NewWordDao.hasBName1Column(mContext)) {
                    db.execSQL("ALTER TABLE my_new_word ADD COLUMN b_name1 TEXT DEFAULT \"\"");
                }
                if (!NewWordDao.hasBDbname1Column(mContext)) {
                    db.execSQL("ALTER TABLE my_new_word ADD COLUMN b_dbname1 TEXT DEFAULT \"\"");
                }
                if (!NewWordDao.hasBTname1Column(mContext)) {
                    db.execSQL("ALTER TABLE my_new_word ADD COLUMN b_tname1 TEXT DEFAULT \"\"");
                }
                if (!NewWordDao.hasBDesc1Column(mContext)) {
                    db.execSQL("ALTER TABLE my_new_word ADD COLUMN b_desc1 TEXT DEFAULT \"\"");
                }
                if (!NewWordDao.hasWDesc1Column(mContext)) {
                    db.execSQL("ALTER TABLE my_new_word ADD COLUMN w_desc1 TEXT DEFAULT \"\"");
                }
                // Runs after the five *1 columns are added and before b_position is checked.
                for (String sql : NewWordDao.buildUpdateStatements(mContext)) {
                    db.execSQL(sql);
                }
                if (!NewWordDao.hasBPositionColumn(mContext)) {
                    db.execSQL("ALTER TABLE my_new_word ADD COLUMN b_position INTEGER DEFAULT 0");
                }
            case 20:
                // Adds the patch columns that onCreate already declares in the download table,
                // each only when the DownloadTable check reports it absent.
                if (!DownloadTable.hasPatchUrlColumn(mContext)) {
                    db.execSQL("ALTER TABLE download ADD COLUMN patch_url TEXT DEFAULT \"\"");
                }
                if (!DownloadTable.hasPatchMd5Column(mContext)) {
                    db.execSQL("ALTER TABLE download ADD COLUMN patch_md5 TEXT DEFAULT \"\"");
                }
                if (!DownloadTable.hasSourceMd5Column(mContext)) {
                    db.execSQL("ALTER TABLE download ADD COLUMN source_md5 TEXT DEFAULT \"\"");
                }
                if (!DownloadTable.hasPatchUpdateColumn(mContext)) {
                    db.execSQL("ALTER TABLE download ADD COLUMN patch_update INTEGER DEFAULT 1");
                }
            case 21:
                db.execSQL("ALTER TABLE setting ADD COLUMN typeface INTEGER DEFAULT 0");
            case 22:
                db.execSQL("CREATE TABLE IF NOT EXISTS \"study_plan\"( _id INTEGER PRIMARY KEY AUTOINCREMENT, ty INTEGER, p_time INTEGER, p_name TEXT, p_type INTEGER, p_navbar TEXT, p_dbname TEXT, p_tname TEXT, p_display INTEGER, p_count INTEGER, p_icon_no INTEGER, p_b_id INTEGER, detaildb TEXT, w_p_id INTEGER, w_name TEXT, w_pinyin TEXT, w_desc TEXT, w_unit TEXT, w_s_count INTEGER)");
                db.execSQL("ALTER TABLE setting ADD COLUMN count_study_total INTEGER DEFAULT 10");
                db.execSQL("ALTER TABLE setting ADD COLUMN study_proportion INTEGER DEFAULT 60");
                db.execSQL("ALTER TABLE setting ADD COLUMN is_remind_study INTEGER DEFAULT 1");
                db.execSQL("ALTER TABLE setting ADD COLUMN remind_hour INTEGER DEFAULT 20");
                db.execSQL("ALTER TABLE setting ADD COLUMN remind_minute INTEGER DEFAULT 30");
                db.execSQL("ALTER TABLE setting ADD COLUMN show_study_first INTEGER DEFAULT 1");
            case 23:
                // Only row 1 is touched, and only when common_word is 1 or 2; any other
                // common_word value keeps its typeface.
                db.execSQL("UPDATE \"setting\" SET typeface=0 WHERE _id=1 AND (common_word=1 OR common_word=2)");
            case 24:
                db.execSQL("INSERT OR IGNORE INTO \"style2\" VALUES (15, 0, \"skin_iamge8\", \"\", \"\", \"\")");
            case 25:
                db.execSQL("ALTER TABLE setting ADD COLUMN allow_push INTEGER DEFAULT 1");
                db.execSQL("ALTER TABLE setting ADD COLUMN allow_push_voice INTEGER DEFAULT 1");
                db.execSQL("ALTER TABLE setting ADD COLUMN allow_push_vibrate INTEGER DEFAULT 1");
            case 26:
                db.execSQL("CREATE TABLE IF NOT EXISTS moment(_id INTEGER PRIMARY KEY, dict_id INTEGER, pinyin TEXT, word TEXT, type INTEGER, comment TEXT, shiyi_id INTEGER, shiyi BLOB, time_create INTEGER, time_update INTEGER)");
                db.execSQL("ALTER TABLE setting ADD COLUMN allow_moments_on INTEGER DEFAULT 1");
            case 27:
                db.execSQL("ALTER TABLE setting ADD COLUMN allow_info_on INTEGER DEFAULT 1");
            case 28:
                // the column may already exist when coming from version 26 or earlier
                try {
                    db.execSQL("ALTER TABLE setting ADD COLUMN allow_moments_on INTEGER DEFAULT 1");
                } catch (Exception e) {
                    // Index 0 of a fresh Throwable's stack is this method's own frame, so the
                    // report is tagged with this file's name and the line of this statement as
                    // name:line before the upgrade continues.
                    StackTraceElement ste = new Throwable().getStackTrace()[0];
                    Analytics.reportError("" + ste.getFileName() + ":" + ste.getLineNumber(), e.toString() + " column MOMENTS exists", "error_report_other", "error_report_other_view");
                }
            case 29:
                db.execSQL("ALTER TABLE setting ADD COLUMN allow_floating_search INTEGER DEFAULT 1");
                db.execSQL("ALTER TABLE setting ADD COLUMN allow_keep_record INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE setting ADD COLUMN allow_shown_on_copy INTEGER DEFAULT 0");
            // The break ends the chain, so every stored version from 1 to 31 reaches the two skin
            // inserts after the switch.
            case 30:
                SettingsStore.setShowHwrOcr(mContext, true);
                break;
            // A stored version of 31 runs no step and only gets skin rows 16 and 17.
            case 31:
                break;
            // Any stored version outside 1 to 31, such as 0, is logged and returns before the skin
            // inserts and the success log.
            default:
                LogUtils.logUnknownVersion(oldVersion);
                return;
        }
        // OR IGNORE leaves ids already present untouched, so a path that inserted these rows
        // earlier does not throw here.
        db.execSQL("INSERT OR IGNORE INTO \"style2\" VALUES (16, 0, \"skin_iamge9\", \"\", \"\", \"\")");
        db.execSQL("INSERT OR IGNORE INTO \"style2\" VALUES (17, 0, \"skin_iamge10\", \"\", \"\", \"\")");
        Log.i(TAG, "onUpgrade success !!!-----------------------------------------------------!!!");
    }

    /**
     * The superclass calls this when the stored version is higher than the requested one; the file
     * named by DATABASE_NAME is removed.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 降级时删除数据库
        mContext.deleteDatabase(DATABASE_NAME);
    }

    /**
     * Returns the new row's id. SQLiteDatabase.insert reports its own failure as -1, while an
     * exception thrown here, for example while opening the database, yields 0 after being
     * reported.
     */
    public long insert2(String tableName, ContentValues values) {
        long rowId = 0;
        try {
            rowId = getWritableDatabase().insert(tableName, null, values);
        } catch (Exception e) {
            // The report tag is built from a new Throwable's top frame, which is this method,
            // giving the file name and line of this statement.
            StackTraceElement ste = new Throwable().getStackTrace()[0];
            Analytics.reportError("" + ste.getFileName() + ":" + ste.getLineNumber(), e.toString(), "error_report_provider", "error_report_provider_key");
        }
        return rowId;
    }

    /**
     * Returns null when the query throws, so callers must check for null; a returned Cursor
     * belongs to the caller, who must close it.
     */
    public Cursor query(String tableName, String[] projection, String selection, String[] selectionArgs, String groupBy, String having, String sortOrder, String limit) {
        // Reuses the handle from onCreate or onUpgrade when there is one; otherwise it opens a
        // readable database once and keeps it for later queries.
        if (mDb == null) {
            mDb = super.getReadableDatabase();
        }
        // The shared builder's table is overwritten here on every call, so the query always runs
        // against the table named in this call.
        mQueryBuilder.setTables(tableName);
        Cursor cursor = null;
        try {
            cursor = mQueryBuilder.query(mDb, projection, selection,
                    selectionArgs, groupBy, having, sortOrder, limit);
        } catch (Exception e) {
            StackTraceElement ste = new Throwable().getStackTrace()[0];
            Analytics.reportError("" + ste.getFileName() + ":" + ste.getLineNumber(), e.toString(), "error_report_provider", "error_report_provider_key");
        }
        return cursor;
    }

    /**
     * Returns the number of rows removed, or 0 when nothing matched or an exception was reported;
     * on Android a null selection deletes every row of the table.
     */
    public int delete2(String tableName, String selection, String[] selectionArgs) {
        int row = 0;
        try {
            SQLiteDatabase db = getWritableDatabase();
            row = db.delete(tableName, selection, selectionArgs);
        } catch (Exception e) {
            StackTraceElement ste = new Throwable().getStackTrace()[0];
            Analytics.reportError("" + ste.getFileName() + ":" + ste.getLineNumber(), e.toString(), "error_report_provider", "error_report_provider_key");
        }
        return row;
    }

    /**
     * Returns the number of rows changed; 0 covers both no matching row and a reported exception.
     */
    public int update2(String tableName, ContentValues values, String selection, String[] selectionArgs) {
        int row = 0;
        try {
            row = getWritableDatabase().update(tableName, values, selection, selectionArgs);
        } catch (Exception e) {
            StackTraceElement ste = new Throwable().getStackTrace()[0];
            Analytics.reportError("" + ste.getFileName() + ":" + ste.getLineNumber(), e.toString(), "error_report_provider", "error_report_provider_key");
        }
        return row;
    }

    /**
     * Returns the id of the inserted or replacing row, -1 when SQLiteDatabase.replace fails on its
     * own, or 0 when an exception is caught.
     */
    public long replace2(String tableName, ContentValues values) {
        long rowId = 0;
        try {
            SQLiteDatabase db = getWritableDatabase();
            // replace deletes any existing row that conflicts on a unique key such as _id and
            // inserts the new one.
            rowId = db.replace(tableName, null, values);
        } catch (Exception e) {
            StackTraceElement ste = new Throwable().getStackTrace()[0];
            Analytics.reportError("" + ste.getFileName() + ":" + ste.getLineNumber(), e.toString(), "error_report_provider", "error_report_provider_key");
        }
        return rowId;
    }

    /**
     * Returns either values.length or 0, never a partial count. Exceptions from opening the
     * database are not caught here and reach the caller.
     */
    public int bulkInsert(String tableName, ContentValues[] values) {
        SQLiteDatabase db = getWritableDatabase();
        int numInserted = 0;
        // All inserts share one transaction, so the batch is stored whole or not at all.
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                long rowId;
                rowId = db.insert(tableName, null, value);
                // On the first negative row id the method returns 0, because numInserted is still
                // unset; the transaction was never marked successful, so the rows already inserted
                // are rolled back. With three values and the second failing, none are kept.
                if (rowId < 0) {
                    return numInserted;
                }
            }
            // Reached only after every insert succeeded; an empty array gets here too and returns
            // 0.
            numInserted = values.length;
            db.setTransactionSuccessful();
        } finally {
            // Runs on every exit path, including the early return and any exception, and commits
            // only if setTransactionSuccessful was called first.
            db.endTransaction();
        }
        return numInserted;
    }
}
