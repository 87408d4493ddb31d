/*
 * Working replacement for the app maker's sync library com.kk.sync, which no registry serves
 * (the decompiled code names it com.kk.sync.data.DataListener, com.kk.common.data.DataListener,
 * com.kk.data.store.DataListener and com.kk.datasync.core.DataListener).
 * The listener DataManager answers its requests through, on the main thread: the first int is
 * the token the request was made with, the second the result code (0 = ok, DataManager.ERROR_*).
 */
package com.kk.sync;

import java.util.ArrayList;
import java.util.HashMap;

public interface DataListener {

    /** The stored data changed (after any successful write); token of the write. */
    void onChanged(int token);

    /** addItem of a folder. */
    void onFolderAdded(int token, int result);

    /** addItem of a word. */
    void onWordAdded(int token, int result);

    /** addItem of any other item (article, book, news entry). */
    void onSyncAddItemDone(int token, int result);

    /** updateItem / updateItems / removeItem. */
    void onSyncRemoveItemDone(int token, int result);

    /** remove. */
    void onActionResult(int token, int result);

    /** delete of a top-level entry with its content. */
    void onDeleted(int token, int result);

    /** requestList: the top-level entries. */
    void onListLoaded(int token, int result, ArrayList<Item> items);

    /** queryItems: the items of one type. */
    void onItemsLoaded(int token, int result, ArrayList<Item> items);

    /** requestItems: the content of an entry, keyed by the entry's id. */
    void onSyncGetItemsDone(int token, int result, HashMap<String, ArrayList<Item>> items);

    /** query: the content of a folder, keyed by the user key. */
    void onQueryResult(int token, int result, HashMap<String, ArrayList<Item>> items);

    void onFavoriteCount(int token, int result, int count);

    void onHistoryCount(int token, int result, int count);

    void onItemCount(int token, int result, int count);

    /** queryCollection / queryFavorite: state 0 = not collected. */
    void onCollectionQueried(int token, int result, int state);

    void onCollectionAdded(int token, int result);

    /** removeCollection / removeFavorite. */
    void onCollectionCanceled(int token, int result);

    void onSynced(int token, int result);
}
