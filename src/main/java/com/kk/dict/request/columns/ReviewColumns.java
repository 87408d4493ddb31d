package com.kk.dict.request.columns;

import com.kk.dict.request.book.BookType2;

/**
 * Review books (book type 2): the material table its books are kept in.
 */
public class ReviewColumns {
    public static String getTableName() {
        return BookType2.tableName();
    }
}
