/*
 * Gives the table name of BookType6 under its own class name.
 */
package com.kk.dict.request.columns;

import com.kk.dict.request.book.BookType6;

public class MyNewWordColumns {
    public static String getTableName() {
        return BookType6.tableName();
    }
}
