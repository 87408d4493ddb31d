/*
 * Click handler that only closes the given confirm dialog on the word list screen; the activity it
 * also holds is never read in onClick.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.view.ConfirmDialog;

class WordListDismissClickListener implements View.OnClickListener {

    WordListDismissClickListener(final WordListActivity activity, final ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.close();
    }

    final WordListActivity activity;
    final ConfirmDialog dialog;

}
