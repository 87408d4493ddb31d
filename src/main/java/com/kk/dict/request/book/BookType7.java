/*
 * Supplies the fixed book table name for BookType7, used through BookmarkColumns.
 */
package com.kk.dict.request.book;

public class BookType7 {
    public static String tableName() {
        return "wenyanwen";
    }
}
