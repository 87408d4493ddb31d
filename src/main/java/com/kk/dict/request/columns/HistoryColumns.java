/*
 * Gives the table name of BookType4 under its own class name.
 */
package com.kk.dict.request.columns;

import com.kk.dict.request.book.BookType4;

public class HistoryColumns {
    public static String getTableName() {
        return BookType4.tableName();
    }
}
