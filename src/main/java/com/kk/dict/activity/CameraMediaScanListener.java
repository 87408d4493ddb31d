/*
 * Receives the media scanner's completion callback for a saved camera image and only logs the
 * scanned path; the stored save task is not used.
 */
package com.kk.dict.activity;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

class CameraMediaScanListener implements MediaScannerConnection.OnScanCompletedListener {

    CameraMediaScanListener(final CameraActivity.SaveBitmapTask task) {
        this.task = task;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        Log.d("CameraActivity", "Scanned completed with path : " + path);
    }

    final CameraActivity.SaveBitmapTask task;

}
