package com.kk.dict.request.material.entry;

public class EntryItem {
    public int id;
    public String name; // cover name, may hold "\n"
    public String pinyin;
    public String coverText;
    public String range;
    public String dataPackage;
    public String description;
    public int type; // cover style, also the plan type of its study plans
    public String data; // package holding the catalog, "datum"
    public String tableName; // table of the catalog in that package
    public String detailDb; // dictionary file the words are looked up in
    public int bookType;

    public EntryItem() {
        name = "";
        pinyin = "";
        coverText = "";
        range = "";
        dataPackage = "";
        description = "";
        data = "";
        tableName = "";
        detailDb = "";
    }
}
