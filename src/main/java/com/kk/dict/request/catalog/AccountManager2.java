/*
 * Reads catalogs and their words from the read-only SQLite file datum.db in the "dict/" folder
 * under the storage root. open() opens that file lazily and caches the handle, and close() drops
 * it. A book table holds one row per catalog, and its companion table (the name plus "_word")
 * holds the words, keyed by catalog_id. queryGroups folds those words into unit groups, which
 * getCatalog and getTextList then shape for callers. Flag bits choose which fields are copied, and
 * database errors go to Analytics instead of being thrown, so callers get an empty list, null or
 * false. Two account helpers pass through to UserManager and LoginState.
 */
package com.kk.dict.request.catalog;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;

import com.kk.dict.data.material.MaterialDatabase;
import com.kk.dict.request.DbCorruptionHandler;
import com.kk.dict.request.catalog.bean.CatalogInfo;
import com.kk.dict.request.catalog.bean.ThemeGroup;
import com.kk.dict.request.catalog.bean.WordEntry;
import com.kk.dict.stats.Analytics;
import com.kk.dict.user.account.LoginState;
import com.kk.dict.user.account.UserInfo;
import com.kk.dict.user.account.UserManager;
import com.kk.dict.utils.Entity;
import com.kk.dict.utils.LogUtils;
import com.kk.dict.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AccountManager2 {
    /**
     * Expected user version of datum.db. needsUpdate compares it with the version read at open, so
     * a file at version 0 counts as outdated.
     */
    public static final int VERSION = 1;

    /* what to read of a catalog */
    public static final long FLAG_ID = 0x1L;
    public static final long FLAG_NAME = 0x1L << 1;
    public static final long FLAG_DESC = 0x1L << 2;
    public static final long FLAG_TYPE = 0x1L << 3;
    /**
     * FLAG_COUNT or FLAG_GROUPS makes getCatalog query the word table. With FLAG_COUNT alone only
     * the summed count is kept, not the groups.
     */
    public static final long FLAG_COUNT = 0x1L << 4;
    public static final long FLAG_GROUPS = 0x1L << 5;
    /* what to read of a word */
    public static final long FLAG_WORD_PINYIN = 0x1L << 6;
    /**
     * Word flags are passed from getCatalog or getTextList to queryGroups. Without them, pinyin
     * and desc keep the empty text that WordEntry's constructor sets.
     */
    public static final long FLAG_WORD_DESC = 0x1L << 7;

    private static final String FILE_NAME = "datum.db";
    /**
     * The words of book table T are stored in table T + "_word". For example, "exam" keeps its
     * words in "exam_word".
     */
    private static final String WORD_TABLE_SUFFIX = "_word";

    private static AccountManager2 instance;

    /**
     * Null until open() succeeds, and set back to null by close().
     */
    private SQLiteDatabase database;
    /**
     * Once true, open() returns at once without checking the file again.
     */
    private boolean opened;
    /**
     * User version read once per open. It is refreshed only after close() and a new open().
     */
    private int version;

    /**
     * The first call creates the instance and also creates the data directory if it is missing, so
     * later file checks have a folder to look in.
     */
    public static AccountManager2 getInstance() {
        if (instance == null) {
            instance = new AccountManager2();
            File dir = new File(instance.getDirectory());
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        return instance;
    }

    private AccountManager2() {
    }

    public String getDirectory() {
        return StorageUtils.getRootPath() + "dict/";
    }

    public String getFileName() {
        return FILE_NAME;
    }

    /**
     * Checks only that the file exists; it does not open it. isDatumInstalled and hasDatum give
     * the same answer.
     */
    public boolean databaseExists() {
        return new File(getDirectory() + FILE_NAME).exists();
    }

    public boolean isDatumInstalled() {
        return databaseExists();
    }

    public boolean hasDatum() {
        return databaseExists();
    }

    /**
     * Clearing opened makes the next query reopen the file and reread its version.
     */
    public synchronized void close() {
        if (database != null) {
            database.close();
            database = null;
        }
        opened = false;
    }

    public int getVersion() {
        // 0 stands for a missing file or one that cannot be opened.
        if (!open()) {
            return 0;
        }
        return version;
    }

    /**
     * @return true when the installed package is older than this version wants
     */
    public boolean needsUpdate() {
        // A missing file counts as "no update". Without this check getVersion would return 0 and
        // this method would return true.
        if (!databaseExists()) {
            LogUtils.log("DatumDatabase is not Exist");
            return false;
        }
        return getVersion() < VERSION;
    }

    public boolean needsDatumUpgrade() {
        return needsUpdate();
    }

    public boolean hasUpdate() {
        return needsUpdate();
    }

    /**
     * @return true when the package cannot be read (dbName is the package
     *         name, "datum")
     */
    public boolean isUnavailable(String dbName) {
        // Any name other than "datum" counts as unavailable, and so does a file that cannot be
        // opened.
        return !"datum".equals(dbName) || !open();
    }

    /**
     * @return true when the package holds that book table
     */
    public synchronized boolean isTableAvailable(String tableName) {
        // An empty name or an unopenable file returns false before any query. Every reader below
        // relies on this check to make sure database is open.
        if (TextUtils.isEmpty(tableName) || !open()) {
            return false;
        }
        Cursor cursor = null;
        try {
            // The name is bound as an argument, and a match in sqlite_master confirms the table
            // exists before it is queried directly.
            cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?",
                    new String[] { tableName });
            return cursor.getCount() > 0;
        } catch (Exception e) {
            report(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    public boolean hasBook(String tableName) {
        return isTableAvailable(tableName);
    }

    /**
     * @return the catalogs of a material of the material database, in their
     *         order
     */
    public synchronized List<CatalogInfo> getCatalogs(int materialId, long flags) {
        // The material id is first turned into a book table name through MaterialDatabase.
        String tableName = MaterialDatabase.getInstance().queryEntry(materialId, MaterialDatabase.FLAG_TABLE).tableName;
        List<CatalogInfo> result = new ArrayList<CatalogInfo>();
        if (!isTableAvailable(tableName)) {
            return result;
        }
        Cursor cursor = null;
        try {
            // Only the ids are read here, in "sort" order. Each id then costs its own getCatalog
            // query, plus word queries when count or group flags are set. The nested synchronized
            // calls work because Java monitors are reentrant.
            cursor = database.query(tableName, new String[] { "_id" }, null, null, null, null, "sort ASC");
            while (cursor.moveToNext()) {
                CatalogInfo info = getCatalog(tableName, cursor.getInt(0), flags);
                // Ids whose catalog could not be read are skipped rather than added as null.
                if (info != null) {
                    result.add(info);
                }
            }
        } catch (Exception e) {
            report(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * @return the catalog of that id in that book table; null when there is
     *         none
     */
    public synchronized CatalogInfo getCatalog(String tableName, int catalogId, long flags) {
        if (!isTableAvailable(tableName)) {
            return null;
        }
        CatalogInfo info = null;
        Cursor cursor = null;
        try {
            // All four columns are always fetched, but only the flagged ones are copied. The id is
            // set whether or not FLAG_ID is given.
            cursor = database.query(tableName, new String[] { "_id", "name", "count_text", "type" },
                    "_id=" + catalogId, null, null, null, null);
            // Only the first matching row is used. With no row, info stays null and the method
            // returns null.
            if (cursor.moveToFirst()) {
                info = new CatalogInfo();
                info.id = cursor.getInt(0);
                if ((flags & FLAG_NAME) != 0) {
                    info.name = notNull(cursor.getString(1));
                }
                if ((flags & FLAG_DESC) != 0) {
                    info.desc = notNull(cursor.getString(2));
                }
                if ((flags & FLAG_TYPE) != 0) {
                    info.type = cursor.getInt(3);
                }
            }
        } catch (Exception e) {
            report(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (info == null) {
            return null;
        }
        // count adds up the entries of every group, so groups of 3 and 4 words give 7. count is
        // filled even when only FLAG_GROUPS is set.
        if ((flags & (FLAG_COUNT | FLAG_GROUPS)) != 0) {
            List<ThemeGroup> groups = queryGroups(tableName, catalogId, flags);
            for (ThemeGroup group : groups) {
                info.count += group.entries.size();
            }
            if ((flags & FLAG_GROUPS) != 0) {
                info.groups = groups;
            }
        }
        return info;
    }

    /**
     * @return the words of a catalog as a list: a unit title (type 1) before
     *         the words (type 2) of each unit
     */
    public synchronized List<Entity.WordEntity> getTextList(String tableName, int catalogId, long flags) {
        // The result mixes unit titles (type 1) with words (type 2). Units "A" with 2 words and ""
        // with 1 word give [1 A, 2, 2, 2], because an empty title adds no title row.
        List<Entity.WordEntity> result = new ArrayList<Entity.WordEntity>();
        if (!isTableAvailable(tableName)) {
            return result;
        }
        for (ThemeGroup group : queryGroups(tableName, catalogId, flags)) {
            if (!TextUtils.isEmpty(group.title)) {
                result.add(new Entity.WordEntity(1, group.title));
            }
            for (WordEntry entry : group.entries) {
                result.add(new Entity.WordEntity(2, entry.word, entry.pinyin, entry.desc));
            }
        }
        return result;
    }

    /**
     * @return the description (count text) of the catalog of that id in that
     *         book table; "" when there is none
     */
    public String getTextAt(String tableName, int catalogId) {
        // Asks only for id and description, so no word table query runs.
        CatalogInfo info = getCatalog(tableName, catalogId, FLAG_ID | FLAG_DESC);
        return info != null ? info.desc : "";
    }

    /**
     * Callers must have passed isTableAvailable first, since this method uses database without
     * opening it. A new group starts whenever the unit differs from the previous row's unit. Units
     * A, A, B, A in sort order therefore give three groups: A(2), B(1) and A(1).
     */
    private synchronized List<ThemeGroup> queryGroups(String tableName, int catalogId, long flags) {
        List<ThemeGroup> groups = new ArrayList<ThemeGroup>();
        Cursor cursor = null;
        try {
            cursor = database.query(tableName + WORD_TABLE_SUFFIX, new String[] { "unit", "word", "pinyin", "description" },
                    "catalog_id=" + catalogId, null, null, null, "sort ASC");
            ThemeGroup group = null;
            while (cursor.moveToNext()) {
                // A null unit becomes "", so words without a unit are gathered under an empty
                // title.
                String unit = notNull(cursor.getString(0));
                if (group == null || !group.title.equals(unit)) {
                    group = new ThemeGroup(unit);
                    groups.add(group);
                }
                WordEntry entry = new WordEntry();
                entry.word = notNull(cursor.getString(1));
                if ((flags & FLAG_WORD_PINYIN) != 0) {
                    entry.pinyin = notNull(cursor.getString(2));
                }
                if ((flags & FLAG_WORD_DESC) != 0) {
                    entry.desc = notNull(cursor.getString(3));
                }
                group.entries.add(entry);
            }
        } catch (Exception e) {
            // On failure, the groups built so far are returned.
            report(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return groups;
    }

    /**
     * Account side (AccountAgent): the signed-in user's information when its
     * uid is the one asked for, else null.
     */
    public Object queryAccount(String uid) {
        // Returns the stored user only when its uid equals the one asked for. A null uid or no
        // signed-in user gives null.
        UserInfo user = UserManager.getInstance().getUserInfo(StorageUtils.appContext);
        if (user != null && uid != null && uid.equals(user.uid)) {
            return user;
        }
        return null;
    }

    /**
     * Account side (AccountAgent): keeps the user's information as the
     * signed-in user's.
     */
    public boolean updateAccount(UserInfo userInfo) {
        if (userInfo == null) {
            return false;
        }
        // true only means a non-null userInfo was handed to LoginState. It does not say whether
        // saving worked.
        LoginState.saveUserInfo(StorageUtils.appContext, userInfo);
        return true;
    }

    private static String notNull(String text) {
        return text == null ? "" : text;
    }

    private static void report(Exception e) {
        // Frame [1] is the method that called report, so the reported file and line point at the
        // catch site rather than at this helper.
        StackTraceElement elt = new Throwable().getStackTrace()[1];
        Analytics.reportError(elt.getFileName() + ":" + elt.getLineNumber(), e.toString(), "error_report_db",
                "error_report_db_key_datum");
    }

    @SuppressLint("NewApi")
    private synchronized boolean open() {
        if (!opened) {
            String filePath = getDirectory() + FILE_NAME;
            if (!new File(filePath).exists()) {
                return false;
            }
            try {
                // Newer releases open with a DbCorruptionHandler as the error handler; older ones
                // open without one.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    database = SQLiteDatabase.openDatabase(filePath, null, SQLiteDatabase.OPEN_READONLY);
                } else {
                    database = SQLiteDatabase.openDatabase(filePath, null, SQLiteDatabase.OPEN_READONLY,
                            new DbCorruptionHandler());
                }
                version = database.getVersion();
            } catch (Exception e) {
                // opened stays false, so the next call tries again.
                report(e);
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
