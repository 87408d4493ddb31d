/*
 * Keeps the user's list of books in the my_book table, reached through
 * DictProvider.CONTENT_MY_BOOK_URI. The SQL constants describe a short schema and a full one, plus
 * ALTER statements that add book_name, db_name, table_name and display, and UPDATE statements that
 * fill table_name by book type. The has...Column methods tell a caller which of those added
 * columns a table already has. queryAllBooks reads all rows newest first into MyBook holders,
 * asking MaterialDatabase for a name when the stored one is empty, and reports query errors
 * through Analytics instead of throwing them.
 */
package com.kk.dict.provider;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.kk.dict.data.material.MaterialDatabase;
import com.kk.dict.stats.Analytics;

import java.util.ArrayList;

/**
 * 我的书本Dao
 * 
 */
public class MyBookDao {

    public static final String TABLE_NAME = "my_book";
    private static final String COL_ID = BaseColumns._ID;
    private static final String COL_BOOK_ID = "book_id";
    private static final String COL_BOOK_NAME = "book_name";
    private static final String COL_TIME = "time";
    private static final String COL_DISPLAY = "display";
    private static final String COLUMN_TYPE = "type";
    private static final String COLUMN_DB_NAME = "db_name";
    private static final String COLUMN_TABLE_NAME = "table_name";

    /**
     * Book type codes stored in the type column, running from 1 to 7; each UPDATE_TYPE_n_SQL pairs
     * TYPE_n with the table name of the matching BookType class.
     */
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = TYPE_1 + 1;

    public static final int TYPE_3 = TYPE_2 + 1;
    public static final int TYPE_4 = TYPE_3 + 1;
    public static final int TYPE_5 = TYPE_4 + 1;
    public static final int TYPE_6 = TYPE_5 + 1;
    public static final int TYPE_7 = TYPE_6 + 1;
    /**
     * Schema with all eight columns; CREATE_TABLE_SQL below has only the first four, and the four
     * ADD_*_SQL statements add the rest to such a table.
     */
    public static final String CREATE_TABLE_FULL_SQL = "CREATE TABLE IF NOT EXISTS "
            + ("\"" + TABLE_NAME + "\"") + "( "
            + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COL_BOOK_ID + " INTEGER, "
            + COL_TIME + " INTEGER, "
            + COLUMN_TYPE + " INTEGER, "
            + COL_DISPLAY + " INTEGER, "
            + COL_BOOK_NAME + " TEXT, "
            + COLUMN_DB_NAME + " TEXT, "
            + COLUMN_TABLE_NAME + " TEXT)";

    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
            + ("\"" + TABLE_NAME + "\"") + "( "
            + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COL_BOOK_ID + " INTEGER, "
            + COL_TIME + " INTEGER, "
            + COLUMN_TYPE + " INTEGER)";

    /**
     * Rows already in the table get an empty book_name, which queryAllBooks then replaces with the
     * name from MaterialDatabase.
     */
    public static final String ADD_BOOK_NAME_SQL = "ALTER TABLE "
            + TABLE_NAME + " ADD COLUMN " + COL_BOOK_NAME
            + " TEXT DEFAULT \"\"";

    /**
     * Rows already in the table when this column is added get db_name "datum".
     */
    public static final String ADD_DB_NAME_SQL = "ALTER TABLE "
            + TABLE_NAME + " ADD COLUMN " + COLUMN_DB_NAME
            + " TEXT DEFAULT \"datum\"";

    public static final String ADD_TABLE_NAME_SQL = "ALTER TABLE "
            + TABLE_NAME + " ADD COLUMN " + COLUMN_TABLE_NAME
            + " TEXT DEFAULT \"\"";

    public static final String ADD_DISPLAY_SQL = "ALTER TABLE "
            + TABLE_NAME + " ADD COLUMN " + COL_DISPLAY
            + " TEXT DEFAULT 1";

    /**
     * Sets table_name on every TYPE_1 row to BookType1.tableName(), placed inside single quotes in
     * the SQL text; the next six statements follow the same pattern for types 2 to 7.
     */
    public static final String UPDATE_TYPE_1_SQL = "UPDATE "
            + "\"" + TABLE_NAME + "\"" + " SET "
            + COLUMN_TABLE_NAME + " = '" + com.kk.dict.request.book.BookType1.tableName()
            + "' WHERE " + COLUMN_TYPE + "=" + TYPE_1;

    public static final String UPDATE_TYPE_2_SQL = "UPDATE "
            + "\"" + TABLE_NAME + "\"" + " SET "
            + COLUMN_TABLE_NAME + " = '" + com.kk.dict.request.book.BookType2.tableName()
            + "' WHERE " + COLUMN_TYPE + "=" + TYPE_2;

    public static final String UPDATE_TYPE_3_SQL = "UPDATE "
            + "\"" + TABLE_NAME + "\"" + " SET "
            + COLUMN_TABLE_NAME + " = '" + com.kk.dict.request.book.BookType3.tableName()
            + "' WHERE " + COLUMN_TYPE + "=" + TYPE_3;

    public static final String UPDATE_TYPE_4_SQL = "UPDATE "
            + "\"" + TABLE_NAME + "\"" + " SET "
            + COLUMN_TABLE_NAME + " = '" + com.kk.dict.request.book.BookType4.tableName()
            + "' WHERE " + COLUMN_TYPE + "=" + TYPE_4;

    public static final String UPDATE_TYPE_5_SQL = "UPDATE "
            + "\"" + TABLE_NAME + "\"" + " SET "
            + COLUMN_TABLE_NAME + " = '" + com.kk.dict.request.book.BookType5.tableName()
            + "' WHERE " + COLUMN_TYPE + "=" + TYPE_5;

