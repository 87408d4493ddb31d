/*
 * Supplies the fixed book table name for BookType4, used through HistoryColumns.
 */
package com.kk.dict.request.book;

public class BookType4 {
    public static String tableName() {
        return "vocabulary";
    }
}
