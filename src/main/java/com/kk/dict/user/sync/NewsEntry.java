/*
 * The root-level folder entry for news, keyed by FOLDER_NEWS, which ArticleEntry items name as
 * their parent; its display name comes from a string resource.
 */
package com.kk.dict.user.sync;

import android.content.Context;

import com.kk.dict.R;
import com.kk.sync.DataManager;
import com.kk.sync.Item;

public class NewsEntry extends Item {

    public NewsEntry(Context context) {
        super(Item.TYPE_NEWS, DataManager.FOLDER_NEWS, Item.ROOT);
        name = context.getString(R.string.user_folder_news);
        time = System.currentTimeMillis();
    }

    // 供 DataManager 用 Gson 读出
    private NewsEntry() {
        super();
    }
}
