/*
 * A root-level folder item whose id serves as both its folder key and its table name; the history
 * and word-list checks compare that id with the DataManager folder constants.
 */
package com.kk.dict.user.sync;

import com.kk.sync.DataManager;
import com.kk.sync.Item;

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
