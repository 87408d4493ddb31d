/*
 * Lazily opens one read-only SQLite handle on guhanyu.db in the dict/ folder under the storage
 * root, and serves lookups through it. getInstance builds the shared object and creates the
 * folder. Each public reader calls open(), which opens the file once and caches the handle and its
 * user version until close() resets both. When the file is missing or cannot be opened, readers
 * return 0, an empty string or an empty record instead of throwing. Row reading and note decoding
 * are handed to AncientQuery and AncientLookup along with the open handle.
 */
package com.kk.dict.ancient;

import android.annotation.SuppressLint;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.kk.dict.request.DbCorruptionHandler;
import com.kk.dict.stats.Analytics;
import com.kk.dict.utils.LogUtils;
import com.kk.dict.utils.StorageUtils;
import com.kk.dict.utils.TextConverter;

import java.io.File;

public class AncientDatabase
{
    public static final int MODE_PRIMARY = 1;
    public static final int MODE_SECONDARY = 2;
    /** 数据库文件名 */
    private static final String DATABASE_FILE_NAME = "guhanyu.db";
    /**
     * Shared instance, created on the first getInstance call and reused after that.
     */
    private static AncientDatabase mInstance;
    private SQLiteDatabase mSQLiteDatabase;
    /**
     * Set only after open() succeeds; close() clears it so the next reader reopens the file.
     */
    private boolean mOpened;
    /**
     * User version read when the file is opened; it is meaningful only while mOpened is true.
     */
    private int mVersion;

    public static AncientDatabase getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new AncientDatabase();
            String dir = StorageUtils.getRootPath() + "dict/";
            File root = new File(dir);
            // The folder is made only when the instance is first built, so the database file has a
            // place to live; later calls skip this step.
            if (!root.exists())
            {
                root.mkdirs();
            }
        }
        return mInstance;
    }

    public String getDirectory()
    {
        return StorageUtils.getRootPath() + "dict/";
    }

    public String getFileName()
    {
        return DATABASE_FILE_NAME;
    }

    public boolean databaseExists()
    {
        String fullPath = getDirectory() + DATABASE_FILE_NAME;
        File database = new File(fullPath);
        return database.exists();
    }

    public void close()
    {
        // Also works when nothing was ever opened: it then only clears the flag, and the next
        // reader calls open() again.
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
            // 0 stands for an unavailable file, and needsRebuild counts it as out of date.
            return 0;
        }
        return mVersion;
    }

    public String getText(int id)
    {
        if (!open())
        {
            return "";
        }

        return AncientLookup.lookupText(mSQLiteDatabase, id);
    }

    public AncientQuery.AncientRecord getEntry(int id, long flags)
    {
        AncientQuery.AncientRecord result;
        if (!open())
        {
            result = new AncientQuery.AncientRecord();
        }
        else
        {
            result = AncientQuery.queryById(mSQLiteDatabase, id, flags);
            // Only lookup by id passes the note through TextConverter; getEntryByCharacter returns
            // the note as it was read.
            result.note = TextConverter.convert(result.note);

        }

        return result;
    }

    public AncientQuery.AncientRecord getEntryByCharacter(String character, long flags)
    {
        if (!open())
        {
            return new AncientQuery.AncientRecord();
        }

        return AncientQuery.queryByCharacter(mSQLiteDatabase, character, flags);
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
                // SDK 15 and below use the overload without an error handler, and newer levels
                // pass a DbCorruptionHandler; the NewApi lint warning is suppressed for this
                // branch.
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
                // Frame 0 of a freshly made Throwable is this method, so the report carries this
                // file name and line number.
                StackTraceElement e0 = thr.getStackTrace()[0];
                Analytics.reportError(e0.getFileName() + ":" + e0.getLineNumber(), e.toString(), "error_report_db1",
                        "error_report_db1_key_guhanyu");
                return false;
            }

            mOpened = true;
        }

        return true;
    }

    /**
     * Example: if the file exists but cannot be opened, getVersion gives 0 and this returns true;
     * if the file is absent, this returns false.
     */
    public boolean needsRebuild()
    {
        if (!databaseExists())
        {
            LogUtils.log("GuhanyuDatabase is not Exist");
            return false;
        }
        // Reads the version through the shared instance rather than through this object.
        AncientDatabase db = AncientDatabase.getInstance();
        if (db.getVersion() < 1)
        {
            return true;
        }

        return false;
    }
}
