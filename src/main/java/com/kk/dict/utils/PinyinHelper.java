/*
 * Finds the index letter under which a word is grouped, working from its first character. ASCII
 * letters map to their upper-case form. A Chinese character takes the first letter of its
 * dictionary pinyin, and a character missing from the dictionary is placed by collating it against
 * 23 boundary characters. Anything else falls into "#". getInstance lazily creates one shared
 * instance holding the collator.
 */
package com.kk.dict.utils;

import android.text.TextUtils;

import com.kk.dict.chardb.CharQuery;
import com.kk.dict.chardb.DictDatabase;

import java.text.Collator;
import java.util.Locale;

public class PinyinHelper {

    /* 各拼音首字母在汉语拼音排序下的第一个字（GB2312 一级字） */
    private static final String BOUNDARY_CHARS = "阿芭擦搭蛾发噶哈击喀垃妈拿哦啪期然撒塌挖昔压匝";
    /**
     * BOUNDARY_CHARS and BOUNDARY_LETTERS are parallel: the character at index i opens the range
     * of letter i. Both hold 23 entries, with no I, U or V.
     */
    private static final String BOUNDARY_LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";

    private static PinyinHelper instance;

    private final Collator collator = Collator.getInstance(Locale.CHINA);

    public static synchronized PinyinHelper getInstance() {
        if (instance == null) {
            instance = new PinyinHelper();
        }
        return instance;
    }

    /**
     * 词的分组标题：第一个字拼音的首字母（大写），英文字母开头的为该字母，其他为 "#"
     */
    public String getPinyinHeader(String word) {
        if (TextUtils.isEmpty(word)) {
            return "#";
        }
        // codePointAt and Character.toChars keep a supplementary character whole instead of
        // splitting it into surrogates.
        int codePoint = word.codePointAt(0);
        if (codePoint < 0x80) {
            char c = Character.toUpperCase((char) codePoint);
            return (c >= 'A' && c <= 'Z') ? String.valueOf(c) : "#";
        }
        if (!CjkCharacters.isCjk(codePoint)) {
            return "#";
        }
        String first = new String(Character.toChars(codePoint));
        // 字典中的读音
        CharQuery.CharRecord record = DictDatabase.getInstance().queryChar(first, CharQuery.flagPinyin);
        String pinyin = record == null ? null : record.pinyin;
        if (!TextUtils.isEmpty(pinyin)) {
            // The tone is stripped first because a syllable starting with a vowel begins with a
            // marked letter, e.g. "ài" gives 'a' and the header "A".
            char letter = PinyinUtils.stripTone(pinyin.trim().toLowerCase().charAt(0));
            if (letter >= 'a' && letter <= 'z') {
                return String.valueOf(Character.toUpperCase(letter));
            }
        }
        // 字典中没有：按汉语拼音排序找所在的区间
        for (int i = BOUNDARY_CHARS.length() - 1; i >= 0; i--) {
            if (collator.compare(first, String.valueOf(BOUNDARY_CHARS.charAt(i))) >= 0) {
                return String.valueOf(BOUNDARY_LETTERS.charAt(i));
            }
        }
        return "#";
    }
}
