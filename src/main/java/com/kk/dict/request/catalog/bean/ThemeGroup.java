package com.kk.dict.request.catalog.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The words of one unit of a catalog, in their order.
 */
public class ThemeGroup {
    public String title;
    public List<WordEntry> entries;

    public ThemeGroup(String title) {
        this.title = title;
        this.entries = new ArrayList<WordEntry>();
    }
}
