package com.kk.dict.request.book;

/**
 * Book type 3 of the "my book" list of old versions (my_book.type before the
 * table_name column came): its books are the catalogs of the "baijiaxing" table (百家姓)
 * of the "datum" package.
 */
public class BookType3 {
    public static String tableName() {
        return "baijiaxing";
    }
}
