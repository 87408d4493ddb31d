/*
 * Keeps the article screen's collected state in step with sync results. A fetch of collected news
 * checks whether this article is among them, an add marks it collected, and a removal marks it not
 * collected. Each updates the collect button, and a successful add or removal also shows a toast.
 */
package com.kk.dict.activity;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.kk.dict.R;
import com.kk.dict.user.sync.ArticleEntry;
import com.kk.sync.SyncListenerBase;
import com.kk.sync.Item;

import java.util.ArrayList;
import java.util.HashMap;

class NewsDetailSyncListener extends SyncListenerBase {
    final NewsDetailActivity activity;

    NewsDetailSyncListener(NewsDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSyncGetItemsDone(int key, int result, HashMap<String, ArrayList<Item>> itemLists) {
        // Without an article id, nothing changes, not even the button.
        if (TextUtils.isEmpty(activity.articleId)) {
            return;
        }
        // A fetch with another key or a failed result still falls through and marks the article as
        // not collected.
        boolean found = false;
        if (key == activity.loadRequestId && result == 0) {
            ArrayList<Item> news = itemLists.get("collected_news");
            if (news != null) {
                for (Item n : news) {
                    if (n instanceof ArticleEntry) {
                        ArticleEntry ae = (ArticleEntry) n;
                        // articleId must parse as an integer, because Integer.valueOf throws
                        // NumberFormatException otherwise.
                        if (Integer.valueOf(activity.articleId) == ae.articleId) {
                            found = true;
                            break;
                        }
                    }
                }
            }
        }
        activity.isCollected = found;
        activity.updateCollectButton(found);
    }

    @Override
    public void onSyncAddItemDone(int key, int result) {
        if (key == activity.collectRequestId && result == 0) {
            activity.isCollected = true;
            Log.d("NEWSSYNC","onKKSyncAddItemDone: ");
            activity.updateCollectButton(true);
            Toast.makeText(activity.context, R.string.news_detail_news_collected, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSyncRemoveItemDone(int key, int result) {
        // The flag is cleared for any result of this request, but the button and the toast change
        // only on success.
        if (key == activity.uncollectRequestId) {
            activity.isCollected = false;
            if (result == 0) {
                activity.updateCollectButton(false);
                Toast.makeText(activity.context, R.string.news_detail_news_removed, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
