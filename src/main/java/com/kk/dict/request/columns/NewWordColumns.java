/*
 * Gives the table name of BookType5 under its own class name.
 */
package com.kk.dict.request.columns;

import com.kk.dict.request.book.BookType5;

public class NewWordColumns {
    public static String getTableName() {
        return BookType5.tableName();
    }
}
