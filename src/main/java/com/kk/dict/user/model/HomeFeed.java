/*
 * Gson model for NewsApi's feed replies: it inherits statusCode and carries items, each an
 * article, topic or promotion according to type. NewsApi returns it only when statusCode is 200
 * and items is non-null, so callers can iterate items directly.
 */
package com.kk.dict.user.model;

import java.util.List;

public class HomeFeed extends BaseResponse {

    public List<HomeFeedItem> items;

    public HomeFeed() {
    }

    public static class HomeFeedItem {
        /* 列表项的 id（文章或专题的 id） */
        public String id;
        /* 指向的文章或专题的 id */
        public String itemId;
        /* 1 资讯文章，2 专题，3 推广（下载 link / downloadUrl） */
        public int type;
        public String title;
        public String description;
        public String categoryId;
        public String categoryName;
        /* 推广项的类别名 */
        public String adTypeName;
        /* 图片，专题最多三张 */
        public String[] imageUrls;
        /* 推广项的下载地址 */
        public String link;
        public String downloadUrl;
        /* 发布日期、更新时间，毫秒 */
        public long date;
        public long time;

        public HomeFeedItem() {
        }
    }
}
