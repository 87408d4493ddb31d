package com.kk.dict.data.table;

import com.kk.dict.chardb.LookupResult;

/**
 * Stroke-count index of the dictionary.
 */
public class BihuashuTable {

    /**
     * Character counts of one stroke count; counts of 32 strokes cover all
     * characters of 32 strokes and more.
     */
    public static class BihuashuEntry extends LookupResult {
    }
}
