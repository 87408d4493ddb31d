/*
 * Button handler for the first-use praise guide dialog. It closes the dialog and then forwards the
 * same click to the wrapped listener, which does the actual praise.
 */
package com.kk.dict.view;

import android.view.View;

/**
 * 第一次点击赞按钮时弹出的引导对话框的按钮点击监听器
 */
class PraiseClickListener implements View.OnClickListener {
    final BaseMomentFragment fragment;
    final ConfirmDialog dialog;
    final android.view.View.OnClickListener listener;
    
    PraiseClickListener(BaseMomentFragment basemomentfragment, ConfirmDialog confirmdialog,
            android.view.View.OnClickListener onclicklistener) {
        fragment = basemomentfragment;
        dialog = confirmdialog;
        listener = onclicklistener;
    }
    
    @Override
    public void onClick(View view) {
        // The dialog is not cancelable, so this dismiss is its only way to close.
        dialog.dismiss();
        listener.onClick(view);
    }
}
