package com.kk.dict.activity;

import com.kk.dict.utils.CizuDetailLauncher;

/**
 * The phrase clicked on a card has opened its page: the card's words take clicks again.
 */
class CizuLookupListener implements CizuDetailLauncher.LookupListener {
    final StudyActivity.CardAdapter.WordClickListener listener;

    CizuLookupListener(StudyActivity.CardAdapter.WordClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFinished() {
        listener.activity.isOpeningWord = false;
    }
}
