/*
 * Takes every message, whatever its what value, treats obj as a CatalogItem, and has the adapter
 * refresh that item's visible row.
 */
package com.kk.dict.activity;

import android.os.Handler;
import android.os.Message;

class MaterialCatalogHandler extends Handler {
    final MaterialCatalogActivity.MaterialListAdapter adapter;

    MaterialCatalogHandler(MaterialCatalogActivity.MaterialListAdapter adapter) {
        // Bound to the Looper of the thread that creates it.
        super();
        this.adapter = adapter;
    }

    @Override
    public void handleMessage(Message message) {
        MaterialCatalogActivity.CatalogItem item = (MaterialCatalogActivity.CatalogItem)message.obj;
        this.adapter.refreshVisibleItem(item);
    }
}
