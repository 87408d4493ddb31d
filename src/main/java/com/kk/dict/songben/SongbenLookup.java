/*
 * Forwards a text lookup by id to the CSS style loader on the caller's open database.
 */
package com.kk.dict.songben;

import android.database.sqlite.SQLiteDatabase;

import com.kk.dict.request.CssStyleLoader;

public class SongbenLookup {
    static String lookupText(SQLiteDatabase database, int id) {
        return CssStyleLoader.queryCss(database, id);
    }
}
