/*
 * Gives the table name of BookType3 under its own class name.
 */
package com.kk.dict.request.columns;

import com.kk.dict.request.book.BookType3;

public class ExampleColumns {
    public static String getTableName() {
        return BookType3.tableName();
    }
}
