/*
 * Holds one word with its pinyin and description, each starting as empty text.
 */
package com.kk.dict.request.catalog.bean;

public class WordEntry {
    public String word;
    public String pinyin;
    public String desc;

    public WordEntry() {
        word = "";
        pinyin = "";
        desc = "";
    }
}
