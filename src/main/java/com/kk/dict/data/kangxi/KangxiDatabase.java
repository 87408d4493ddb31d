/*
 * Owns the read-only connection to the Kangxi dictionary database in the shared dict directory and
 * serves its style sheets and character entries. Every reader calls open() first, which opens the
 * file once and records its user version, and is tried again on later calls after a failure.
 * close() drops the connection, so the next call reopens it and rereads the version. needsUpdate
 * compares that version with REQUIRED_VERSION, and getEntry passes the decoded explanation through
 * TextConverter.
 */
package com.kk.dict.data.kangxi;

import android.annotation.SuppressLint;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.kk.dict.request.CssStyleLoader;
import com.kk.dict.request.DbCorruptionHandler;
import com.kk.dict.stats.Analytics;
import com.kk.dict.utils.LogUtils;
import com.kk.dict.utils.StorageUtils;
import com.kk.dict.utils.TextConverter;

import java.io.File;

public class KangxiDatabase {
    /* database file name */
    private static final String DB_FILE_NAME = "kangxi.db";

    /**
     * A database older than <code>REQUIRED_VERSION</code> needs an update.
     */
    public static final int REQUIRED_VERSION = 1;

    /**
     * Created on the first getInstance call, which also creates the dict directory if it is
     * absent.
     */
    private static KangxiDatabase sInstance;

    private SQLiteDatabase database;
    private boolean opened;
    private int version;

    public static KangxiDatabase getInstance() {
        if (sInstance == null) {
            sInstance = new KangxiDatabase();
            File dir = new File(sInstance.getDirectory());
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        return sInstance;
    }

    private KangxiDatabase() {
    }

    public String getDirectory() {
        return StorageUtils.getRootPath() + "dict/";
    }

    public String getFileName() {
        return DB_FILE_NAME;
    }

    public boolean databaseExists() {
        return new File(getDirectory() + DB_FILE_NAME).exists();
    }

    public boolean isDatabaseExists() {
        return databaseExists();
    }

    /**
     * Closes underlying database.
     */
    public synchronized void close() {
        if (database != null) {
            database.close();
            database = null;
        }
        opened = false;
    }

    public int getVersion() {
        if (!open()) {
            return 0;
        }
        return version;
    }

    /**
     * @return true if the installed database is too old for this app
     */
    public boolean needsUpdate() {
        // A missing file reports no update needed, while a file that exists but cannot be opened
        // yields version 0 and so does need one.
        if (!databaseExists()) {
            LogUtils.log("KangxiDatabase is not Exist");
            return false;
        }
        return getVersion() < REQUIRED_VERSION;
    }

    public boolean needsUpgrade() {
        return needsUpdate();
    }

    /**
     * @return the style sheet of the given text size
     */
    public String getText(int id) {
        if (!open()) {
            return "";
        }
        return CssStyleLoader.queryCss(database, id);
    }

    /**
     * @return the entry of the character with the given code point
     */
    public KangxiQuery.KangxiRecord getEntry(int id, long flags) {
        // Without an open database the record is blank: count 0 and explain null, not passed
        // through TextConverter.
        if (!open()) {
            return new KangxiQuery.KangxiRecord();
        }
        KangxiQuery.KangxiRecord record = KangxiQuery.queryById(database, id, flags);
        record.explain = TextConverter.convert(record.explain);
        return record;
    }

    @SuppressLint("NewApi")
    private synchronized boolean open() {
        if (!opened) {
            String dbFile = getDirectory() + DB_FILE_NAME;
            // opened stays false here and on an open failure, so the next caller tries again.
            if (!new File(dbFile).exists()) {
                return false;
            }
            try {
                // On API level 15 and below the file is opened without DbCorruptionHandler;
                // @SuppressLint silences the lint warning about the newer overload.
                if (Build.VERSION.SDK_INT <= 15) {
                    database = SQLiteDatabase.openDatabase(dbFile, null, SQLiteDatabase.OPEN_READONLY);
                } else {
                    database = SQLiteDatabase.openDatabase(dbFile, null, SQLiteDatabase.OPEN_READONLY,
                            new DbCorruptionHandler());
                }
                version = database.getVersion();
            } catch (Exception e) {
                // Frame 0 of a fresh Throwable is this method, so the report names this source
                // position.
                StackTraceElement stack = new Throwable().getStackTrace()[0];
                Analytics.reportError(stack.getFileName() + ":" + stack.getLineNumber(), e.toString(),
                        "error_report_db", "error_report_db_key_kangxi");
                return false;
            }
            opened = true;
        }
        return true;
    }
}
