package com.kk.dict.request.book;

/**
 * Book type 7 of the "my book" list of old versions (my_book.type before the
 * table_name column came): its books are the catalogs of the "wenyanwen" table (文言文)
 * of the "datum" package.
 */
public class BookType7 {
    public static String tableName() {
        return "wenyanwen";
    }
}
