/*
 * Fetches the explanation for an entry id by passing the open database handle to CssStyleLoader.
 */
package com.kk.dict.db.xiangjie;

import android.database.sqlite.SQLiteDatabase;

import com.kk.dict.request.CssStyleLoader;

/**
 * 详解注释获取类
 */
public class XiangjieExplainLoader {

	static String lookupExplain(SQLiteDatabase db, int id) {

		return CssStyleLoader.queryCss(db, id);
	}
}
