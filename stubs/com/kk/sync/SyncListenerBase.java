/*
 * Working replacement for the app maker's sync library com.kk.sync, which no registry serves
 * (the decompiled code names it com.kk.sync.data.SyncListenerBase, com.kk.sync.core.SyncListenerBase,
 * com.kk.sync.listener.SyncListenerBase, com.kk.common.sync.SyncListenerBase and
 * com.kk.cloud.client.SyncListenerBase).
 * A listener base: every callback does nothing, so a listener overrides only the answers it waits for.
 */
package com.kk.sync;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class SyncListenerBase implements DataListener {

    public SyncListenerBase() {
    }

    @Override
    public void onChanged(int token) {
    }

    @Override
    public void onFolderAdded(int token, int result) {
    }

    @Override
    public void onWordAdded(int token, int result) {
    }

    @Override
    public void onSyncAddItemDone(int token, int result) {
    }

    @Override
    public void onSyncRemoveItemDone(int token, int result) {
    }

    @Override
    public void onActionResult(int token, int result) {
    }

    @Override
    public void onDeleted(int token, int result) {
    }

    @Override
    public void onListLoaded(int token, int result, ArrayList<Item> items) {
    }

    @Override
    public void onItemsLoaded(int token, int result, ArrayList<Item> items) {
    }

    @Override
    public void onSyncGetItemsDone(int token, int result, HashMap<String, ArrayList<Item>> items) {
    }

    @Override
    public void onQueryResult(int token, int result, HashMap<String, ArrayList<Item>> items) {
    }

    @Override
    public void onFavoriteCount(int token, int result, int count) {
    }

    @Override
    public void onHistoryCount(int token, int result, int count) {
    }

    @Override
    public void onItemCount(int token, int result, int count) {
    }

    @Override
    public void onCollectionQueried(int token, int result, int state) {
    }

    @Override
    public void onCollectionAdded(int token, int result) {
    }

    @Override
    public void onCollectionCanceled(int token, int result) {
    }

    @Override
    public void onSynced(int token, int result) {
    }
}
