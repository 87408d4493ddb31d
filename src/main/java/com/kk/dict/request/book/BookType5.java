package com.kk.dict.request.book;

/**
 * Book type 5 of the "my book" list of old versions (my_book.type before the
 * table_name column came): its books are the catalogs of the "exam" table (考试字词)
 * of the "datum" package.
 */
public class BookType5 {
    public static String tableName() {
        return "exam";
    }
}
