/*
 * Gives the table name of BookType7 under its own class name.
 */
package com.kk.dict.request.columns;

import com.kk.dict.request.book.BookType7;

public class BookmarkColumns {
    public static String getTableName() {
        return BookType7.tableName();
    }
}
