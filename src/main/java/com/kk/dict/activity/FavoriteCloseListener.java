/*
 * Click handler that only dismisses the confirm dialog; the favorites screen reference it stores
 * is not read by the click.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.view.ConfirmDialog;

class FavoriteCloseListener implements View.OnClickListener {
    final FavoriteActivity activity;
    final ConfirmDialog dialog;

    FavoriteCloseListener(FavoriteActivity favoriteActivity, ConfirmDialog confirmDialog) {
        activity = favoriteActivity;
        dialog = confirmDialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
