/*
 * Handles a tick on one word row in the grouped list. It updates that row and the activity's
 * selection, then keeps the group head (viewType 1) in step: the head is checked when every word
 * in its group is checked, and unchecked when any word is unticked.
 */
package com.kk.dict.activity;

import android.view.View;
import android.widget.CheckBox;

class MyNewWordCheckAllListener implements View.OnClickListener {
    final MyNewWordActivity.WordAdapter adapter;
    final MyNewWordActivity.ListItem item;
    final int position;

    MyNewWordCheckAllListener(MyNewWordActivity.WordAdapter adapter, MyNewWordActivity.ListItem item, int position) {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        CheckBox cb = (CheckBox) view;
        if (cb.isChecked()) {
            item.checked = true;
            if (!adapter.activity.selectedItems.contains(item.item)) {
                adapter.activity.selectedItems.add(item.item);
            }
            // stays true when every following item of the group is checked
            boolean stop = true;
            // The loop runs up to adapter.getCount() but reads displayItems, so both must have the
            // same length.
            for (int i = position + 1; i < adapter.getCount() ; i++) {
                MyNewWordActivity.ListItem li = adapter.activity.displayItems.get(i);
                if(li.viewType == 1) {
                    break;
                } else {
                    if(li.checked) {
                        continue;
                    } else {
                        stop = false;
                        break;
                    }
                }
            }
            // If an unticked word follows this one, the head stays as it is and only the delete
            // buttons are refreshed.
            if(!stop) {
                adapter.activity.updateDeleteButtons();
                return;
            }
            // Scans back to the head. For example, with the head at 0 and words 1 to 3, where 1
            // and 3 are ticked, ticking 2 checks head 0.
            for (int i = position - 1; i >= 0; i--) {
                MyNewWordActivity.ListItem li = adapter.activity.displayItems.get(i);
                if(li.viewType == 1) {
                    if(stop) {
                        li.checked = true;
                    }
                    break;
                } else {
                    if(li.checked) {
                        continue;
                    } else {
                        break;
                    }
                }
            }
            // The redraw runs whenever the forward scan passed, even if an earlier unticked word
            // left the head unchecked.
            adapter.activity.wordAdapter.notifyDataSetChanged();
        } else {
            item.checked = false;
            adapter.activity.selectedItems.remove(item.item);
            // Searches back from this row to its head, redrawing only if the head had been
            // checked.
            for(int i = position; i >= 0; i--) {
                MyNewWordActivity.ListItem li = adapter.activity.displayItems.get(i);
                if(li.viewType == 1) {
                    if(li.checked) {
                        li.checked = false;
                        adapter.activity.wordAdapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
        }
        adapter.activity.updateDeleteButtons();
    }
}
