package com.kk.dict.request.material.cover;

/**
 * A category of study materials, shown as a book cover (e.g. 小学, 国学).
 */
public class MaterialCategory {
    public int id;
    public String name;
    public String pinyin;
    public String detail;
    public int backgroundType;

    public MaterialCategory() {
        name = "";
        pinyin = "";
        detail = "";
    }
}
