/*
 * Gives lazy, read-only access to the voice SQLite file in the storage root's dict folder through
 * one shared instance. Each public read first calls open(), which opens the file once, caches its
 * user version and reports failures to analytics. If it can't open, reads return an empty entry,
 * false or version 0. Lookups by pinyin go to VoiceQuery with the cached handle, and close() drops
 * the handle so the next read reopens the file.
 */
package com.kk.dict.voice;

import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.kk.dict.request.DbCorruptionHandler;
import com.kk.dict.stats.Analytics;
import com.kk.dict.utils.LogUtils;
import com.kk.dict.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;

public class VoiceDatabase {
    public static final int VERSION = 2;
    public static final int MIN_VERSION = 2;

    private static final String FILE_NAME = "voice.db";
    private static VoiceDatabase instance = null;
    private boolean opened;
    private SQLiteDatabase database;
    private int version;

    public static VoiceDatabase getInstance() {
        // The dict folder is created only when the instance is first built.
        if (instance == null) {
            instance = new VoiceDatabase();
            String dbDirPath = StorageUtils.getRootPath() + "dict/";
            File dbDir = new File(dbDirPath);
            if (!dbDir.exists()) {
                dbDir.mkdirs();
            }
        }
        return instance;
    }

    public String getDirPath() {
        return StorageUtils.getRootPath() + "dict/";
    }

    public String getFileName() {
        return FILE_NAME;
    }

    public boolean exists() {
        String filePath = getDirPath() + FILE_NAME;
        File file = new File(filePath);
        return file.exists();
    }

    public void close() {
        if (database != null) {
            database.close();
            database = null;
        }
        // Resetting both fields makes the next read reopen the file and re-read its version.
        opened = false;
    }

    public int getVersion() {
        if (!open()) {
            return 0;
        }
        return version;
    }

    public VoiceQuery.VoiceEntry queryEntry(String pinyin, long flags) {
        VoiceQuery.VoiceEntry entry;
        if (!open()) {
            // Without an open file the caller gets an entry with rowId 0 and null pinyin and data.
            entry = new VoiceQuery.VoiceEntry();
        } else {
            entry = VoiceQuery.query(database, pinyin, flags);
        }
        return entry;
    }

    public boolean hasPinyin(String pinyin) {
        if (!open()) {
            return false;
        }
        return VoiceQuery.exists(database, pinyin);
    }

    public boolean hasAll(ArrayList<String> pinyins) {
        if (!open()) {
            return false;
        }

        boolean hasAll = true;
        // The loop runs over a shallow copy of the list; every pinyin is queried even after a
        // miss, and an empty list gives true.
        ArrayList<String> pyList = ((ArrayList<String>) pinyins.clone());
        for (String py : pyList) {
            if (!VoiceQuery.exists(database, py)) {
                hasAll = false;
            }
        }
        return hasAll;
    }

    public boolean needsUpdate() {
        if (!exists()) {
            LogUtils.log("VoiceDatabase is not Exist");
            return false;
        }
        // With VERSION 2, a file at version 1 needs an update, and so does one that exists but
        // won't open, since it reads as 0.
        return getInstance().getVersion() < VERSION;
    }

    private boolean open() {
        if (!opened) {
            String filePath = getDirPath() + FILE_NAME;
            File file = new File(filePath);
            if (file.exists()) {
                try {
                    // The corruption-handler overload is used only above this SDK level.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        database = SQLiteDatabase.openDatabase(filePath, null, SQLiteDatabase.OPEN_READONLY);
                    } else {
                        database = SQLiteDatabase.openDatabase(filePath, null, SQLiteDatabase.OPEN_READONLY, new DbCorruptionHandler());
                    }
                    version = database.getVersion();
                } catch (Exception e) {
                    // Frame 0 of a new Throwable is this line of open(), giving the file and line
                    // for the report; opened stays false, so the next call retries.
                    StackTraceElement elt = new Throwable().getStackTrace()[0];
                    Analytics.reportError(elt.getFileName() + ":" + elt.getLineNumber(), e.toString(), "error_report_db", "error_report_db_key_voice");
                    return false;
                }
                if (database == null) {
                    return false;
                }
            } else {
                return false;
            }
            opened = true;
        }
        return true;
    }


}
