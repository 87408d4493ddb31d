/*
 * Orders result items by the code-point length of their text, shorter first, returning only -1, 0
 * or 1; items of equal length compare equal whatever their content.
 */
package com.kk.dict.activity;

import com.kk.dict.utils.GlobalUtils;

class CizuResultItemComparator implements java.util.Comparator<Object> {
    final CizuResultActivity activity;

    CizuResultItemComparator(CizuResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public int compare(Object x, Object y) {
        // Both arguments are cast to ResultItem, so any other type makes compare throw
        // ClassCastException.
        return compareItems((CizuResultActivity.ResultItem) x, (CizuResultActivity.ResultItem) y);
    }

    public int compareItems(CizuResultActivity.ResultItem x, CizuResultActivity.ResultItem y) {
        // Lengths come from GlobalUtils.getCodePointCount, e.g. texts counting 2 and 4 make
        // compareItems return -1.
        int xLength = GlobalUtils.getCodePointCount(x.text);
        int yLength = GlobalUtils.getCodePointCount(y.text);
        if (xLength > yLength) {
            return 1;
        } else if (xLength < yLength) {
            return -1;
        } else {
            return 0;
        }
    }
}
