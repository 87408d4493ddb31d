/*
 * Gives the table name of BookType1 under its own class name.
 */
package com.kk.dict.request.columns;

import com.kk.dict.request.book.BookType1;

public class MyBookColumns {
    public static String getTableName() {
        return BookType1.tableName();
    }
}
