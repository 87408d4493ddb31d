package com.kk.dict.request.columns;

import com.kk.dict.request.book.BookType1;

/**
 * My books (book type 1): the material table its books are kept in.
 */
public class MyBookColumns {
    public static String getTableName() {
        return BookType1.tableName();
    }
}
