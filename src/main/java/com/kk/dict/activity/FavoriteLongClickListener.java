package com.kk.dict.activity;

import android.view.View;
import android.widget.AdapterView;

import com.kk.dict.view.SwipeMenuLayout;

/**
 * Long-press handler for the favorites list that opens a row's swipe menu.
 */
class FavoriteLongClickListener implements AdapterView.OnItemLongClickListener {
    final FavoriteActivity activity;

    FavoriteLongClickListener(FavoriteActivity favoriteActivity) {
        activity = favoriteActivity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long j) {
        if (view instanceof SwipeMenuLayout) {
            SwipeMenuLayout menuLayout = (SwipeMenuLayout) view;
            // True consumes the press only when a closed menu was just opened; an open menu or a
            // non-swipe row returns false, so normal long-press handling continues.
            if (!menuLayout.isMenuOpen()) {
                menuLayout.openMenu();
                return true;
            }
        }
        return false;
    }
}
