/*
 * Gives lazy, read-only access to zyzx.db in the dictionary directory through one shared instance
 * and turns its rows into grouped images. queryEntities opens the file on demand and fetches the
 * rows for a character id through ZyzxQuery. It then builds one ImageGroup per distinct type, in
 * the order each type first appears, and fills each group with MarkedImage entries whose drawables
 * are decoded from the stored bytes. open() caches the handle, open flag and stored version until
 * close() clears them. Failures are reported and give an empty or partial list, or version 0.
 */
package com.kk.dict.db.zyzx;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.kk.dict.request.DbCorruptionHandler;
import com.kk.dict.stats.Analytics;
import com.kk.dict.utils.Entity;
import com.kk.dict.utils.LogUtils;
import com.kk.dict.utils.StorageUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ZyzxDatabase {
    /* database file name */
    private static final String DB_FILE_NAME = "zyzx.db";

    public static final int TYPE_PRIMARY = 1;
    public static final int TYPE_SECONDARY = 2;

    /* Instance for Singleton pattern */
    private static ZyzxDatabase sInstance;

    /**
     * Set together by open() and cleared by close(); getVersion reads version only after a
     * successful open().
     */
    private SQLiteDatabase database;
    private boolean opened;
    private int version;

    /**
     * Singleton
     * 
     * @return singleton instance
     */
    public static ZyzxDatabase getInstance() {
        // The dictionary directory is created only when the instance is first made.
        if (sInstance == null) {
            sInstance = new ZyzxDatabase();
            String dictDir = StorageUtils.getRootPath() + "dict/";
            File file = new File(dictDir);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        return sInstance;
    }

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
        // Returns 0 whenever the file cannot be opened.
        if (!open()) {
            return 0;
        }
        return version;
    }

    public List<Entity.ImageGroup> queryEntities(int ziId, long columnFlags) {
        // The list is created first so every exit, including a failed open or a thrown exception,
        // returns a non-null list.
        List<Entity.ImageGroup> entities = new ArrayList<Entity.ImageGroup>();
        // If we fail to open, return the empty list
        if (!open()) {
            return entities;
        }

        try {
            // Rows arrive ordered by the sort column, and each group keeps that order.
            List<ZyzxQuery.ZyzxRow> rows = ZyzxQuery.queryByZiId(database, ziId, columnFlags);
            // First pass collects the distinct type values in order of first appearance, e.g. rows
            // typed A, B, A give groups [A, B].
            List<String> types = new LinkedList<String>();
            for (ZyzxQuery.ZyzxRow row : rows) {
                if (!types.contains(row.type)) {
                    types.add(row.type);
                    entities.add(new Entity.ImageGroup(row.type));
                }
            }
            // Second pass puts each row in the group whose type equals its own; in the example,
            // rows 1 and 3 go to A and row 2 to B. Each stored blob is decoded into a Drawable
            // here.
            for (ZyzxQuery.ZyzxRow row : rows) {
                for (Entity.ImageGroup e : entities) {
                    if (row.type.equals(e.type)) {
                        e.images.add(new Entity.MarkedImage(row.mark, Drawable.createFromStream(new ByteArrayInputStream(row.imageData), "img")));
                    }
                }
            }
        } catch (Exception e) {
            // Any exception while grouping or decoding is reported, and the groups built so far
            // are returned.
            final StackTraceElement elem = new Throwable().getStackTrace()[0];
            Analytics.reportError(elem.getFileName() + ":" + elem.getLineNumber(), e.toString(), "error_report_db",
                    "error_report_db_key_zyzx");
        }

        return entities;
    }

    private boolean open() {
        // Opening is tried directly; if openDatabase throws, the error is reported and false is
        // returned with opened still unset.
        if (!opened) {
            String dbFile = getDictDir() + DB_FILE_NAME;
            try {
                // API levels up to 15 use the three-argument overload; newer levels also pass a
                // DbCorruptionHandler as the error handler.
                if (Build.VERSION.SDK_INT <= 15) {
                    database = SQLiteDatabase.openDatabase(dbFile, null, SQLiteDatabase.OPEN_READONLY);
                } else {
                    database = SQLiteDatabase.openDatabase(dbFile, null, SQLiteDatabase.OPEN_READONLY, new DbCorruptionHandler());
                }
                version = database.getVersion();
            } catch (Exception e) {
                StackTraceElement stack = new Throwable().getStackTrace()[0];
                Analytics.reportError(stack.getFileName() + ":" + stack.getLineNumber(), e.toString(), "error_report_db",
                        "error_report_db_key_zyzx");
                return false;
            }

            // A null handle also counts as failure and leaves opened unset.
            if (database == null) {
                return false;
            }
            opened = true;
        }
        return true;
    }

    /**
     * Returns false when the file is missing; otherwise true only when the version is below 1,
     * which includes a failed open where getVersion returns 0.
     */
    public boolean needsUpgrade() {
        boolean b = false;
        if (!isDatabaseExists()) {
            LogUtils.log("ZyzxDatabase is not Exist");
            b = false;
        } else {
            ZyzxDatabase db = ZyzxDatabase.getInstance();
            b = db.getVersion() < 1;
        }
        return b;
    }
}
