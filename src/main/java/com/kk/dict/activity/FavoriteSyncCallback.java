/*
 * Copies sync-layer results into the favorites screen: the item list, four counts, and the end of
 * delete and sync requests. Each callback matches the request id against the activity's ids, and
 * most act only on status 0.
 */
package com.kk.dict.activity;

import android.view.View;
import android.widget.Toast;

import com.kk.sync.SyncListenerBase;
import com.kk.sync.Item;
import com.kk.dict.R;
import com.kk.dict.user.sync.SyncUtils;

import java.util.ArrayList;
import java.util.Collections;

class FavoriteSyncCallback extends SyncListenerBase {
    final FavoriteActivity activity;

    FavoriteSyncCallback(FavoriteActivity favoriteActivity) {
        activity = favoriteActivity;
    }

    @Override
    public void onListLoaded(int i, int i2, ArrayList<Item> arrayList) {
        ArrayList<Item> collectedNewsList;
        if (i == FavoriteActivity.REQUEST_LIST && i2 == 0) {
            activity.items.clear();
            activity.items = arrayList;
            // Sorting first keeps comparator order inside both groups built below; sorted [a,
            // collected_news, b] becomes [collected_news, a, b].
            Collections.sort(activity.items, activity.comparator);
            collectedNewsList = new ArrayList<>();
            // collected news entries are listed first
            for (Item item : activity.items) {
                if (item.getId().equals("collected_news")) {
                    collectedNewsList.add(item);
                }
            }
            for (Item item : activity.items) {
                if (!item.getId().equals("collected_news")) {
                    collectedNewsList.add(item);
                }
            }
            // The reordered copy is what the adapter shows, so notifyDataSetChanged has to follow
            // this assignment.
            activity.items = collectedNewsList;
            activity.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFavoriteCount(int i, int i2, int i3) {
        if (i == FavoriteActivity.REQUEST_FAVORITE_COUNT && i2 == 0) {
            activity.favoriteCount = i3;
            activity.updateCountViews();
        }
    }

    @Override
    public void onHistoryCount(int i, int i2, int i3) {
        if (i == FavoriteActivity.REQUEST_HISTORY_COUNT && i2 == 0) {
            activity.historyCount = i3;
            activity.updateCountViews();
        }
    }

    @Override
    public void onItemCount(int i, int i2, int i3) {
        // Word-list and news counts share this callback, so the request id decides which field the
        // value goes to.
        if (i == FavoriteActivity.REQUEST_MYWORD_COUNT) {
            if (i2 == 0) {
                activity.myWordlistCount = i3;
                activity.updateCountViews();
            }
        } else if (i == FavoriteActivity.REQUEST_NEWS_COUNT && i2 == 0) {
            activity.newsCount = i3;
            activity.updateCountViews();
        }
    }

    @Override
    public void onDeleted(int i, int i2) {
        // After a successful delete both the list and the counts are reloaded, since either may
        // have changed.
        if (i == FavoriteActivity.REQUEST_DELETE && i2 == 0) {
            activity.loadFavorites();
            activity.loadCounts();
        }
    }

    @Override
    public void onSynced(int i, int i2) {
        // For this activity's own sync request, the progress bar is hidden and the sync label
        // shown whatever the outcome.
        if (i == activity.syncRequestId) {
            activity.progressBar.setVisibility(View.GONE);
            activity.syncText.setVisibility(View.VISIBLE);
            if (i2 == 0) {
                activity.loadFavorites();
                activity.loadCounts();
                Toast.makeText(activity, R.string.favorites_synchronization_success, Toast.LENGTH_SHORT).show();
            } else if (SyncUtils.isLoginError(i2)) {
                Toast.makeText(activity, R.string.sync_data_format_not_support, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, "sync error code: " + i2, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onChanged(int i) {
        activity.loadFavorites();
        activity.loadCounts();
    }
}
