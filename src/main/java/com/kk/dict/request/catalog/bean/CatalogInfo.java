package com.kk.dict.request.catalog.bean;

import java.util.List;

public class CatalogInfo {
    public int id;
    public String name;
    public String desc; // e.g. "6个生字"; its digits are the word count
    public int type; // 1: characters, 2: words
    public int count; // number of words
    public List<ThemeGroup> groups; // the words by unit; null unless asked for

    public CatalogInfo() {
        name = "";
        desc = "";
    }
}
