/*
 * Gives read-only access to the shuowen SQLite file in the dict directory through one shared
 * instance, opened lazily and cached until close(). Record lookups go to ShuowenTable and their
 * note is passed through TextConverter, while text lookups go through ShuowenTextQuery. A missing
 * or unopenable file makes accessors return version 0, an empty string or an empty record instead
 * of throwing.
 */
package com.kk.dict.shuowen;

import android.annotation.SuppressLint;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.kk.dict.request.DbCorruptionHandler;
import com.kk.dict.shuowen.ShuowenTable.ShuowenRecord;
import com.kk.dict.stats.Analytics;
import com.kk.dict.utils.LogUtils;
import com.kk.dict.utils.StorageUtils;
import com.kk.dict.utils.TextConverter;

import java.io.File;

public class ShuowenDatabase {
    private static ShuowenDatabase instance;
    private static final String FILE_NAME = "shuowen.db";
    /**
     * needsUpgrade() compares the file version with this value, not with REQUIRED_VERSION.
     */
    public static final int VERSION = 1;
    public static final int REQUIRED_VERSION = 2;

    private int version;

    /**
     * Stays false after a failed open, so every accessor tries again on its next call.
     */
    private boolean opened;
    private SQLiteDatabase database;

    public static ShuowenDatabase getInstance() {
        if (instance == null) {
            instance = new ShuowenDatabase();

            final String filePath = instance.getDictDir();
            File app_dir = new File(filePath);
            if (!app_dir.exists()) {
                app_dir.mkdirs();
            }
        }
        return instance;
    }

    public String getDictDir() {
        return StorageUtils.getRootDir() + "dict/";
    }

    public String getFileName() {
        return FILE_NAME;
    }

    public boolean exists() {
        String filePath = getDictDir() + FILE_NAME;
        return new File(filePath).exists();
    }

    public void close() {
        if (database != null) {
            database.close();
            database = null;
        }
        opened = false;
    }

    public int getVersion() {
        if (!open()) {
            return 0;
        } else {
            return version;
        }
    }

    public String getText(int id) {
        if (!open()) {
            // Empty string when the file is absent or cannot be opened.
            return "";
        } else {
            return ShuowenTextQuery.queryText(database, id);
        }
    }

    public ShuowenRecord queryRecord(int id, long flag) {
        ShuowenRecord record;
        if (!open()) {
            // This fallback skips TextConverter, so its note stays null.
            record = new ShuowenRecord();
        } else {
            record = ShuowenTable.queryRecord(database, id, flag);
            // The note is converted here, after ShuowenTable has decoded it from the blob.
            record.note = TextConverter.convert(record.note);
        }
        return record;
    }

    @SuppressLint("NewApi")
    private boolean open() {
        if (!opened) {
            final String filePath = getDictDir() + FILE_NAME;
            if (!new File(filePath).exists()) {
                return false;
            }

            try {
                // Devices at or below API level 15 use the overload without a corruption handler.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    database = SQLiteDatabase.openDatabase(filePath, null, SQLiteDatabase.OPEN_READONLY);
                } else {
                    database = SQLiteDatabase.openDatabase(filePath, null, SQLiteDatabase.OPEN_READONLY, new DbCorruptionHandler());
                }
                version = database.getVersion();
            } catch (Exception e) {
                // Frame 0 of a fresh Throwable is this method; its file and line, plus
                // e.toString(), go to analytics.
                StackTraceElement[] stackTrace = new Throwable().getStackTrace();
                StackTraceElement currentStack = stackTrace[0];
                Analytics.reportError(currentStack.getFileName() + ":" + currentStack.getLineNumber(), e.toString(), "error_report_db1", "error_report_db1_key_shuowen");
                return false;
            }

            if (database == null) {
                return false;
            }

            opened = true;
        }

        return true;
    }

    public boolean needsUpgrade(){
        boolean needsUpgrade = false;
        if (!exists()) {
            LogUtils.log("ShuowenDatabase is not Exist");
        } else {
            // Against VERSION 1, a file of version 1 or higher gives false, while version 0, as
            // from a file that fails to open, gives true.
            if (ShuowenDatabase.getInstance().getVersion() < ShuowenDatabase.VERSION) {
                needsUpgrade = true;
            } else {
                needsUpgrade = false;
            }
        }
        return needsUpgrade;
    }
}
