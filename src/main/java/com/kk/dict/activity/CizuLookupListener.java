/*
 * Clears the study activity's isOpeningWord flag when a CizuDetailLauncher lookup finishes,
 * reaching that activity through the wrapped click listener, so that another word can then be
 * opened.
 */
package com.kk.dict.activity;

import com.kk.dict.utils.CizuDetailLauncher;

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
