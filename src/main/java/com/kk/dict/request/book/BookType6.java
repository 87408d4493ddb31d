package com.kk.dict.request.book;

/**
 * Book type 6 of the "my book" list of old versions (my_book.type before the
 * table_name column came): its books are the catalogs of the "xiaoxuecyjl" table (小学成语)
 * of the "datum" package.
 */
public class BookType6 {
    public static String tableName() {
        return "xiaoxuecyjl";
    }
}
