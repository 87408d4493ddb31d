package com.kk.dict.user.sync;

import com.kk.sync.Item;

/**
 * 收藏的一本学习资料（WordListActivity 里的“收藏”），收藏里的顶层项。
 * key 由资料所在的数据库、表和 id 组成。
 */
public class BookEntry extends Item {

    public int bookId;
    /* 资料类别（WordListActivity 的 "ty"） */
    public int bookType;
    /* 显示方式（WordListActivity 的 "type"） */
    public int disType;
    public String dbName;
    public String tabName;

    private BookEntry(String key) {
        super(Item.TYPE_BOOK, key, Item.ROOT);
    }

    // 供 DataManager 用 Gson 读出
    private BookEntry() {
        super();
    }

    public static BookEntry create(String dbName, String tabName, int bookId, String name,
                                   String description, int bookType, int disType) {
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
