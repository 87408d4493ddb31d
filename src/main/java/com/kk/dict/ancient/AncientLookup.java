/*
 * Hands the open handle and a row id to CssStyleLoader.queryCss and returns its string.
 */
package com.kk.dict.ancient;

import android.database.sqlite.SQLiteDatabase;

import com.kk.dict.request.CssStyleLoader;

public class AncientLookup
{

    static String lookupText(SQLiteDatabase sqlDatabase, int id)
    {
        return CssStyleLoader.queryCss(sqlDatabase, id);
    }

}
