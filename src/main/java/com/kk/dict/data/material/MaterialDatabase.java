/*
 * Reads the read-only SQLite file material.db from the app's dict directory and turns its
 * category, entry, theme, theme_lesson and book rows into request beans. One lazily created
 * instance holds a single database handle. Every query first calls open(), which opens the file
 * once and caches it until close(). When the file is absent or won't open, a query returns an
 * empty list or empty item. Entry queries pick their columns from the FLAG_ bit groups, and
 * readEntry maps back only the groups that were selected. Query errors are caught and reported
 * through Analytics, and the rows read before the error are still returned.
 */
package com.kk.dict.data.material;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.kk.dict.request.DbCorruptionHandler;
import com.kk.dict.request.bean.category.CategoryItem;
import com.kk.dict.request.material.cover.MaterialCategory;
import com.kk.dict.request.material.entry.EntryItem;
import com.kk.dict.request.material.lesson.ThemeLesson;
import com.kk.dict.stats.Analytics;
import com.kk.dict.utils.FileChecksum;
import com.kk.dict.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MaterialDatabase {
    private static final String DB_FILE_NAME = "material.db";

    /* column groups of a material (EntryItem) */
    public static final long FLAG_ID = 0x1L;
    public static final long FLAG_COVER = 0x1L << 1; // name, pinyin, cover text, type
    public static final long FLAG_DETAIL = 0x1L << 2; // range, data package, description
    public static final long FLAG_TABLE = 0x1L << 3; // db name, table name, detail db
    public static final long FLAG_BOOK_TYPE = 0x1L << 4;
    /**
     * Every bit is set, so buildEntryColumns adds every group; getEntry uses this value so
     * book_type is among the columns read.
     */
    public static final long FLAG_ALL = -1L;

    private static final String TABLE_CATEGORY = "category";
    private static final String TABLE_ENTRY = "entry";
    private static final String TABLE_THEME = "theme";
    private static final String TABLE_THEME_LESSON = "theme_lesson";
    private static final String TABLE_BOOK = "book";

    private static MaterialDatabase instance;

    /**
     * Null until open() succeeds and again after close(); open() only touches the file while
     * opened is false.
     */
    private SQLiteDatabase database;
    private boolean opened;

    /**
     * Result holder of findItem: name and title get the same value, and both stay "" when the book
     * row is missing or the query fails.
     */
    public static class Item {
        public String name;
        public String title; // = name

        public Item() {
            name = "";
            title = "";
        }
    }

    /**
     * The directory, with parents, is created only when the instance is first made; later calls
     * return the same instance without checking the directory again.
     */
    public static MaterialDatabase getInstance() {
        if (instance == null) {
            instance = new MaterialDatabase();
            File dir = new File(instance.getDirectory());
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        return instance;
    }

    private MaterialDatabase() {
    }

    public String getDirectory() {
        return StorageUtils.getRootPath() + "dict/";
    }

    public String getFileName() {
        return DB_FILE_NAME;
    }

    /**
     * Only checks that the file is present; a present file can still fail in open().
     */
    public boolean exists() {
        return new File(getDirectory() + DB_FILE_NAME).exists();
    }

    /**
     * @return CRC32 of the database file, to compare with the one shipped in
     *         material.info
     */
    public long getChecksum() {
        return FileChecksum.computeFileCrc(getDirectory() + DB_FILE_NAME);
    }

    /**
     * Clearing both the handle and opened makes the next query reopen the file through open();
     * calling it before any open, or twice, does nothing more.
     */
    public synchronized void close() {
        if (database != null) {
            database.close();
            database = null;
        }
        opened = false;
    }

    /**
     * @param flags the columns wanted; a category's few columns are always
     *            all read
     * @return the material categories (covers), in their order
     */
    public List<MaterialCategory> queryCategories(long flags) {
        List<MaterialCategory> result = new ArrayList<MaterialCategory>();
        // A missing or unopenable file yields an empty list rather than null.
        if (!open()) {
            return result;
        }
        Cursor cursor = null;
        try {
            // Columns are read by position, so the order of this projection must match the indexes
            // used below.
            cursor = database.query(TABLE_CATEGORY, new String[] {
                    "_id", "name", "pinyin", "detail", "background_type"
            }, null, null, null, null, "sort ASC");
            while (cursor.moveToNext()) {
                MaterialCategory c = new MaterialCategory();
                c.id = cursor.getInt(0);
                c.name = notNull(cursor.getString(1));
                c.pinyin = notNull(cursor.getString(2));
                c.detail = notNull(cursor.getString(3));
                c.backgroundType = cursor.getInt(4);
                result.add(c);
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
     * @return the materials of a category, in their order
     */
    public List<EntryItem> queryEntries(int categoryId, long flags) {
        // categoryId is an int, so the selection is plain SQL such as category_id=12.
        return queryEntryList("category_id=" + categoryId, flags);
    }

    /**
     * @return the material of that id; an empty item (id 0) when there is none
     */
    public EntryItem queryEntry(int id, long flags) {
        List<EntryItem> list = queryEntryList("_id=" + id, flags);
        return list.size() > 0 ? list.get(0) : new EntryItem();
    }

    /**
     * @return the material whose catalog is in that package table; null when
     *         there is none
     */
    public EntryItem getEntry(String tableName) {
        // FLAG_ALL includes book_type, which getBookType needs. quote() escapes the name, e.g.
        // ab'c becomes 'ab''c'. Only the first row in sort order is used when several entries
        // share the table.
        List<EntryItem> list = queryEntryList("table_name=" + quote(tableName), FLAG_ALL);
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * @return the book type (1..7, see request.book.BookType1..7) of the
     *         material whose catalog is in that table; 0 when it has none
     */
    public int getBookType(String tableName) {
        EntryItem entry = getEntry(tableName);
        return entry != null ? entry.bookType : 0;
    }

    /**
     * @return the study themes, in their order
     */
    public List<CategoryItem> queryCategoryItems() {
        List<CategoryItem> result = new ArrayList<CategoryItem>();
        if (!open()) {
            return result;
        }
        Cursor cursor = null;
        try {
            // Same pattern as queryCategories: positional columns, ordered by sort, null strings
            // turned into "".
            cursor = database.query(TABLE_THEME, new String[] {
                    "_id", "name", "description", "content"
            }, null, null, null, null, "sort ASC");
            while (cursor.moveToNext()) {
                CategoryItem item = new CategoryItem();
                item.id = cursor.getInt(0);
                item.name = notNull(cursor.getString(1));
                item.description = notNull(cursor.getString(2));
                item.content = notNull(cursor.getString(3));
                result.add(item);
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
     * @return the lessons of a study theme, in their order
     */
    public List<ThemeLesson> queryThemeLessons(int themeId) {
        List<ThemeLesson> result = new ArrayList<ThemeLesson>();
        if (!open()) {
            return result;
        }
        Cursor cursor = null;
        try {
            // lesson_id, not the row _id, becomes the lesson's id; themeId is concatenated into
            // the selection.
            cursor = database.query(TABLE_THEME_LESSON, new String[] {
                    "lesson_id", "name", "type", "db_name", "table_name"
            }, "theme_id=" + themeId, null, null, null, "sort ASC");
            while (cursor.moveToNext()) {
                ThemeLesson lesson = new ThemeLesson();
                lesson.id = cursor.getInt(0);
                lesson.name = notNull(cursor.getString(1));
                lesson.type = cursor.getInt(2);
                lesson.dbName = notNull(cursor.getString(3));
                lesson.tableName = notNull(cursor.getString(4));
                result.add(lesson);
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
     * @return the book (catalog) of that id in that package table; an empty
     *         item (name "") when there is none
     */
    public Item findItem(int bookId, String tableName) {
        Item item = new Item();
        if (!open()) {
            return item;
        }
        Cursor cursor = null;
        try {
            // The row must match both book_id and table_name; with no ORDER BY, whichever matching
            // row SQLite returns first is used.
            cursor = database.query(TABLE_BOOK, new String[] {
                    "name"
            }, "book_id=" + bookId + " AND table_name=" + quote(tableName), null, null, null, null);
            if (cursor.moveToFirst()) {
                item.name = notNull(cursor.getString(0));
                item.title = item.name;
            }
        } catch (Exception e) {
            report(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return item;
    }

    /**
     * Same result as findItem.
     */
    public Item getBook(int bookId, String tableName) {
        return findItem(bookId, tableName);
    }

    /**
     * Shared by every entry query. selection is a ready WHERE clause from the caller. FLAG_ID is
     * always added, so each item gets its id and the projection is never empty.
     */
    private List<EntryItem> queryEntryList(String selection, long flags) {
        List<EntryItem> result = new ArrayList<EntryItem>();
        if (!open()) {
            return result;
        }
        List<String> columns = buildEntryColumns(flags | FLAG_ID);
        Cursor cursor = null;
        try {
            // The same column list goes to readEntry, which uses it to know which groups this
            // cursor holds.
            cursor = database.query(TABLE_ENTRY, columns.toArray(new String[0]), selection, null, null, null,
                    "sort ASC");
            while (cursor.moveToNext()) {
                result.add(readEntry(columns, cursor));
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
     * Each group is added all or nothing, which readEntry relies on when it tests one column per
     * group. Example: FLAG_ID | FLAG_COVER gives _id, name, pinyin, cover_text, type.
     */
    private static List<String> buildEntryColumns(long flags) {
        List<String> columns = new LinkedList<String>();
        if ((flags & FLAG_ID) != 0) {
            columns.add("_id");
        }
        if ((flags & FLAG_COVER) != 0) {
            columns.add("name");
            columns.add("pinyin");
            columns.add("cover_text");
            columns.add("type");
        }
        if ((flags & FLAG_DETAIL) != 0) {
            columns.add("range_text");
            columns.add("data_package");
            columns.add("description");
        }
        if ((flags & FLAG_TABLE) != 0) {
            columns.add("db_name");
            columns.add("table_name");
            columns.add("detail_db");
        }
        if ((flags & FLAG_BOOK_TYPE) != 0) {
            columns.add("book_type");
        }
        return columns;
    }

    /**
     * Columns are looked up by name, because the projection varies with the flags. Fields of
     * unselected groups keep EntryItem's defaults. The db_name column is stored in data.
     */
    private static EntryItem readEntry(List<String> columns, Cursor cursor) {
        EntryItem e = new EntryItem();
        if (columns.contains("_id")) {
            e.id = cursor.getInt(cursor.getColumnIndex("_id"));
        }
        if (columns.contains("name")) {
            e.name = notNull(cursor.getString(cursor.getColumnIndex("name")));
            e.pinyin = notNull(cursor.getString(cursor.getColumnIndex("pinyin")));
            e.coverText = notNull(cursor.getString(cursor.getColumnIndex("cover_text")));
            e.type = cursor.getInt(cursor.getColumnIndex("type"));
        }
        if (columns.contains("range_text")) {
            e.range = notNull(cursor.getString(cursor.getColumnIndex("range_text")));
            e.dataPackage = notNull(cursor.getString(cursor.getColumnIndex("data_package")));
            e.description = notNull(cursor.getString(cursor.getColumnIndex("description")));
        }
        if (columns.contains("table_name")) {
            e.data = notNull(cursor.getString(cursor.getColumnIndex("db_name")));
            e.tableName = notNull(cursor.getString(cursor.getColumnIndex("table_name")));
            e.detailDb = notNull(cursor.getString(cursor.getColumnIndex("detail_db")));
        }
        if (columns.contains("book_type")) {
            e.bookType = cursor.getInt(cursor.getColumnIndex("book_type"));
        }
        return e;
    }

    /**
     * Builds a SQL string literal: null becomes '' and each single quote is doubled, e.g. it's
     * becomes 'it''s'.
     */
    private static String quote(String text) {
        return "'" + (text == null ? "" : text.replace("'", "''")) + "'";
    }

    /**
     * Turns SQL NULL strings into "", so the string fields filled here are never null.
     */
    private static String notNull(String text) {
        return text == null ? "" : text;
    }

    /**
     * Frame 0 of a Throwable created here is report itself, so frame 1 is the query method that
     * caught the error; that method's file and line become the reported location.
     */
    private static void report(Exception e) {
        StackTraceElement elt = new Throwable().getStackTrace()[1];
        Analytics.reportError(elt.getFileName() + ":" + elt.getLineNumber(), e.toString(), "error_report_db",
                "error_report_db_key_material");
    }

    /**
     * Synchronized, so concurrent first queries open the file only once. It returns false without
     * setting opened when the file is missing, opening throws, or no handle comes back, so the
     * next call tries again.
     */
    @SuppressLint("NewApi")
    private synchronized boolean open() {
        if (!opened) {
            String filePath = getDirectory() + DB_FILE_NAME;
            if (!new File(filePath).exists()) {
                return false;
            }
            try {
                // Older platforms use the three-argument openDatabase; newer ones also pass a
                // DbCorruptionHandler as the error handler. The SDK check guards that overload,
                // and the annotation only silences lint about it.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    database = SQLiteDatabase.openDatabase(filePath, null, SQLiteDatabase.OPEN_READONLY);
                } else {
                    database = SQLiteDatabase.openDatabase(filePath, null, SQLiteDatabase.OPEN_READONLY,
                            new DbCorruptionHandler());
                }
            } catch (Exception e) {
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
