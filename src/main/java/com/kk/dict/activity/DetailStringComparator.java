/*
 * Compares strings by code-point count from GlobalUtils, returning -1, 0 or 1, so sorting with it
 * puts shorter strings first.
 */
package com.kk.dict.activity;

import com.kk.dict.utils.GlobalUtils;

class DetailStringComparator implements java.util.Comparator<Object> {
    final DetailActivity activity;

    DetailStringComparator(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public int compare(Object x, Object y) {
        // Both arguments are cast to String, so a non-String argument makes compare throw
        // ClassCastException.
        return compareStrings((String) x, (String) y);
    }

    public int compareStrings(String x, String y) {
        int xLength = GlobalUtils.getCodePointCount(x);
        int yLength = GlobalUtils.getCodePointCount(y);
        // Content is never compared, e.g. two different strings of 3 code points return 0.
        if (xLength == yLength) {
            return 0;
        } else if (xLength > yLength) {
            return 1;
        } else {
            return -1;
        }
    }
}
