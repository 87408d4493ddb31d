/*
 * Turns a displayed pinyin syllable into a voice key: its toneless letters followed by a tone
 * digit from 1 to 5, using the tone helpers of PinyinUtils. normalizePinyin and toVoiceKey only
 * drop brackets before delegating to convertPinyin.
 */
package com.kk.dict.utils;

import android.text.TextUtils;

public class PinyinUtils2 {

    /**
     * 一个带调拼音的发音键
     */
    public static String convertPinyin(String pinyin) {
        if (TextUtils.isEmpty(pinyin)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        int tone = 0;
        String text = pinyin.trim().toLowerCase();
        // For example, "zhòng" gives "zhong4", "[lǜ]" gives "lv4" and untoned "ma" gives "ma5".
        // Only the last tone seen is kept, whether it comes from a digit or a mark, and characters
        // other than a to z are dropped.
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '1' && c <= '5') {
                // 已是数字标调
                tone = c - '0';
                continue;
            }
            int t = PinyinUtils.toneOf(c);
            if (t > 0) {
                tone = t;
            }
            char letter = PinyinUtils.stripTone(c);
            if (letter >= 'a' && letter <= 'z') {
                sb.append(letter);
            }
        }
        if (sb.length() == 0) {
            return "";
        }
        return sb.append(tone == 0 ? 5 : tone).toString();
    }

    /**
     * 页面上显示的一个拼音（可能带方括号、空白）的发音键
     */
    public static String normalizePinyin(String pinyin) {
        if (pinyin == null) {
            return "";
        }
        return convertPinyin(pinyin.replace("[", "").replace("]", ""));
    }

    /**
     * 同 normalizePinyin
     */
    public static String toVoiceKey(String pinyin) {
        return normalizePinyin(pinyin);
    }
}
