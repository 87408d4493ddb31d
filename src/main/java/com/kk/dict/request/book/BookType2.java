/*
 * Supplies the fixed book table name for BookType2, used through ReviewColumns.
 */
package com.kk.dict.request.book;

public class BookType2 {
    public static String tableName() {
        return "guifan";
    }
}
