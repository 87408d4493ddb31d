/*
 * Holds BihuashuEntry, a LookupResult subtype that adds no members.
 */
package com.kk.dict.data.table;

import com.kk.dict.chardb.LookupResult;

public class BihuashuTable {

    public static class BihuashuEntry extends LookupResult {
    }
}
