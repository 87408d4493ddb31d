/*
 * Gives lazy, read-only access to a songben SQLite file in the storage root's dict folder, through
 * one shared instance. Each public read first calls open(), which opens the file once, caches its
 * user version and reports failures to analytics. If the file can't be opened, reads fall back to
 * an empty string, an empty entry or version 0. Rows are fetched by SongbenQuery and text by
 * SongbenLookup, both given the cached handle, and close() drops that handle so the next read
 * reopens the file.
 */
package com.kk.dict.songben;

import android.annotation.SuppressLint;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.kk.dict.request.DbCorruptionHandler;
import com.kk.dict.stats.Analytics;
import com.kk.dict.utils.LogUtils;
import com.kk.dict.utils.StorageUtils;
import com.kk.dict.utils.TextConverter;

import java.io.File;

public class SongbenDatabase {
    public static final int VERSION = 1;
    public static final int MIN_VERSION = 1;

    private static final String FILE_NAME = "songben.db";
    private static SongbenDatabase instance = null;
    private boolean opened;
    private SQLiteDatabase database;
    private int version;

    private SongbenDatabase() {
    }

    public static SongbenDatabase getInstance() {
        // Only the first call builds the instance and makes sure the dict folder exists, so later
        // calls skip the file-system check.
        if (instance == null) {
            instance = new SongbenDatabase();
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

    public String getText(int id) {
        if (!open()) {
            return "";
        }
        return SongbenLookup.lookupText(database, id);
    }

    public boolean exists() {
        String filePath = getDirPath() + FILE_NAME;
        File file = new File(filePath);
        return file.exists();
    }

    public void close() {
        if (database != null) {
            database.close();
            // Clearing the handle and the flag makes the next read reopen the file, so a replaced
            // file and its new version are picked up.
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

    public SongbenQuery.SongbenEntry queryEntry(int rowId, long flags) {
        SongbenQuery.SongbenEntry entry;
        if (!open()) {
            entry = new SongbenQuery.SongbenEntry();
        } else {
            entry = SongbenQuery.query(database, rowId, flags);
            // When the file opened, the annotation goes through the converter here; the other
            // branch skips it and returns an entry with rowId 0 and null fields.
            entry.annotation = TextConverter.convert(entry.annotation);
        }
        return entry;
    }

    @SuppressLint("NewApi")
    private boolean open() {
        if (!opened) {
            String filePath = getDirPath() + FILE_NAME;
            File file = new File(filePath);
            if (file.exists()) {
                try {
                    // The overload taking a corruption handler is used only above this SDK level,
                    // and the NewApi suppression covers that call.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        database = SQLiteDatabase.openDatabase(filePath, null, SQLiteDatabase.OPEN_READONLY);
                    } else {
                        database = SQLiteDatabase.openDatabase(filePath, null, SQLiteDatabase.OPEN_READONLY, new DbCorruptionHandler());
                    }
                    version = database.getVersion();
                } catch (Exception e) {
                    // Frame 0 of a fresh Throwable is this method at this line, so the report is
                    // tagged with file and line; opened stays false, so the next call tries again.
                    StackTraceElement elt = new Throwable().getStackTrace()[0];
                    Analytics.reportError(elt.getFileName() + ":" + elt.getLineNumber(), e.toString(), "error_report_db", "error_report_db_key_songben");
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

    public boolean needsUpdate() {
        if (!exists()) {
            LogUtils.log("DatumDatabase is not Exist");
            return false;
        }
        // A file that exists but won't open reads as version 0 and so also counts as needing an
        // update, while a file at version 1 does not.
        return getInstance().getVersion() < VERSION;
    }
}
