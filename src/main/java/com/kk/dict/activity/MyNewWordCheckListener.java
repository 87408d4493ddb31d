/*
 * Handles a tick on a group head's checkbox: it copies the new state to each word row up to the
 * next head or the end of the list, adds those words to or removes them from the activity's
 * selection, then redraws the list and the delete buttons.
 */
package com.kk.dict.activity;

import android.view.View;
import android.widget.CheckBox;

class MyNewWordCheckListener implements View.OnClickListener {
    final MyNewWordActivity.WordAdapter adapter;
    final MyNewWordActivity.ListItem item;
    final int position;

    MyNewWordCheckListener(MyNewWordActivity.WordAdapter adapter, MyNewWordActivity.ListItem item, int position) {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        CheckBox cb = (CheckBox) view;
        item.checked = cb.isChecked();
        // The loop is bounded by the adapter count while rows come from displayItems, so the two
        // must stay the same size.
        for (int i = position + 1; i < adapter.getCount(); i++) {
            // Inside the loop, item names the word row and shadows the head stored in the field.
            MyNewWordActivity.ListItem item = adapter.activity.displayItems.get(i);
            // 1: group head view type
            if (item.viewType == 1) {
                break;
            } else {
                if (cb.isChecked()) {
                    item.checked = true;
                    if(!adapter.activity.selectedItems.contains(item.item)) {
                        adapter.activity.selectedItems.add(item.item);
                    }
                } else {
                    item.checked = false;
                    adapter.activity.selectedItems.remove(item.item);
                }
            }
        }
        adapter.activity.wordAdapter.notifyDataSetChanged();
        adapter.activity.updateDeleteButtons();
    }
}
