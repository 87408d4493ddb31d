/*
 * Applies sync results to the new-word screen. A finished fetch for the word source replaces the
 * activity's word list and rebuilds the display. A finished removal drops either the single
 * pending word or the whole selection, then rebuilds the list and the delete buttons.
 */
package com.kk.dict.activity;

import com.kk.sync.SyncListenerBase;
import com.kk.sync.Item;

import java.util.ArrayList;
import java.util.HashMap;

class MyNewWordSyncListener extends SyncListenerBase {
    final MyNewWordActivity activity;

    MyNewWordSyncListener(MyNewWordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSyncGetItemsDone(int key, int result, HashMap<String, ArrayList<Item>> itemLists) {
        // Fetches for other keys are ignored, and a non-zero result changes nothing.
        if (key != MyNewWordActivity.SOURCE_KEY) {
            return;
        }
        if (result == 0){
            ArrayList<Item> onlineItems = itemLists.get(activity.wordSource.getTableName());
            if (onlineItems != null) {
                // The old list is emptied, then allItems points at the fetched list itself.
                activity.allItems.clear();
                activity.allItems = onlineItems;
                activity.buildDisplayList(activity.allItems);
                activity.wordAdapter.notifyDataSetChanged();
                // The rare-word hint shows only on the first successful fetch, because initialized
                // is cleared right after it.
                if (activity.initialized) {
                    activity.showRareWordHint(activity.allItems);
                }
                activity.initialized = false;
            }
            // Clearing the map removes its entries but keeps the list now held by allItems.
            itemLists.clear();
        }
    }

    @Override
    public void onSyncRemoveItemDone(int key, int result) {
        if(key == MyNewWordActivity.ITEM_MARK_KEY) {
            if(result == 0) {
                activity.selectedItems.remove(activity.pendingItem);
                activity.allItems.remove(activity.pendingItem);
                activity.buildDisplayList(activity.allItems);
                activity.wordAdapter.notifyDataSetChanged();
                activity.updateDeleteButtons();
            } else {
                // A failed single removal keeps the word and forgets it as pending.
                activity.pendingItem = null;
            }
        } else if(key == MyNewWordActivity.SELECTION_KEY) {
            if(result == 0) {
                // On success the removed words leave both lists; on failure the selection stays as
                // it was.
                activity.allItems.removeAll(activity.selectedItems);
                activity.selectedItems.clear();
                activity.buildDisplayList(activity.allItems);
                activity.wordAdapter.notifyDataSetChanged();
                activity.updateDeleteButtons();
            }
        }
    }
}
