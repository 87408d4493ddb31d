/*
 * Completion callback for a media scan started by the gallery's image-saving task; it only logs
 * the scanned path under "MomentGalleryAct".
 */
package com.kk.dict.activity;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

class MomentGalleryScanListener implements MediaScannerConnection.OnScanCompletedListener {
    final MomentGalleryActivity.SaveImageTask holder;

    MomentGalleryScanListener(MomentGalleryActivity.SaveImageTask holder) {
        this.holder = holder;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        Log.d("MomentGalleryAct", "Scanned completed with path : " + path);
    }
}
