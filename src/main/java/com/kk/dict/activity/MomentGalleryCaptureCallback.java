/*
 * Takes a character query result, captures one visible gallery card as a bitmap, stamps it through
 * drawShareBitmap with the app mark string, and starts a ShareImageTask with that bitmap and the
 * first record's row id. A null result does nothing.
 */
package com.kk.dict.activity;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;

import com.kk.dict.R;
import com.kk.dict.request.TaskExecutor;
import com.kk.dict.chardb.CharQuery;

import java.util.ArrayList;

class MomentGalleryCaptureCallback implements TaskExecutor.ResultCallback {
    final MomentGalleryActivity activity;

    MomentGalleryCaptureCallback(MomentGalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int taskId, Object result) {
        if (result != null) {
            // ct is the smaller of the container's visible limit and the adapter count; for
            // example, a limit of 3 with 2 items gives 2, so child index 1 is captured.
            int ct = activity.cardContainer.getMaxVisible() > activity.adapter.getCount() ? activity.adapter.getCount() : activity.cardContainer.getMaxVisible();
            View containerView = activity.cardContainer.getChildAt(ct - 1);
            // The drawing cache is turned on only around the bitmap capture and then switched off
            // again.
            containerView.setDrawingCacheEnabled(true);
            Bitmap b = Bitmap.createBitmap(containerView.getDrawingCache());
            containerView.setDrawingCacheEnabled(false);
            // The result must be a non-empty list of CharRecord, because get(0) throws on an empty
            // list.
            @SuppressWarnings("unchecked") CharQuery.CharRecord record = ((ArrayList<CharQuery.CharRecord>) result).get(0);
            Bitmap newBmp = activity.drawShareBitmap(b, null, activity.getResources().getString(R.string.app_mark_name));
            MomentGalleryActivity.ShareImageTask task = activity.new ShareImageTask(newBmp, record.rowId);
            // executeOnExecutor is used from API 11 upward so the task runs on the thread pool;
            // older versions fall back to execute().
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                task.execute();
            }
        }
    }
}
