/*
 * Keeps one process-wide handle to a SQLite file, moments.db, opened directly rather than through
 * the content provider and holding a single moment table. getInstance creates the helper lazily
 * and makes sure the dict/ directory under StorageUtils.getRootPath() exists. openOrCreateDatabase
 * always opens or creates the file and its table, while openExistingDatabase opens the file only
 * if it is already there. The opened flag, set by both, stops openExistingDatabase from opening
 * again.
 */
package com.kk.dict.provider;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;

import com.kk.dict.stats.Analytics;
import com.kk.dict.request.DbCorruptionHandler;
import com.kk.dict.utils.StorageUtils;

import java.io.File;

public class MomentsDbHelper {

	private static MomentsDbHelper instance;
	private static final String DB_FILE_NAME = "moments.db";
	
	private Context context;
	private SQLiteDatabase database;
	private boolean opened;
	
	private MomentsDbHelper() {
		
	}
	
	public static MomentsDbHelper getInstance() {
		// The directory is made only on the first call, and only when it is missing.
		if(instance == null) {
			instance = new MomentsDbHelper();
			String dirPath = StorageUtils.getRootPath() + "dict/";
			File dirFile = new File(dirPath);
			if(!dirFile.exists()) {
				dirFile.mkdirs();
			}
		}
		
		return instance;
	}
	
	public void openOrCreateDatabase() {
		String newFilePath = StorageUtils.getRootPath() + "dict/" + DB_FILE_NAME;
		SQLiteDatabase newDatabase = SQLiteDatabase.openOrCreateDatabase(newFilePath, null);
		
		// hasMomentTable also returns false for an existing but empty table; createMomentTable
		// then runs, but IF NOT EXISTS leaves that table and its schema untouched.
		if(!hasMomentTable(newDatabase)) {
			createMomentTable(newDatabase);
		}
		// The old handle is closed only after the new one is open and has its table, and only when
		// it is a different object.
		if(database != null && database != newDatabase) {
			database.close();
		}
		database = newDatabase;
		opened = true;
	}
	

	public boolean hasMomentTable(SQLiteDatabase db) {
		boolean hasMomentTable = false;
		try {
			Cursor cursor = db.query("moment", null, null, null, null, null, null);
			if(cursor != null) {
				if(cursor.getCount() > 0) {
					hasMomentTable = true;
				}
			}
		} catch (SQLiteException e) {
			
		}
		return hasMomentTable;
	}
	
	public void createMomentTable(SQLiteDatabase db) {
		String createSql = "CREATE TABLE IF NOT EXISTS moment(_id INTEGER PRIMARY KEY, dict_id INTEGER, pinyin TEXT, word TEXT, type INTEGER, comment TEXT, shiyi_id INTEGER, shiyi BLOB, time_create INTEGER, time_update INTEGER)";
		db.execSQL(createSql);
	}

	@SuppressLint("NewApi")
	private boolean openExistingDatabase() {
		boolean dbExist = true;
		if(!opened) {
			String filePath = StorageUtils.getRootPath() + "dict/" + DB_FILE_NAME;
			File dbFile = new File(filePath);
			if(dbFile.exists()) {
				try {
					// Devices at API 15 or lower use the overload without an error handler; newer
					// ones pass a DbCorruptionHandler.
					if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
						database = SQLiteDatabase.openDatabase(filePath, null, SQLiteDatabase.OPEN_READWRITE);
                    } else {
                        database = SQLiteDatabase.openDatabase(filePath, null, SQLiteDatabase.OPEN_READWRITE, new DbCorruptionHandler());
                    }
				} catch (Exception e) {
                    StackTraceElement stack = new Throwable().getStackTrace()[0];
                    Analytics.reportError(stack.getFileName() + ":" + stack.getLineNumber(),
                            e.toString(),
                            "error_report_db1", "error_report_db1_key_dict");
                    return false;
				}
				opened = true;
			} else {
				dbExist = false;
			}
		}
		// Returns true when a database was already open or opened now, and false when the file is
		// absent or opening failed.
		return dbExist;
	}
}
