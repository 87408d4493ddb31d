/*
 * Click handler for one image in the style grid. It asks the adapter's owning activity to show the
 * popup menu anchored on that image, passing the position captured when the listener was built.
 */
package com.kk.dict.activity;

import android.view.View;
import android.widget.ImageView;

class ChooseStyleImageClickListener implements View.OnClickListener {

    ChooseStyleImageClickListener(final ChooseStyleActivity.StyleGridAdapter adapter, final ImageView imageView,
                                  final int position) {
        this.adapter = adapter;
        this.imageView = imageView;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        adapter.activity.showPopupMenu(imageView, position);
    }

    final ChooseStyleActivity.StyleGridAdapter adapter;
    final ImageView imageView;
    final int position;

}
