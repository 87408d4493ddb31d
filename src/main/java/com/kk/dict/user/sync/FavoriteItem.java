package com.kk.dict.user.sync;

import com.kk.sync.DataManager;
import com.kk.sync.Item;

/**
 * 一个收藏夹（标签）：收藏里的顶层项，里面放收藏的字词（WordItem）。
 * id 即收藏夹的 key，也是其中字词所在的 folder；“历史记录”和“生词本”是两个固定的收藏夹。
 */
public class FavoriteItem extends Item {

    /* 收藏夹图标编号（SyncUtils.nextIcon） */
    public int icon;

    public FavoriteItem(String id) {
        super(Item.TYPE_FOLDER, id, Item.ROOT);
    }

    // 供 DataManager 用 Gson 读出
    private FavoriteItem() {
        super();
    }

    public String getFolderKey() {
        return getId();
    }

    public String getTableName() {
        return getId();
    }

    public int getItemCount() {
        return getCount();
    }

    public boolean isHistory() {
        return DataManager.FOLDER_HISTORY.equals(getId());
    }

    public boolean isMyWordlist() {
        return DataManager.FOLDER_MY_WORDLIST.equals(getId());
    }
}
