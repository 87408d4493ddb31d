package com.kk.dict.request.material.lesson;

public class ThemeLesson {
    public int id; // catalog id in the table
    public String name;
    public int type; // icon style
    public String dbName; // package, "datum"
    public String tableName;

    public ThemeLesson() {
        name = "";
        dbName = "";
        tableName = "";
    }
}
