/*
 * Confirm handler for deleting a long-pressed word: it reads the list row from the stored view's
 * tag and hands that row to the long-click holder.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.view.ConfirmDialog;

class MyNewWordDeleteListener implements View.OnClickListener {
    final MyNewWordActivity.ItemLongClickListener holder;
    final View view;
    final ConfirmDialog dialog;

    MyNewWordDeleteListener(MyNewWordActivity.ItemLongClickListener holder, View view, ConfirmDialog dialog) {
        this.holder = holder;
        this.view = view;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v){
        MyNewWordActivity.ListItem item = (MyNewWordActivity.ListItem) view.getTag();

        // A null tag or a row without a word skips setPendingItem; the dialog closes in every
        // case.
        if (item != null && item.item != null) {
            holder.setPendingItem(item);
        }
        dialog.dismiss();
    }
}
