/*
 * Receives sync results for the collected-news screen and updates its views. A successful query
 * with queryRequestId replaces newsList with the entry stored under the current user key, then
 * either binds the adapter and hides the loading view or, when that entry is null, shows the empty
 * view. A successful action with removeRequestId refreshes the list and shows a removal toast.
 * Results with other ids or a non-zero code change nothing.
 */
package com.kk.dict.activity;

import android.view.View;
import android.widget.Toast;

import com.kk.sync.SyncListenerBase;
import com.kk.dict.R;

import java.util.ArrayList;
import java.util.HashMap;

class CollectedNewsRequestListener extends SyncListenerBase {
    final CollectedNewsActivity activity;

    CollectedNewsRequestListener(CollectedNewsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onQueryResult(int requestId, int resultCode, HashMap<String, ArrayList<com.kk.sync.Item>> dataMap) {
        if (requestId == CollectedNewsActivity.queryRequestId && resultCode == 0) {
            activity.newsList = dataMap.get(activity.userManager.getUserKey());
            if (activity.newsList != null) {
                activity.listView.setAdapter(activity.adapter);
                activity.adapter.notifyDataSetChanged();
                activity.loadingView.setVisibility(View.GONE);
            } else {
                activity.emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onActionResult(int requestId, int resultCode) {
        if (requestId == activity.removeRequestId && resultCode == 0) {
            activity.refreshList();
            Toast.makeText(activity.context, R.string.news_detail_news_removed, Toast.LENGTH_SHORT).show();
        }
    }
}
