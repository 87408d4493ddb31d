/*
 * Handles a tap on a material list entry. Ordinary entries open MaterialCatalogActivity with their
 * id as material_id. The entry with id -1 opens KkYuwen if it is installed, or else shows the
 * activity's download panel.
 */
package com.kk.dict.activity;

import android.content.Intent;
import android.view.View;

import com.kk.dict.request.material.entry.EntryItem;
import com.kk.dict.utils.GlobalUtils;

class MaterialAllItemClickListener implements View.OnClickListener {
    final MaterialAllActivity.MaterialListAdapter adapter;
    final EntryItem item;

    MaterialAllItemClickListener(MaterialAllActivity.MaterialListAdapter adapter, EntryItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        // Only id -1 takes this branch; every other id, including 0, opens a catalog.
        if(this.item.id == -1) {
            if(GlobalUtils.isKkYuwenInstalled(this.adapter.activity)) {
                GlobalUtils.openKkYuwen(this.adapter.activity);
            }
            else {
                this.adapter.activity.downloadPanel.setVisibility(View.VISIBLE);
            }
        }
        else {
            Intent intent = new Intent(this.adapter.activity, MaterialCatalogActivity.class);
            intent.putExtra("material_id", this.item.id);
            this.adapter.activity.startActivity(intent);
        }
    }
}
