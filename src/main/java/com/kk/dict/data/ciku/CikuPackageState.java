package com.kk.dict.data.ciku;

import android.annotation.SuppressLint;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.kk.dict.download.DictResourceHelper;
import com.kk.dict.request.CssStyleLoader;
import com.kk.dict.request.DbCorruptionHandler;
import com.kk.dict.request.ciku.CizuData;
import com.kk.dict.stats.Analytics;
import com.kk.dict.utils.LogUtils;
import com.kk.dict.utils.StorageUtils;

import java.io.File;

public class CikuPackageState {
    /* resource name of the package */
    private static final String RESOURCE_NAME = "ciku";
    /* database file name */
    private static final String DB_FILE_NAME = "ciku.db";

    /**
     * A database older than <code>REQUIRED_VERSION</code> needs an update.
     */
    public static final int REQUIRED_VERSION = 1;

    private static CikuPackageState sInstance;

    private SQLiteDatabase database;
    private boolean opened;
    private int version;

    public static CikuPackageState getInstance() {
        if (sInstance == null) {
            sInstance = new CikuPackageState();
            File dir = new File(sInstance.getDirectory());
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        return sInstance;
    }

    private CikuPackageState() {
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

    public boolean isInstalled() {
        return databaseExists();
    }

    public boolean isCikuInstalled() {
        return databaseExists();
    }

    /**
     * @return true if the database is there and can be opened
     */
    public boolean isReady() {
        return databaseExists() && getVersion() > 0;
    }

    /**
     * @return true if the phrases can be looked up
     */
    public boolean isAvailable() {
        return isReady() && !needsUpdate();
    }

    /**
     * @return true while the package is being downloaded or installed
     */
    public boolean isUpdating() {
        return DictResourceHelper.isDownloading(RESOURCE_NAME);
    }

    /**
     * @return true if other packages may be downloaded now, i.e. this one is
     *         not being replaced
     */
    public boolean isDownloadAllowed() {
        return !isUpdating();
    }

    /**
     * @return true if the server offers a newer version of the package
     */
    public boolean hasUpdate() {
        return DictResourceHelper.hasUpdate(StorageUtils.appContext, RESOURCE_NAME);
    }

    /**
     * @return true if the installed database is too old for this app
     */
    public boolean needsUpdate() {
        if (!databaseExists()) {
            LogUtils.log("CikuDatabase is not Exist");
            return false;
        }
        return getVersion() < REQUIRED_VERSION;
    }

    public boolean needsUpgrade() {
        return needsUpdate();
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
     * @return the style sheet of the given text size
     */
    public String getText(int id) {
        if (!open()) {
            return "";
        }
        return CssStyleLoader.queryCss(database, id);
    }

    public CizuData.CizuInfo getEntry(int id, long flags) {
        if (!open()) {
            return new CizuData.CizuInfo();
        }
        return CizuData.queryById(database, id, flags);
    }

    public CizuData.CizuInfo getEntry(String text, long flags) {
        if (!open()) {
            return new CizuData.CizuInfo();
        }
        return CizuData.queryByText(database, text, flags);
    }

    public CizuData.CizuInfo query(String text, long flags) {
        return getEntry(text, flags);
    }

    @SuppressLint("NewApi")
    private synchronized boolean open() {
        if (!opened) {
            String dbFile = getDirectory() + DB_FILE_NAME;
            if (!new File(dbFile).exists()) {
                return false;
            }
            try {
                if (Build.VERSION.SDK_INT <= 15) {
                    database = SQLiteDatabase.openDatabase(dbFile, null, SQLiteDatabase.OPEN_READONLY);
                } else {
                    database = SQLiteDatabase.openDatabase(dbFile, null, SQLiteDatabase.OPEN_READONLY,
                            new DbCorruptionHandler());
                }
                version = database.getVersion();
            } catch (Exception e) {
                StackTraceElement stack = new Throwable().getStackTrace()[0];
                Analytics.reportError(stack.getFileName() + ":" + stack.getLineNumber(), e.toString(),
                        "error_report_db", "error_report_db_key_ciku");
                return false;
            }
            opened = true;
        }
        return true;
    }
}
