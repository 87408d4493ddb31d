/*
 * Reloads the favorites list whenever a label dialog reports that it was dismissed.
 */
package com.kk.dict.activity;

import com.kk.dict.view.LabelDialog;

class FavoriteRefreshListener implements LabelDialog.DismissCallback {
    final FavoriteActivity activity;

    FavoriteRefreshListener(FavoriteActivity favoriteActivity) {
        activity = favoriteActivity;
    }

    @Override
    public void onDismiss() {
        activity.loadFavorites();
    }
}
