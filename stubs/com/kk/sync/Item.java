/*
 * Working replacement for the app maker's sync library com.kk.sync, which no registry serves
 * (the decompiled code names it com.kk.sync.core.model.Item, com.kk.sync.data.model.Item,
 * com.kk.common.data.model.Item, com.kk.cloud.client.model.Item and com.kk.common.sync.model.SyncItem).
 * Item is the library's model: every entry kept by DataManager (a folder of words, a word, a
 * collected book, the collected-news entry, an article) is an Item. The app's own models
 * (com.kk.dict.user.sync.FavoriteItem, WordItem, BookEntry, NewsEntry, ArticleEntry) extend it;
 * DataManager saves their own fields as JSON and gives back instances of the same class.
 */
package com.kk.sync;

public class Item {

    /** Folder that holds the top-level entries (folders, books, the news entry). */
    public static final String ROOT = "";

    public static final String TYPE_FOLDER = "favorite";
    public static final String TYPE_WORD = "word";
    public static final String TYPE_BOOK = "book";
    public static final String TYPE_NEWS = "news";
    public static final String TYPE_ARTICLE = "article";

    /** Shown name: the word, the label, the book or the news title. */
    public String name;

    /** When the item was added, in milliseconds. */
    public long time;

    /** Optional text shown under the name. */
    public String description;

    // Kept in their own columns by DataManager, so not part of the saved JSON.
    private transient String syncId;
    private transient String syncType;
    private transient String syncFolder;
    private transient int syncCount;

    protected Item() {
        syncFolder = ROOT;
    }

    protected Item(String type, String id, String folder) {
        syncType = type;
        syncId = id;
        syncFolder = folder == null ? ROOT : folder;
    }

    /** Key of the item inside its folder. */
    public String getId() {
        return syncId;
    }

    /** One of the TYPE_* names. */
    public String getType() {
        return syncType;
    }

    /** Key of the folder the item sits in, {@link #ROOT} for top-level entries. */
    public String getFolder() {
        return syncFolder;
    }

    /** Number of items inside this entry, as counted when the store loaded it. */
    public int getCount() {
        return syncCount;
    }

    protected void setId(String id) {
        syncId = id;
    }

    protected void setType(String type) {
        syncType = type;
    }

    void setCount(int count) {
        syncCount = count;
    }

    void setKeys(String type, String id, String folder) {
        syncType = type;
        syncId = id;
        syncFolder = folder == null ? ROOT : folder;
    }
}
