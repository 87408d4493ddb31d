/*
 * Fills caller-owned lists for a province and city picker from string array resources, and maps a
 * saved value back to a list position.
 */
package com.kk.dict.utils;

import android.content.res.Resources;

import com.kk.dict.R;

import java.util.List;

public class ProvinceList {

    /**
     * 把全部省份放进 items
     */
    public void loadProvinces(Resources resources, List<String> items) {
        items.clear();
        for (String province : resources.getStringArray(R.array.utils_provinces)) {
            items.add(province);
        }
    }

    /**
     * 把第 provinceIndex 个省份的城市放进 items
     */
    public void loadCities(Resources resources, int provinceIndex, List<String> items) {
        items.clear();
        // The city array runs parallel to the province array: entry i holds the comma-separated
        // cities of province i, so "a,b,c" gives three items. An index outside the array leaves
        // items empty.
        String[] cities = resources.getStringArray(R.array.utils_province_cities);
        if (provinceIndex < 0 || provinceIndex >= cities.length) {
            return;
        }
        for (String city : cities[provinceIndex].split(",")) {
            items.add(city);
        }
    }

    /**
     * item 在 items 中的位置，找不到时为 0（第一项）
     */
    public int indexOfItem(String item, List<String> items) {
        if (item == null) {
            return 0;
        }
        // Returning 0 for a null or missing item lets the result go straight into a picker
        // selection.
        int index = items.indexOf(item);
        return index < 0 ? 0 : index;
    }
}
