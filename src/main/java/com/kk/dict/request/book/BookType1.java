package com.kk.dict.request.book;

/**
 * Book type 1 of the "my book" list of old versions (my_book.type before the
 * table_name column came): its books are the catalogs of the "tingxie" table (生字听写)
 * of the "datum" package.
 */
public class BookType1 {
    public static String tableName() {
        return "tingxie";
    }
}
