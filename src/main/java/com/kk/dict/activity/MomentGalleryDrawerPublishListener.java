/*
 * Confirm handler in the drawer gallery: it logs the "moments_gallery_publish_click" analytics
 * event, dismisses the dialog, then passes the stored card view to shareCard.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.stats.Analytics;
import com.kk.dict.view.ConfirmDialog;

class MomentGalleryDrawerPublishListener implements View.OnClickListener {
    final MomentGalleryDrawerActivity activity;
    final ConfirmDialog dialog;
    /**
     * This is the view that gets shared, which is not the clicked button passed to onClick.
     */
    final View view;

    MomentGalleryDrawerPublishListener(MomentGalleryDrawerActivity activity, ConfirmDialog dialog, View view) {
        this.activity = activity;
        this.dialog = dialog;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        Analytics.onEvent(activity, "moments_gallery_publish_click");
        dialog.dismiss();
        activity.shareCard(view);
    }
}
