/*
 * A synced root-level item for one book or word list, built only through create.
 */
package com.kk.dict.user.sync;

import com.kk.sync.Item;

public class BookEntry extends Item {

    public int bookId;
    /* 资料类别（WordListActivity 的 "ty"） */
    public int bookType;
    /* 显示方式（WordListActivity 的 "type"） */
    public int disType;
    public String dbName;
    public String tabName;

    /**
     * Private so that every entry gets its key from create.
     */
    private BookEntry(String key) {
        super(Item.TYPE_BOOK, key, Item.ROOT);
    }

    // 供 DataManager 用 Gson 读出
    private BookEntry() {
        super();
    }

    public static BookEntry create(String dbName, String tabName, int bookId, String name,
                                   String description, int bookType, int disType) {
        // The key joins database, table and book id, e.g. "db1/tab2/7", so equal book ids in
        // different tables stay distinct entries.
        BookEntry entry = new BookEntry(dbName + "/" + tabName + "/" + bookId);
        entry.dbName = dbName;
        entry.tabName = tabName;
        entry.bookId = bookId;
        entry.name = name;
        entry.description = description;
        entry.bookType = bookType;
        entry.disType = disType;
        entry.time = System.currentTimeMillis();
        return entry;
    }
}
