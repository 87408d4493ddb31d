/*
 * Applies async collection results to the word list screen by toggling which of the collect and
 * cancel-collect buttons is visible. Each callback acts only when its token equals the matching
 * request id stored on the activity (dataListenerId, collectRequestId or cancelRequestId), so
 * replies to other requests are ignored. A matching reply always clears busy.
 */
package com.kk.dict.activity;

import android.view.View;
import android.widget.Toast;

import com.kk.sync.SyncListenerBase;
import com.kk.dict.R;

class WordListCollectionCallback extends SyncListenerBase {

    WordListCollectionCallback(final WordListActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onCollectionQueried(int token, int resultCode, int state) {
        if (token == activity.dataListenerId) {
            activity.busy = false;
            // A failed query, meaning a non-zero resultCode, leaves both buttons as they were.
            if (resultCode == 0) {
                // state 0 means the word is not in the collection
                if (state == 0) {
                    activity.cancelCollectButton.setVisibility(View.GONE);
                    activity.collectButton.setVisibility(View.VISIBLE);
                } else {
                    // Any non-zero state, for example 1, counts as already collected.
                    activity.cancelCollectButton.setVisibility(View.VISIBLE);
                    activity.collectButton.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onCollectionAdded(int token, int resultCode) {
        if (token == activity.collectRequestId) {
            activity.busy = false;
            // On success the cancel button is shown and a toast confirms; on failure the collect
            // button is shown again.
            if (resultCode == 0) {
                activity.cancelCollectButton.setVisibility(View.VISIBLE);
                activity.collectButton.setVisibility(View.GONE);
                Toast.makeText(activity, R.string.add_collection_recommend_toast_text, Toast.LENGTH_SHORT).show();
            } else {
                activity.cancelCollectButton.setVisibility(View.GONE);
                activity.collectButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onCollectionCanceled(int token, int resultCode) {
        if (token == activity.cancelRequestId) {
            activity.busy = false;
            // Mirrors the add case: success shows the collect button with a toast, and failure
            // keeps the cancel button visible.
            if (resultCode == 0) {
                activity.cancelCollectButton.setVisibility(View.GONE);
                activity.collectButton.setVisibility(View.VISIBLE);
                Toast.makeText(activity, R.string.cancel_collection_recommend_toast_text, Toast.LENGTH_SHORT).show();
            } else {
                activity.cancelCollectButton.setVisibility(View.VISIBLE);
                activity.collectButton.setVisibility(View.GONE);
            }
        }
    }

    final WordListActivity activity;

}
