/*
 * Click handler that only closes the given confirm dialog; the camera activity it also holds is
 * never read in onClick.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.view.ConfirmDialog;

class CameraDismissClickListener implements View.OnClickListener {

    CameraDismissClickListener(final CameraActivity activity, final ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.close();
    }

    final CameraActivity activity;
    final ConfirmDialog dialog;

}
