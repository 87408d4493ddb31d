/*
 * Holds one unit title together with its words, in the order they were added.
 */
package com.kk.dict.request.catalog.bean;

import java.util.ArrayList;
import java.util.List;

public class ThemeGroup {
    public String title;
    public List<WordEntry> entries;

    public ThemeGroup(String title) {
        this.title = title;
        this.entries = new ArrayList<WordEntry>();
    }
}
