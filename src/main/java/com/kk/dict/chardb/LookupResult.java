/*
 * Counts of characters at each zipin threshold, as summed by DictDatabase.countByZipin.
 */
package com.kk.dict.chardb;

public class LookupResult {
    public int commonCount;
    public int extendedCount;
    public int allCount;
}
