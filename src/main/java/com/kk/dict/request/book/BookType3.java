/*
 * Supplies the fixed book table name for BookType3, used through ExampleColumns.
 */
package com.kk.dict.request.book;

public class BookType3 {
    public static String tableName() {
        return "baijiaxing";
    }
}
