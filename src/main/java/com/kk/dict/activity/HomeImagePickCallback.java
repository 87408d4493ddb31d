/*
 * Handles the skin edit dialog: pick opens the system image picker and delete removes the current
 * skin's style. Both first show the skin setting view again.
 */
package com.kk.dict.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.Toast;

import com.kk.dict.R;
import com.kk.dict.provider.StyleProvider;
import com.kk.dict.stats.Analytics;
import com.kk.dict.view.SkinEditDialog;

class HomeImagePickCallback implements SkinEditDialog.Callback {
    final HomeActivity activity;

    HomeImagePickCallback(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPick(String name) {
        this.activity.dictView.setSkinSettingVisible(true);
        // skinName is stored before the picker starts, so it is in place when request code 10000
        // returns.
        this.activity.skinName = name;
        try {
            Intent intent = new Intent("android.intent.action.PICK");
            intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            this.activity.startActivityForResult(intent, 10000);
        }
        catch(ActivityNotFoundException e) {
            Toast.makeText(this.activity, R.string.no_component_prompt, Toast.LENGTH_SHORT).show();
            StackTraceElement element = new Throwable().getStackTrace()[0];
            Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(), e.toString(), "error_report_activity", "error_report_activity_key");
        }

    }

    @Override
    public void onDelete() {
        this.activity.dictView.setSkinSettingVisible(true);
        // Needs a non-null skinConfig.
        StyleProvider.deleteStyle(this.activity, this.activity.skinConfig.id);
    }
}
