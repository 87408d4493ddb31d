/*
 * Long-press handler for the detail screen: when the pressed view is the big word text, it puts
 * the character for code point zi.rowId on the clipboard and shows a toast, picking a different
 * message when GlobalUtils.isWordCodePoint accepts that code point. It returns true for every
 * view, so each long press is reported as handled.
 */
package com.kk.dict.activity;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.kk.dict.R;
import com.kk.dict.utils.GlobalUtils;

class DetailLongClickListener implements View.OnLongClickListener {
    final DetailActivity activity;

    DetailLongClickListener(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    @SuppressLint("NewApi")
    public boolean onLongClick(View view) {
        if (view.equals(activity.bigWordText)) {
            if (Build.VERSION.SDK_INT <= 11) {
                ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // Character.toChars gives one char for a code point such as 0x4E00 and a surrogate
                // pair for one above 0xFFFF such as 0x20000, so the copied text holds the whole
                // character.
                clip.setText(String.valueOf(Character.toChars(activity.zi.rowId)));
            } else {
                ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                clip.setText(String.valueOf(Character.toChars(activity.zi.rowId)));
            }
            // The toast text depends on isWordCodePoint, but the clipboard content is the same
            // either way.
            if (GlobalUtils.isWordCodePoint(activity.zi.rowId)) {
                Toast.makeText(activity, R.string.already_copy_shear_board_rare, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, R.string.already_copy_shear_board, Toast.LENGTH_SHORT).show();
            }
        }
        return true;
    }
}
