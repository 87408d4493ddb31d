package com.kk.dict.request.material.entry;

/**
 * A study material (a book of the material database, e.g. 小学生字听写): its
 * cover, its description and where its catalog lives (a table of the "datum"
 * package).
 */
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
