/*
 * A synced item for one article, stored in the news folder with the article id as its string key
 * and stamped with its creation time.
 */
package com.kk.dict.user.sync;

import com.kk.sync.DataManager;
import com.kk.sync.Item;

public class ArticleEntry extends Item {

    public int articleId;
    public int categoryId;
    public String categoryName;
    /* 文章的缩略图 */
    public String thumbUrl;

    public ArticleEntry(int articleId) {
        super(Item.TYPE_ARTICLE, String.valueOf(articleId), DataManager.FOLDER_NEWS);
        this.articleId = articleId;
        time = System.currentTimeMillis();
    }

    // 供 DataManager 用 Gson 读出
    private ArticleEntry() {
        super();
    }
}
