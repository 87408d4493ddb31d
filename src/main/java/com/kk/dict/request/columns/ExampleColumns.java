package com.kk.dict.request.columns;

import com.kk.dict.request.book.BookType3;

/**
 * Example books (book type 3): the material table its books are kept in.
 */
public class ExampleColumns {
    public static String getTableName() {
        return BookType3.tableName();
    }
}
