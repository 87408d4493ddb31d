/*
 * Gives lazy, read-only access to xiangjie.db in the dictionary directory through one shared
 * instance. Each public query first calls open(), which opens the file once and caches the handle,
 * the open flag and the stored schema version. When opening fails, callers get 0, an empty string
 * or an empty row rather than an exception. Lookups are passed to XiangjieQuery and
 * XiangjieExplainLoader with the cached handle. close() resets the state so the next query opens
 * the file again.
 */
package com.kk.dict.db.xiangjie;

import android.annotation.SuppressLint;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.kk.dict.request.DbCorruptionHandler;
import com.kk.dict.stats.Analytics;
import com.kk.dict.utils.LogUtils;
import com.kk.dict.utils.StorageUtils;
import com.kk.dict.utils.TextConverter;

import java.io.File;

public class XiangjieDatabase {
    /* database file name */
    private static final String DB_FILE_NAME = "xiangjie.db";

    /**
     * Database versions; a database older than <code>REQUIRED_VERSION</code>
     * needs an upgrade.
     */
    public static final int OLD_VERSION = 2;
    /**
     * needsUpgrade compares against this value; a file that exists but cannot be opened reports
     * version 0 and so counts as needing an upgrade.
     */
    public static final int REQUIRED_VERSION = 3;

    /* Instance for Singleton pattern */
    private static XiangjieDatabase sInstance;

    /**
     * Set together by open() and cleared by close(); version keeps its last value after close(),
     * but getVersion reads it only after a successful open().
     */
    private SQLiteDatabase database;
    private boolean opened;
    private int version;

    /**
     * Singleton
     * 
     * @return singleton instance
     */
    public static XiangjieDatabase getInstance() {
        // The dictionary directory is created only when the instance is first made.
        if (sInstance == null) {
            sInstance = new XiangjieDatabase();
            String dictDir = StorageUtils.getRootPath() + "dict/";
            File file = new File(dictDir);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        return sInstance;
    }

    /**
     * Built again from the storage root on every call, so it follows whatever StorageUtils returns
     * at that moment.
     */
    public String getDictDir() {
        return StorageUtils.getRootPath() + "dict/";
    }

    public String getDbFileName() {
        return DB_FILE_NAME;
    }

    public boolean isDatabaseExists() {
        String dbFile = getDictDir() + DB_FILE_NAME;
        File f = new File(dbFile);
        return f.exists();
    }

    /**
     * Closes underlying database.
     */
    public void close() {
        if (database != null) {
            database.close();
            database = null;
        }
        // Reset even when no handle was held, so the next query always tries open() again.
        opened = false;
    }

    /**
     * Get the version of the open database.
     * 
     * @return database version
     */
    public int getVersion() {
        if (!open()) {
            return 0;
        }
        return version;
    }

    /**
     * Look up explain for entry which is specified by given id.
     * 
     * @param id
     *            entry ID
     * @return the explain, or empty String if the database can't be opened.
     */
    public String getExplain(int id) {
        if (!open()) {
            return "";
        }
        return XiangjieExplainLoader.lookupExplain(database, id);
    }

    public XiangjieQuery.XiangjieRow queryById(int id, long columnFlags) {
        if (!open()) {
            return new XiangjieQuery.XiangjieRow();
        }

        XiangjieQuery.XiangjieRow row = XiangjieQuery.queryById(database, id, columnFlags);
        // Every returned row, including the empty one when no entry matched, has its annotation
        // passed through TextConverter.
        row.annotation = TextConverter.convert(row.annotation);
        return row;
    }

    public XiangjieQuery.XiangjieRow queryByZi(String zi, long columnFlags) {
        if (!open()) {
            return new XiangjieQuery.XiangjieRow();
        }

        XiangjieQuery.XiangjieRow row = XiangjieQuery.queryByZi(database, zi, columnFlags);
        row.annotation = TextConverter.convert(row.annotation);
        return row;
    }

    @SuppressLint("NewApi")
    private boolean open() {
        // The file is opened at most once; after a success, later calls return true without
        // touching the file.
        if (!opened) {
            String dbFile = getDictDir() + DB_FILE_NAME;
            File f = new File(dbFile);
            // A missing file is not reported as an error, and opened stays false, so a later call
            // tries again once the file exists.
            if (!f.exists()) {
                return false;
            }
            try {
                // API levels up to 15 use the three-argument overload; newer levels also pass a
                // DbCorruptionHandler as the error handler.
                if (Build.VERSION.SDK_INT <= 15) {
                    database = SQLiteDatabase.openDatabase(dbFile, null, SQLiteDatabase.OPEN_READONLY);
                } else {
                    database = SQLiteDatabase.openDatabase(dbFile, null, SQLiteDatabase.OPEN_READONLY, new DbCorruptionHandler());
                }
                // The schema version is read once here and cached for getVersion and needsUpgrade.
                version = database.getVersion();
            } catch (Exception e) {
                // Any failure while opening or reading the version is reported with this method's
                // source location. It then returns false and leaves opened unset, so the next call
                // tries again.
                StackTraceElement stack = new Throwable().getStackTrace()[0];
                Analytics.reportError(stack.getFileName() + ":" + stack.getLineNumber(), e.toString(), "error_report_db",
                        "error_report_db_key_xiangjie");
                return false;
            }
            opened = true;
        }
        return true;
    }

    /**
     * Returns false when the file is missing; otherwise true when the stored version is below
     * REQUIRED_VERSION, e.g. version 2 gives 2 < 3, true.
     */
    public boolean needsUpgrade() {
        if (!isDatabaseExists()) {
            LogUtils.log("XiangjieDatabase is not Exist");
            return false;
        } else {
            XiangjieDatabase db = XiangjieDatabase.getInstance();
            return (db.getVersion() < REQUIRED_VERSION);
        }
    }
}
