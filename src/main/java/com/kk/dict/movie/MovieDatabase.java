/*
 * Gives read-only access to the movie SQLite file in the dict directory through one shared
 * instance. The first query, version read or upgrade check opens the file, and the handle and its
 * version stay cached until close() clears them, after which the next call reopens it. A missing
 * or unopenable file makes each accessor return a fallback value instead of throwing.
 */
package com.kk.dict.movie;

import android.annotation.SuppressLint;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.kk.dict.request.DbCorruptionHandler;
import com.kk.dict.movie.MovieTable.MovieRecord;
import com.kk.dict.stats.Analytics;
import com.kk.dict.utils.LogUtils;
import com.kk.dict.utils.StorageUtils;

import java.io.File;

public class MovieDatabase {
    /**
     * Created by the first getInstance() call, which also makes the dict directory.
     */
    private static MovieDatabase instance;
    private static final String FILE_NAME = "movie.db";
    public static final int VERSION = 2;
    public static final int REQUIRED_VERSION = 2;

    private int version;
    private boolean opened;
    private SQLiteDatabase database;

    public static MovieDatabase getInstance() {
        if (instance == null) {
            instance = new MovieDatabase();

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
        // Returns 0 when the file is absent or fails to open, which needsUpgrade() treats as an
        // out-of-date file.
        if (!open()) {
            return 0;
        } else {
            return version;
        }
    }

    public MovieRecord queryRecord(int id, long flag) {
        if (!open()) {
            return new MovieRecord();
        } else {
            return MovieTable.queryRecord(database, id, flag);
        }
    }

    public boolean hasRecord(int id) {
        if (!open()) {
            return false;
        } else {
            return MovieTable.hasRecord(database, id);
        }
    }

    public boolean needsUpgrade() {
        boolean needsUpgrade = false;
        if (!exists()) {
            LogUtils.log("MovieDatabase is not Exist");
        } else {
            // A present file that cannot be opened reports version 0, so 0 < 2 makes this true;
            // version 2 or above gives false.
            if (MovieDatabase.getInstance().getVersion() < MovieDatabase.REQUIRED_VERSION) {
                needsUpgrade = true;
            } else {
                needsUpgrade = false;
            }
        }
        return needsUpgrade;
    }

    @SuppressLint("NewApi")
    private boolean open() {
        if (!opened) {
            final String filePath = getDictDir() + FILE_NAME;
            // A missing file leaves opened false, so a file added later is picked up by the next
            // call.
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
                // Frame 0 of a fresh Throwable is this method, giving the file and line reported
                // to analytics.
                StackTraceElement[] stackTrace = new Throwable().getStackTrace();
                StackTraceElement currentStack = stackTrace[0];
                Analytics.reportError(currentStack.getFileName() + ":" + currentStack.getLineNumber(), e.getMessage(), "error_report_db1", "error_report_db1_key_movie");
                return false;
            }

            if (database == null) {
                return false;
            }

            opened = true;
        }
        return true;
    }

}
