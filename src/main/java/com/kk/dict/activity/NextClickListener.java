package com.kk.dict.activity;

import android.view.View;

/**
 * "下一个" on the answer side of a card: the word was not remembered, the card leaves to the left.
 */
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
