/*
 * Answers the skin preview. Positive reloads the saved main skin and reapplies it. Negative saves
 * the edited skin under name and skinName, makes it the main skin, and opens the save dialog.
 */
package com.kk.dict.activity;

import com.kk.dict.provider.SettingsStore;
import com.kk.dict.provider.StyleProvider;
import com.kk.dict.view.SkinPreviewDialog;

class HomeStyleCallback implements SkinPreviewDialog.Callback {
    final HomeActivity activity;
    final String name;

    HomeStyleCallback(HomeActivity activity, String name) {
        this.activity = activity;
        this.name = name;
    }

    @Override
    public void onPositive() {
        int skinId = SettingsStore.getMainSkin(this.activity);
        // skinConfig is reloaded from the stored main skin id before applySkin runs.
        this.activity.skinConfig = StyleProvider.getStyle(this.activity, skinId);
        this.activity.dictView.setSkinSettingVisible(true);
        this.activity.applySkin();
    }

    @Override
    public void onNegative() {
        // The style record is updated before its id is saved as the main skin.
        StyleProvider.updateStyle(this.activity, this.activity.skinConfig.id, this.name, this.activity.skinName);
        SettingsStore.setMainSkin(this.activity, this.activity.skinConfig.id);
        this.activity.dictView.setSkinSettingVisible(true);
        this.activity.showSaveSkinDialog(this.name);
    }
}
