/*
 * Handles the auto-download switch: it saves the new value to settings, resets the adapter's daily
 * time when auto-download is turned on, and logs an analytics event on every change.
 */
package com.kk.dict.activity;

import android.widget.CompoundButton;

import com.kk.dict.provider.SettingsStore;
import com.kk.dict.stats.Analytics;

class WifiAutoCheckListener implements CompoundButton.OnCheckedChangeListener {
    final DownloadActivity.DownloadAdapter adapter;

    WifiAutoCheckListener(DownloadActivity.DownloadAdapter downloadAdapter) {
        adapter = downloadAdapter;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        compoundButton.setChecked(z);
        SettingsStore.setAutoDownload(adapter.activity, z);
        if (z) {
            adapter.clearDailyTime();
        }
        Analytics.onEvent(adapter.activity, "download_page_wifi_auto");
    }
}
