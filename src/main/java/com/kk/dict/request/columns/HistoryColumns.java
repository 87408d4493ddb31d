package com.kk.dict.request.columns;

import com.kk.dict.request.book.BookType4;

/**
 * History books (book type 4): the material table its books are kept in.
 */
public class HistoryColumns {
    public static String getTableName() {
        return BookType4.tableName();
    }
}
