package com.kk.dict.user.sync;

import android.content.Context;

import com.kk.dict.R;
import com.kk.sync.DataManager;
import com.kk.sync.Item;

/**
 * 收藏里的“我的资讯”项：收藏的文章（ArticleEntry）都放在它的 folder（collected_news）里，
 * getCount() 是收藏的文章数。收藏第一篇文章时由收藏文章的一方加入（DataManager.addItem）。
 */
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
