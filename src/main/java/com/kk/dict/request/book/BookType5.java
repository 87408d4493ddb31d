/*
 * Supplies the fixed book table name for BookType5, used through NewWordColumns.
 */
package com.kk.dict.request.book;

public class BookType5 {
    public static String tableName() {
        return "exam";
    }
}
