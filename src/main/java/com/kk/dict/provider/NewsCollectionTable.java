/*
 * Defines the news_collection table's column names and CREATE statement. It also holds
 * NewsCollectionItem, the row object, and readItem, which copies a cursor's current row into such
 * an item.
 */
package com.kk.dict.provider;

import android.database.Cursor;

import java.util.List;

public class NewsCollectionTable {
    public static final String TABLE_NAME = "news_collection";
    public static final String COL_ID = "_id";
    public static final String COL_ARTICLE_ID = "ARTICLE_ID";
    public static final String COL_IMAGE_URL = "image_url";
    public static final String COL_SHARE_TITLE = "share_title";
    public static final String COL_CATEGORY_ID = "category_id";
    public static final String COL_CATEGORY_NAME = "category_name";
    public static final String COL_COLLECTED_TIME = "collected_time";

    /**
     * Lists all seven columns in the same order as CREATE_TABLE_SQL.
     */
    private static final String[] ALL_COLUMNS = new String[] {
            COL_ID,
            COL_ARTICLE_ID,
            COL_IMAGE_URL,
            COL_SHARE_TITLE,
            COL_CATEGORY_ID,
            COL_CATEGORY_NAME,
            COL_COLLECTED_TIME
    };

    /**
     * collected_time is stored as INTEGER and read back into a long by readItem.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS \"" + TABLE_NAME + "\"("
            + " _id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + " ARTICLE_ID TEXT,"
            + " image_url TEXT,"
            + " share_title TEXT,"
            + " category_id INTEGER,"
            + " category_name TEXT,"
            + " collected_time INTEGER"
            + ")";

    /**
     * Reads only the columns named in selectedColumns from the cursor's current row; any column
     * left out keeps its Java default of 0 or null. The caller must first move the cursor onto a
     * row and include each listed column in its projection, otherwise getColumnIndex returns -1
     * for that column.
     */
    private static NewsCollectionItem readItem(List<String> selectedColumns, Cursor c) {
        NewsCollectionItem i = new NewsCollectionItem();

        if (selectedColumns.contains(COL_ID)) {
            i.id = c.getInt(c.getColumnIndex(COL_ID));
        }
        if (selectedColumns.contains(COL_ARTICLE_ID)) {
            i.articleId = c.getInt(c.getColumnIndex(COL_ARTICLE_ID));
        }
        if (selectedColumns.contains(COL_IMAGE_URL)) {
            i.imageUrl = c.getString(c.getColumnIndex(COL_IMAGE_URL));
        }
        if (selectedColumns.contains(COL_SHARE_TITLE)) {
            i.shareTitle = c.getString(c.getColumnIndex(COL_SHARE_TITLE));
        }
        if (selectedColumns.contains(COL_CATEGORY_ID)) {
            i.categoryId = c.getInt(c.getColumnIndex(COL_CATEGORY_ID));
        }
        if (selectedColumns.contains(COL_CATEGORY_NAME)) {
            i.categoryName = c.getString(c.getColumnIndex(COL_CATEGORY_NAME));
        }
        if (selectedColumns.contains(COL_COLLECTED_TIME)) {
            i.collectedTime = c.getLong(c.getColumnIndex(COL_COLLECTED_TIME));
        }

        return i;
    }

    public static class NewsCollectionItem {
        public int id;
        public int articleId;
        /**
         *	图片的URL
         */
        public String imageUrl;
        /**
         *	分享时显示的文字标题
         */
        public String shareTitle;
        /**
         *	新闻所属的分类
         */
        public int categoryId;
        /**
         * 新闻所属的分类的名字
         */
        public String categoryName;
        /**
         *	收藏的时间
         */
        public long collectedTime;

        /**
         * Fills only the article id, image URL and category name. shareTitle is set to an empty
         * string rather than null, while categoryId, collectedTime and id stay 0.
         */
        public NewsCollectionItem(int articleId, String imageUrl, String categoryName) {
            this.articleId = articleId;
            this.imageUrl = imageUrl;
            this.shareTitle = "";
            this.categoryId = 0;
            this.categoryName = categoryName;
            this.collectedTime = 0;
        }

        public NewsCollectionItem() {}
    }
}
