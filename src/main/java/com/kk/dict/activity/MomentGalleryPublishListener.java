/*
 * Confirm handler in the moment gallery: it logs the "moments_gallery_publish_click" event,
 * dismisses the dialog, then asks the activity to share its first card.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.stats.Analytics;
import com.kk.dict.view.ConfirmDialog;

class MomentGalleryPublishListener implements View.OnClickListener {
    final MomentGalleryActivity activity;
    final ConfirmDialog dialog;

    MomentGalleryPublishListener(MomentGalleryActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        Analytics.onEvent(activity, "moments_gallery_publish_click");
        dialog.dismiss();
        activity.shareFirstCard();
    }
}
