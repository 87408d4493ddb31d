/*
 * Click listener that flings the top card of the adapter's StudyActivity swipe stack to the left.
 */
package com.kk.dict.activity;

import android.view.View;

class NextClickListener implements View.OnClickListener {
    final StudyActivity.CardAdapter adapter;

    NextClickListener(StudyActivity.CardAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        adapter.activity.swipeCards.flingTopLeft();
    }
}
