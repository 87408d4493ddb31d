/*
 * Skin preview callback. Positive opens ChooseStyleActivity flagged from_preview and finishes
 * HomeActivity; negative keeps the previewed skin by saving skinConfig.id as the main skin. Both
 * first restore the skin setting view.
 */
package com.kk.dict.activity;

import android.content.Intent;

import com.kk.dict.provider.SettingsStore;
import com.kk.dict.view.SkinPreviewDialog;

class HomePreviewCallback implements SkinPreviewDialog.Callback {
    final HomeActivity activity;

    HomePreviewCallback(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPositive() {
        this.activity.dictView.setSkinSettingVisible(true);
        Intent intent = new Intent(this.activity, ChooseStyleActivity.class);
        intent.putExtra("from_preview", true);
        this.activity.startActivity(intent);
        this.activity.finish();
    }

    @Override
    public void onNegative() {
        this.activity.dictView.setSkinSettingVisible(true);
        SettingsStore.setMainSkin(this.activity, this.activity.skinConfig.id);
    }
}
