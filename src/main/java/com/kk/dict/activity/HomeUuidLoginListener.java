/*
 * Closes the dialog first. With a network, it starts ProtraitExtAgent.queryProtraitExtPair with
 * the stored token and shows the upload dialog; without one, it only toasts.
 */
package com.kk.dict.activity;

import android.view.View;
import android.widget.Toast;

import com.kk.dict.R;
import com.kk.dict.user.ProtraitExtAgent;
import com.kk.dict.utils.NetworkUtils;
import com.kk.dict.view.ConfirmDialog;

import java.util.UUID;

class HomeUuidLoginListener implements View.OnClickListener {
    final HomeActivity activity;
    final ConfirmDialog dialog;
    final String token;

    HomeUuidLoginListener(HomeActivity activity, ConfirmDialog dialog, String token) {
        this.activity = activity;
        this.dialog = dialog;
        this.token = token;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
        if(!NetworkUtils.isNetworkAvailable(this.activity)) {
            Toast.makeText(this.activity, R.string.network_disabled, Toast.LENGTH_SHORT).show();
        }
        else {
            // Each click makes a new random UUID, so repeated taps send distinct request ids;
            // 10010 and the activity are passed along with it.
            String requestId = UUID.randomUUID().toString();
            ProtraitExtAgent.getInstance(this.activity).queryProtraitExtPair(10010, requestId, this.token, this.activity);
            this.activity.showUploadDialog();
        }
    }
}
