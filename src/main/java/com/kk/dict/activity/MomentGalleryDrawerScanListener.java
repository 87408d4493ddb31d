/*
 * Completion callback for a media scan started by the drawer's image-saving task; it only logs the
 * scanned path under the tag "MomentDrawer" and never touches the task.
 */
package com.kk.dict.activity;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

class MomentGalleryDrawerScanListener implements MediaScannerConnection.OnScanCompletedListener {
    final MomentGalleryDrawerActivity.SaveImageTask holder;

    MomentGalleryDrawerScanListener(MomentGalleryDrawerActivity.SaveImageTask holder) {
        this.holder = holder;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        Log.d("MomentDrawer", "Scanned completed with path : " + path);
    }
}
