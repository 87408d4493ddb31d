/*
 * Sets the given text on a view holder's step label when run, so a label update can be handed off
 * as a task.
 */
package com.kk.dict.activity;

class SetTextRunnable implements Runnable {
    final DownloadActivity activity;
    final DownloadActivity.ViewHolder holder;
    final String text;

    SetTextRunnable(DownloadActivity downloadActivity, DownloadActivity.ViewHolder viewHolder, String str) {
        activity = downloadActivity;
        holder = viewHolder;
        text = str;
    }

    @Override
    public void run() {
        holder.stepText.setText(text);
    }
}
