package com.kk.dict.request.columns;

import com.kk.dict.request.book.BookType7;

/**
 * Bookmark books (book type 7): the material table its books are kept in.
 */
public class BookmarkColumns {
    public static String getTableName() {
        return BookType7.tableName();
    }
}
