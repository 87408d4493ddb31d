/*
 * Skin download dialog callback. Retry re-requests the current skin package when the network is
 * up; cancel sends the user to ChooseStyleActivity and finishes HomeActivity.
 */
package com.kk.dict.activity;

import android.content.Intent;
import android.widget.Toast;

import com.kk.dict.R;
import com.kk.dict.provider.StyleProvider;
import com.kk.dict.user.SkinDownloadAgent;
import com.kk.dict.utils.NetworkUtils;
import com.kk.dict.view.SkinDownloadDialog;

class HomeShareImageCallback implements SkinDownloadDialog.SkinDownloadListener {
    final HomeActivity activity;

    HomeShareImageCallback(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRetry() {
        if(!NetworkUtils.isNetworkAvailable(this.activity)) {
            Toast.makeText(this.activity, R.string.network_disabled, Toast.LENGTH_SHORT).show();
        }
        else {
            this.activity.setLoadingShown(false);
            // The style is looked up by skinConfig.id; its data must be a DownloadableStyle or the
            // cast throws.
            StyleProvider.StyleRecord record = StyleProvider.getStyle(this.activity, this.activity.skinConfig.id);
            String styleId = String.valueOf(record.id);
            StyleProvider.DownloadableStyle style = (StyleProvider.DownloadableStyle)record.data;
            // Request code 11000 goes with the download and HomeActivity is passed as the
            // receiver. The id sent is record.id as text, so 42 becomes "42".
            SkinDownloadAgent.getInstance(this.activity).downloadSkin(11000, style.downloadUrl, styleId, this.activity);
        }
    }

    @Override
    public void onCancelled() {
        Intent intent = new Intent(this.activity, ChooseStyleActivity.class);
        intent.putExtra("from_preview", true);
        this.activity.startActivity(intent);
        this.activity.finish();
    }
}
