/*
 * Click handler that only dismisses the confirm dialog; the favorite row holder it keeps is not
 * used by the click.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.view.ConfirmDialog;

class FavoriteSyncDismissListener implements View.OnClickListener {
    final FavoriteActivity.FavoriteAdapter.FavoriteItemHolder holder;
    final ConfirmDialog dialog;

    FavoriteSyncDismissListener(FavoriteActivity.FavoriteAdapter.FavoriteItemHolder itemHolder, ConfirmDialog confirmDialog) {
        holder = itemHolder;
        dialog = confirmDialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
