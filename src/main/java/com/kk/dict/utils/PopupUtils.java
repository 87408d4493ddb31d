/*
 * Shows a one-off tip as a drop-down popup under an anchor view and reports its lifecycle to an
 * optional Callback. onShow fires right after the popup appears, and onDismiss fires when it
 * closes, whether from a tap on the tip or a touch outside.
 */
package com.kk.dict.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.kk.dict.R;

public class PopupUtils {

    public interface Callback {
        void onShow();

        void onDismiss();
    }

    /**
     * 在 anchor 下方、水平偏移 xOffset 处弹出提示，点击提示即关闭
     */
    public static void showAt(Context context, View anchor, int xOffset, final Callback callback) {
        TextView tipView = new TextView(context);
        tipView.setText(R.string.utils_popup_floating_tip);
        tipView.setTextColor(Color.WHITE);
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // The padding is 8 dp converted to pixels, e.g. 16 px at density 2.
        int padding = (int) (8 * GlobalUtils.getDensity(context));
        tipView.setPadding(padding, padding, padding, padding);
        tipView.setBackgroundColor(0xCC000000);

        final PopupWindow popup = new PopupWindow(tipView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable, even a transparent one, is needed on older Android versions for
        // outside touches to dismiss the popup.
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        // This listener fires on every dismissal, whatever caused it, so the caller's onDismiss
        // runs from here.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (callback != null) {
                    callback.onDismiss();
                }
            }
        });
        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        popup.showAsDropDown(anchor, xOffset, 0);
        if (callback != null) {
            callback.onShow();
        }
    }
}
