/*
 * Swipe listener for the favorites list whose start and end callbacks both do nothing with the
 * swiped position.
 */
package com.kk.dict.activity;

import com.kk.dict.view.SwipeMenuListView;

class FavoriteSwipeListener implements SwipeMenuListView.SwipeListener {
    final FavoriteActivity activity;

    FavoriteSwipeListener(FavoriteActivity favoriteActivity) {
        activity = favoriteActivity;
    }

    @Override
    public void onSwipeStart(int i) {
    }

    @Override
    public void onSwipeEnd(int i) {
    }
}
