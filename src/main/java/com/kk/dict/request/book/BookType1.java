/*
 * Supplies the fixed book table name for BookType1, used through MyBookColumns.
 */
package com.kk.dict.request.book;

public class BookType1 {
    public static String tableName() {
        return "tingxie";
    }
}
