/*
 * Confirm handler for removing a collected news item: it looks up the entry one below the given
 * position and asks the activity to remove it.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.user.sync.ArticleEntry;

class CollectedNewsRemoveListener implements View.OnClickListener {
    final CollectedNewsActivity activity;
    final int position;
    final com.kk.dict.view.ConfirmDialog dialog;

    CollectedNewsRemoveListener(CollectedNewsActivity activity, int position, com.kk.dict.view.ConfirmDialog confirmDialog) {
        this.activity = activity;
        this.position = position;
        this.dialog = confirmDialog;
    }

    @Override
    public void onClick(View v) {
        // The list index is position minus one, e.g. position 1 reads element 0; the element is
        // cast to ArticleEntry.
        ArticleEntry newsItem = (ArticleEntry) activity.newsList.get(position - 1);
        if (newsItem != null) {
            activity.removeCollectedNews(newsItem);
        }
        // Dismissal happens whether or not an entry was found.
        dialog.dismiss();
    }
}
