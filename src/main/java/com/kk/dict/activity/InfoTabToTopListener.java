/*
 * Forwards a click to the activity's contentView.onToTopClick, passing the clicked view along.
 */
package com.kk.dict.activity;

import android.view.View;

class InfoTabToTopListener implements View.OnClickListener {
    final InfoTabActivity activity;

    InfoTabToTopListener(InfoTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.contentView.onToTopClick(view);
    }
}
