package com.kk.dict.request.catalog.bean;

/**
 * A word of a catalog of the "datum" package.
 */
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
