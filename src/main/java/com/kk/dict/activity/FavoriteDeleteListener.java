/*
 * Handles the confirm click of a delete dialog: it looks up the favorite at the stored adapter
 * position, deletes it from the favorites table through DataManager, then closes the dialog.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.view.ConfirmDialog;
import com.kk.sync.DataManager;
import com.kk.dict.user.sync.FavoriteItem;

class FavoriteDeleteListener implements View.OnClickListener {
    final FavoriteActivity.FavoriteAdapter.ViewHolder viewHolder;
    final int position;
    final ConfirmDialog dialog;

    FavoriteDeleteListener(FavoriteActivity.FavoriteAdapter.ViewHolder viewHolder, int position, ConfirmDialog dialog) {
        this.viewHolder = viewHolder;
        this.position = position;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        FavoriteItem item = this.viewHolder.adapter.getFavorite(this.position);
        // A null item skips the delete; the dialog is dismissed either way.
        if(item != null) {
            DataManager.getInstance(this.viewHolder.adapter.activity).delete(FavoriteActivity.FAVORITE_TABLE, item);
        }

        this.dialog.dismiss();
    }
}
