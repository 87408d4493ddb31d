/*
 * Confirm handler that closes the dialog and runs the adapter's MovePackageTask with the source
 * path, the target path and the path-change listener's text view.
 */
package com.kk.dict.activity;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;

import com.kk.dict.view.ConfirmDialog;

class DownloadStartListener implements View.OnClickListener {
    final DownloadActivity.DownloadAdapter.PathChangeListener listener;
    final ConfirmDialog dialog;
    final String fromPath;
    final String toPath;

    DownloadStartListener(DownloadActivity.DownloadAdapter.PathChangeListener pathChangeListener,
        ConfirmDialog confirmDialog, String str, String str2) {
        listener = pathChangeListener;
        dialog = confirmDialog;
        fromPath = str;
        toPath = str2;
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View view) {
        dialog.dismiss();
        // MovePackageTask is an inner class of the adapter, so it has to be created through the
        // adapter instance.
        DownloadActivity.DownloadAdapter.MovePackageTask movePackageTask =
            listener.adapter.new MovePackageTask(listener.adapter.activity, fromPath, toPath, listener.textView);
        // executeOnExecutor exists from API 11 on, where the thread pool lets the task run
        // alongside other tasks instead of one at a time; older releases fall back to plain
        // execute.
        if (Build.VERSION.SDK_INT > 10) {
            movePackageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            movePackageTask.execute();
        }
    }
}
