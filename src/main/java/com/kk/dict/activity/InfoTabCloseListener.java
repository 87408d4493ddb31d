/*
 * Click listener that finishes the InfoTabActivity it was built with.
 */
package com.kk.dict.activity;

import android.view.View;

class InfoTabCloseListener implements View.OnClickListener {
    final InfoTabActivity activity;

    InfoTabCloseListener(InfoTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.finish();
    }
}
