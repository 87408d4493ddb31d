/*
 * Input filter for the online moment editor that lets through only a character in the range U+4E00
 * to U+9FA5 and hides the pinyin switch whenever it refuses input.
 */
package com.kk.dict.activity;

import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;

class MomentEditOnlineChineseInputFilter implements InputFilter {
    final MomentEditOnlineActivity activity;

    MomentEditOnlineChineseInputFilter(MomentEditOnlineActivity activity) {
        this.activity = activity;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Only the first inserted character is checked and returned, so typing "a" yields an empty
        // string and pasting "天地" keeps "天".
        if (source.length() > 0) {
            String dc = Character.toString(source.charAt(0));
            if (dc.matches("[\\u4e00-\\u9fa5]")) {
                dc = Character.toString(source.charAt(0));
            } else {
                dc = "";
                activity.pinyinSwitch.setVisibility(View.INVISIBLE);
            }
            return dc;
        }
        // An empty source, such as a deletion, still hides the switch.
        activity.pinyinSwitch.setVisibility(View.INVISIBLE);
        return "";
    }
}
