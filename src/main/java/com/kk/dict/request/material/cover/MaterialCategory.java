/*
 * Plain holder for one material category. Its text fields start empty rather than null, and
 * backgroundType starts at zero.
 */
package com.kk.dict.request.material.cover;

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
