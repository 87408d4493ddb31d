/*
 * Lazily opens one read-only SQLite handle on fangyan.db in the dict/ folder under the storage
 * root, and answers lookups through it. getInstance builds the single object and creates the
 * folder. getText, getVersion and getEntry each call open(), which opens the file once and caches
 * the handle and its user version until close(). A missing or unopenable file makes these readers
 * return 0, an empty string or an empty record. Row reading is done by DialectQuery and
 * DialectLookup with the open handle.
 */
package com.kk.dict.dialect;

import android.annotation.SuppressLint;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.kk.dict.request.DbCorruptionHandler;
import com.kk.dict.stats.Analytics;
import com.kk.dict.utils.LogUtils;
import com.kk.dict.utils.StorageUtils;
import com.kk.dict.utils.TextConverter;

import java.io.File;

public class DialectDatabase
{
    public static final int MODE_PRIMARY = 1;
    public static final int MODE_SECONDARY = 1;

    /** 数据库文件名 */
    private static final String DATABASE_FILE_NAME = "fangyan.db";
    /**
     * Shared instance, created on the first getInstance call.
     */
    private static DialectDatabase mInstance;
    private SQLiteDatabase mSQLiteDatabase;
    /**
     * Set only after a successful open(); close() clears it so the next reader retries.
     */
    private boolean mOpened;
    private int mVersion;

    public static DialectDatabase getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new DialectDatabase();
            String dir = StorageUtils.getRootPath() + "dict/";
            File root = new File(dir);
            // The folder is created only when the instance is first built; later calls skip this
            // step.
            if (!root.exists())
            {
                root.mkdirs();
            }
        }
        return mInstance;
    }

    /**
     * Private, so the only instance comes from getInstance.
     */
    private DialectDatabase()
    {
    }

    public String getDirectory()
    {
        return StorageUtils.getRootPath() + "dict/";
    }

    public String getFileName()
    {
        return DATABASE_FILE_NAME;
    }

    public String getText(int id)
    {
        if (!open())
        {
            return "";
        }

        return DialectLookup.lookupText(mSQLiteDatabase, id);
    }

    public boolean databaseExists()
    {
        String fullPath = getDirectory() + DATABASE_FILE_NAME;
        File database = new File(fullPath);
        return database.exists();
    }

    public void close()
    {
        // Also works when nothing is open: it then only resets the flag.
        if (mSQLiteDatabase != null)
        {
            mSQLiteDatabase.close();
            mSQLiteDatabase = null;
        }
        mOpened = false;
    }

    public int getVersion()
    {
        if (!open())
        {
            // 0 marks an unavailable file, which needsRebuild treats as out of date.
            return 0;
        }
        return mVersion;
    }

    public DialectQuery.DialectRecord getEntry(int id, long flags)
    {
        DialectQuery.DialectRecord result;
        if (!open())
        {
            result = new DialectQuery.DialectRecord();
        }
        else
        {
            result = DialectQuery.queryById(mSQLiteDatabase, id, flags);
            // The note read by id is passed through TextConverter before it is returned.
            result.note = TextConverter.convert(result.note);
        }

        return result;
    }

    @SuppressLint("NewApi")
    private boolean open()
    {
        if (!mOpened)
        {
            String fullPath = getDirectory() + DATABASE_FILE_NAME;
            File database = new File(fullPath);
            if (!database.exists())
            {
                return false;
            }

            try
            {
                // SDK 15 and below use the overload without a DbCorruptionHandler, and newer
                // levels pass one in.
                if (Build.VERSION.SDK_INT <= 15)
                {
                    mSQLiteDatabase = SQLiteDatabase.openDatabase(fullPath, null, SQLiteDatabase.OPEN_READONLY);
                }
                else
                {
                    mSQLiteDatabase = SQLiteDatabase.openDatabase(fullPath, null, SQLiteDatabase.OPEN_READONLY, new DbCorruptionHandler());
                }

                mVersion = mSQLiteDatabase.getVersion();
            }
            catch (Exception e)
            {
                final Throwable thr = new Throwable();
                // Frame 0 of a new Throwable is this method, so the report points at this file and
                // line.
                StackTraceElement e0 = thr.getStackTrace()[0];
                Analytics.reportError(e0.getFileName() + ":" + e0.getLineNumber(), e.toString(), "error_report_db1", "error_report_db1_key_fangyan");
                return false;
            }

            // A null handle also counts as failure and leaves mOpened false.
            if (mSQLiteDatabase == null)
            {
                return false;
            }

            mOpened = true;
        }

        return true;
    }

    /**
     * Example: if the file exists but does not open, the version is 0 and this returns true; if
     * the file is missing, it returns false.
     */
    public boolean needsRebuild()
    {
        if (!databaseExists())
        {
            LogUtils.log("DatumDatabase is not Exist");
            return false;
        }
        DialectDatabase db = DialectDatabase.getInstance();
        if (db.getVersion() < 1)
        {
            return true;
        }

        return false;
    }

}
