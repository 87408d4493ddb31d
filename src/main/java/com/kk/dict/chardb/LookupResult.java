package com.kk.dict.chardb;

/**
 * How many characters a lookup finds at each frequency level: the common ones
 * (zipin 2), the common and less common ones (zipin 1 and up) and all of them.
 * The list footers pick from these counts which part of a result list to show.
 */
public class LookupResult {
    public int commonCount;
    public int extendedCount;
    public int allCount;
}
