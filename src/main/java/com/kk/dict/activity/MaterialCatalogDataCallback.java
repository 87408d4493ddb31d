/*
 * Applies the catalog items loaded for MaterialCatalogActivity and sets its download UI from them.
 * A non-empty list sets downloadState 2, with a disabled gray action label and a visible catalog.
 * An empty or null list sets state 1, with a download label and a hidden catalog.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.R;
import com.kk.dict.provider.AsyncDictBase;
import com.kk.dict.utils.TypefaceUtils;

import java.util.List;

class MaterialCatalogDataCallback implements AsyncDictBase.DataCallback {
    final MaterialCatalogActivity activity;

    MaterialCatalogDataCallback(MaterialCatalogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int code, Object result) {
        // Results with any other code are ignored.
        if(code == 40) {
            // The raw List is stored as is; null lands in the state-1 branch below.
            this.activity.items = ((List)result);
            this.activity.adapter.notifyDataSetChanged();
            this.activity.bindMaterial(this.activity.material);
            if((this.activity.items != null) && (this.activity.items.size() > 0)) {
                // The adapter is notified again after the state change, so rows redraw with state
                // 2. For example, 3 items give state 2 and 0 items give state 1.
                this.activity.downloadState = 2;
                this.activity.adapter.notifyDataSetChanged();
                this.activity.actionText.setVisibility(View.VISIBLE);
                this.activity.actionText.setText(R.string.setting_download_ok_text);
                TypefaceUtils.applyBoldTypeface(this.activity, this.activity.actionText);
                this.activity.actionText.setTextColor(this.activity.getResources().getColor(R.color.text_gray_999999));
                this.activity.actionText.setEnabled(false);
                this.activity.catalogText.setVisibility(View.VISIBLE);
                this.activity.progressBar.setVisibility(View.GONE);
                this.activity.stepText.setVisibility(View.GONE);
            }
            else {
                this.activity.downloadState = 1;
                this.activity.catalogText.setVisibility(View.GONE);
                this.activity.actionText.setText(R.string.footer_button_download_text);
                TypefaceUtils.applyBoldTypeface(this.activity, this.activity.actionText);
                this.activity.actionText.setVisibility(View.VISIBLE);
                this.activity.progressBar.setVisibility(View.GONE);
                // The progress bar and step text are hidden in both branches.
                this.activity.stepText.setVisibility(View.GONE);
            }
        }
    }
}
