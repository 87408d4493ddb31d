/*
 * Plain holder for one category's fields, with each string field starting as empty text rather
 * than null.
 */
package com.kk.dict.request.bean.category;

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
