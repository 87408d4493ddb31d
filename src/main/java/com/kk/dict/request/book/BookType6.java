/*
 * Supplies the fixed book table name for BookType6, used through MyNewWordColumns.
 */
package com.kk.dict.request.book;

public class BookType6 {
    public static String tableName() {
        return "xiaoxuecyjl";
    }
}
