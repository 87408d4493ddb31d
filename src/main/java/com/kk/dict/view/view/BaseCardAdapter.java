package com.kk.dict.view.view;

import android.widget.BaseAdapter;

public abstract class BaseCardAdapter extends BaseAdapter {

    /** The card at the given stack position (0: the top card) */
    public Object getCardAt(int position) {
        // Stack position maps straight to adapter position, so item 0 is the top card.
        return getItem(position);
    }
}
