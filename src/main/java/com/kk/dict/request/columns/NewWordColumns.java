package com.kk.dict.request.columns;

import com.kk.dict.request.book.BookType5;

/**
 * New-word books (book type 5): the material table its books are kept in.
 */
public class NewWordColumns {
    public static String getTableName() {
        return BookType5.tableName();
    }
}
