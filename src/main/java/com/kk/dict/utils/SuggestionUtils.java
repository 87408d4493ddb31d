/*
 * Holds plain data types for character lookups and a fixed, read-only list of stroke-count choices
 * built once when the class loads. The list has entries for 1 to 31 strokes, each labelled with
 * its number followed by 画, and then a final 更多 entry that carries 32.
 */
package com.kk.dict.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SuggestionUtils {

    /* 笔画数 32 表示 "32 画及以上" */
    private static final int MAX_STROKES = 32;

    /**
     * 笔画数选项：1 画 .. 31 画，最后一项为 "更多"（32 画及以上）
     */
    public static final List<NumberSuggestion> suggestions = buildSuggestions();

    public static class NumberSuggestion {
        public String text;
        public int number;

        public NumberSuggestion(String text, int number) {
            this.text = text;
            this.number = number;
        }
    }

    public static class CharEntry {
        public String character; // 字
        public String radical;   // 部首
        public String words;     // 组词，"#" 分隔
        public String meaning;   // 简要释义
    }

    public static class Suggestion {
        public CharEntry entry;

        public Suggestion(CharEntry entry) {
            this.entry = entry;
        }
    }

    /**
     * Fills the list in order, so index i holds i + 1 strokes and index 31 holds the 更多 entry. The
     * unmodifiable wrapper makes any caller that tries to add or remove a choice get an
     * UnsupportedOperationException.
     */
    private static List<NumberSuggestion> buildSuggestions() {
        List<NumberSuggestion> list = new ArrayList<NumberSuggestion>(MAX_STROKES);
        for (int i = 1; i < MAX_STROKES; i++) {
            list.add(new NumberSuggestion(i + "画", i));
        }
        list.add(new NumberSuggestion("更多", MAX_STROKES));
        return Collections.unmodifiableList(list);
    }
}
