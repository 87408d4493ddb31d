/*
 * Click handler for the download screen's storage path row that offers a picker of storage volumes
 * when there is more than one to choose from.
 */
package com.kk.dict.activity;

import android.os.Build;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.dict.R;
import com.kk.dict.utils.StorageUtils;
import com.kk.dict.view.SdcardPickerDialog;

import java.util.List;

class SdcardPathClickListener implements View.OnClickListener {
    final DownloadActivity.DownloadAdapter adapter;
    final TextView pathView;

    SdcardPathClickListener(DownloadActivity.DownloadAdapter downloadAdapter, TextView textView) {
        adapter = downloadAdapter;
        pathView = textView;
    }

    @Override
    public void onClick(View view) {
        // Releases before Ice Cream Sandwich (API 14) get a too-old toast and no picker.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Toast.makeText(adapter.activity, R.string.sdcard_system_too_old, Toast.LENGTH_SHORT).show();
            return;
        }
        List<StorageUtils.StorageVolume> storageVolumes = StorageUtils.listVolumes(adapter.activity);
        // One volume or none leaves nothing to switch to, so only a prompt is shown.
        if (storageVolumes.size() <= 1) {
            Toast.makeText(adapter.activity, R.string.sdcard_only_one_prompt, Toast.LENGTH_SHORT).show();
        } else {
            SdcardPickerDialog pickerDialog = new SdcardPickerDialog(adapter.activity, storageVolumes);
            // The picker reports a choice to a new PathChangeListener bound to the path text view,
            // made through the adapter because it is an inner class.
            pickerDialog.setOnPickListener(adapter.new PathChangeListener(pathView));
            pickerDialog.show();
        }
    }
}