    public static final String UPDATE_TYPE_6_SQL = "UPDATE "
            + "\"" + TABLE_NAME + "\"" + " SET "
            + COLUMN_TABLE_NAME + " = '" + com.kk.dict.request.book.BookType6.tableName()
            + "' WHERE " + COLUMN_TYPE + "=" + TYPE_6;

    public static final String UPDATE_TYPE_7_SQL = "UPDATE "
            + "\"" + TABLE_NAME + "\"" + " SET "
            + COLUMN_TABLE_NAME + " = '" + com.kk.dict.request.book.BookType7.tableName()
            + "' WHERE " + COLUMN_TYPE + "=" + TYPE_7;

    /**
     * Each of these four checks delegates to hasColumn with one of the columns that the ALTER
     * statements add.
     */
    public static boolean hasBookNameColumn(Context context) {
        return hasColumn(context, COL_BOOK_NAME);
    }

    public static boolean hasDbNameColumn(Context context) {
        return hasColumn(context, COLUMN_DB_NAME);
    }

    public static boolean hasTableNameColumn(Context context) {
        return hasColumn(context, COLUMN_TABLE_NAME);
    }

    public static boolean hasDisplayColumn(Context context) {
        return hasColumn(context, COL_DISPLAY);
    }

    /**
     * Returns true when the my_book cursor lists column among its columns. The query asks for all
     * columns through a null projection and adds limit 1 offset 0 to the sort order to keep the
     * result to one row; getColumnIndex works from the cursor's column names, so no row is needed
     * for the answer. A null cursor or any exception gives false.
     */
    private static boolean hasColumn(Context context, String column) {
        Cursor cursor = null;
        boolean result = false;
        try {
            String[] selectionArgs = null;
            String selection = null;
            String sortOrder = COL_ID + " ASC limit 1 offset 0";
            cursor = context.getContentResolver().query(DictProvider.CONTENT_MY_BOOK_URI, null, selection,
                    selectionArgs, sortOrder);
            if (cursor != null) {
                int lastIndex = cursor.getColumnIndex(column);
                // -1 means the cursor has no column by that name.
                if (lastIndex != -1) {
                    result = true;
                }
            }
        } catch (Exception e) {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(),
                    e.toString(), "error_report_provider",
                    "error_report_provider_key");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Returns all books, newest time first, and never null. The projection names all eight
     * columns, so it expects the full schema; any exception stops the reading, and the list then
     * holds only the rows built before it.
     */
    public static ArrayList<MyBook> queryAllBooks(Context context) {
        ArrayList<MyBook> data = new ArrayList<MyBook>();
        Cursor cursor = null;
        try {
            String[] projection = {COL_ID, COL_BOOK_ID, COL_TIME, COLUMN_TYPE, COL_DISPLAY, COLUMN_DB_NAME, COLUMN_TABLE_NAME, COL_BOOK_NAME};
            String[] selectionArgs = null;
            String selection = null;
            String sortOrder = COL_TIME + " DESC";
            cursor = context.getContentResolver().query(DictProvider.CONTENT_MY_BOOK_URI, projection, selection,
                    selectionArgs, sortOrder);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Column indexes are looked up once, before the loop, because they are the same
                // for every row.
                int idIndex = cursor.getColumnIndex(COL_ID);
                int bookIdIndex = cursor.getColumnIndex(COL_BOOK_ID);
                int timeIndex = cursor.getColumnIndex(COL_TIME);
                int typeIndex = cursor.getColumnIndex(COLUMN_TYPE);
                int displayIndex = cursor.getColumnIndex(COL_DISPLAY);
                int dbNameIndex = cursor.getColumnIndex(COLUMN_DB_NAME);
                int tableNameIndex = cursor.getColumnIndex(COLUMN_TABLE_NAME);
                int bookNameIndex = cursor.getColumnIndex(COL_BOOK_NAME);
                do {
                    MyBook myBook = new MyBook();
                    myBook.mId = cursor.getInt(idIndex);
                    myBook.bookId = cursor.getInt(bookIdIndex);
                    myBook.time = cursor.getLong(timeIndex);
                    myBook.type = cursor.getInt(typeIndex);
                    myBook.display = cursor.getInt(displayIndex);
                    myBook.dbName = cursor.getString(dbNameIndex);
                    myBook.tableName = cursor.getString(tableNameIndex);
                    myBook.bookName = cursor.getString(bookNameIndex);
                    // A null or empty stored name, such as the empty default from
                    // ADD_BOOK_NAME_SQL, is replaced by the name MaterialDatabase has for the same
                    // bookId and tableName.
                    if (TextUtils.isEmpty(myBook.bookName)) {
                        myBook.bookName = defaultBookName(myBook.bookId, myBook.tableName);
                    }
                    data.add(myBook);
                } while (cursor.moveToNext());

            }
        } catch (Exception e) {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(),
                    e.toString(), "error_report_provider",
                    "error_report_provider_key");

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return data;
    }

    /**
     * Looks up the book by id and table name in the MaterialDatabase singleton and returns its
     * name; queryAllBooks calls it only for rows with no stored name.
     */
    private static String defaultBookName(int bookId, String tableName) {
        return MaterialDatabase.getInstance().getBook(bookId, tableName).name;
    }

    /**
     * Holder for one my_book row; mId is the row's _id and bookId is the book's id, kept in two
     * separate columns.
     */
    public static class MyBook {
        public int mId;
        public int bookId;
        public long time;
        public int type;
        public int display;
        public String dbName;
        public String tableName;
        public String bookName;
    }
}
