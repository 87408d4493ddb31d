package com.kk.dict.request.book;

/**
 * Book type 4 of the "my book" list of old versions (my_book.type before the
 * table_name column came): its books are the catalogs of the "vocabulary" table (词汇)
 * of the "datum" package.
 */
public class BookType4 {
    public static String tableName() {
        return "vocabulary";
    }
}
