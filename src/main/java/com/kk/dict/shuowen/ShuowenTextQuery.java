/*
 * Delegates text lookup for an id to CssStyleLoader using the open database.
 */
package com.kk.dict.shuowen;

import android.database.sqlite.SQLiteDatabase;

import com.kk.dict.request.CssStyleLoader;

public class ShuowenTextQuery {

    static String queryText(SQLiteDatabase db, int id) {
        return CssStyleLoader.queryCss(db, id);
    }
}
