package com.kk.dict.request.columns;

import com.kk.dict.request.book.BookType6;

/**
 * My new-word books (book type 6): the material table its books are kept in.
 */
public class MyNewWordColumns {
    public static String getTableName() {
        return BookType6.tableName();
    }
}
