/*
 * Handler that takes a download item from message.obj and redraws that item's row if the row is
 * currently on screen.
 */
package com.kk.dict.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class DownloadHandler extends Handler {
    final DownloadActivity activity;

    DownloadHandler(DownloadActivity downloadActivity) {
        activity = downloadActivity;
    }

    @Override
    public void handleMessage(Message message) {
        DownloadActivity.DownloadItem downloadItem = (DownloadActivity.DownloadItem) message.obj;
        refreshItemView(downloadItem);
    }

    private void refreshItemView(DownloadActivity.DownloadItem downloadItem) {
        // A message without an item is ignored.
        if (downloadItem == null) {
            return;
        }
        int itemIndex = downloadItem.order;
        int firstVisible = activity.listView.getFirstVisiblePosition();
        int lastVisible = activity.listView.getLastVisiblePosition();
        // Only visible rows are list children, so order minus the first visible position is the
        // child index; order 5 with rows 3 to 8 visible gives child 2.
        int offset = itemIndex - firstVisible;
        if (itemIndex >= firstVisible && itemIndex <= lastVisible) {
            View itemView = activity.listView.getChildAt(offset);
            activity.refreshItemView(itemView, downloadItem);
        }
    }
}
