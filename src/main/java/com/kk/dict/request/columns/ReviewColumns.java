/*
 * Gives the table name of BookType2 under its own class name.
 */
package com.kk.dict.request.columns;

import com.kk.dict.request.book.BookType2;

public class ReviewColumns {
    public static String getTableName() {
        return BookType2.tableName();
    }
}
