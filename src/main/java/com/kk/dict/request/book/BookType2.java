package com.kk.dict.request.book;

/**
 * Book type 2 of the "my book" list of old versions (my_book.type before the
 * table_name column came): its books are the catalogs of the "guifan" table (规范汉字)
 * of the "datum" package.
 */
public class BookType2 {
    public static String tableName() {
        return "guifan";
    }
}
