package com.kk.dict.request.bean.category;

/**
 * A study theme (e.g. 一年级上册 识字) of the material database.
 */
public class CategoryItem {
    public int id;
    public String name;
    public String description;
    public String content;

    public CategoryItem() {
        name = "";
        description = "";
        content = "";
    }
}
