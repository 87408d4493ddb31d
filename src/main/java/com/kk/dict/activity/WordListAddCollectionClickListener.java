/*
 * Confirm-button handler that asks the async database to remove the activity's study plan, with
 * favoriteCallback as the callback. It then marks the activity busy and closes the dialog.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.provider.AsyncDictDatabase;
import com.kk.dict.view.ConfirmDialog;

class WordListAddCollectionClickListener implements View.OnClickListener {

    WordListAddCollectionClickListener(final WordListActivity activity, final ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        AsyncDictDatabase.getInstance(activity).removeStudyPlan(51, activity, activity.planId, activity.favoriteCallback);
        activity.busy = true;
        dialog.close();
    }

    final WordListActivity activity;
    final ConfirmDialog dialog;

}
