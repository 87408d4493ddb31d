/*
 * Maps rows of the style2 skin table to small Java holder classes and back, working through the
 * content resolver at DictProvider.STYLE_CONTENT_URI. Each row holds a skin type (built-in,
 * downloadable or custom) plus a thumbnail, download URL, name and path. The SQL constants create
 * the table and seed rows with fixed ids: built-in skins at ids 1–7 and 14–17, and downloadable
 * skins at ids 8–13, which have a download URL but an empty path. insertStyle flattens a typed
 * holder into one row, getStyle and getStylesByType rebuild holders according to the stored type,
 * and the update methods fill in the path and name later. Errors raised while talking to the
 * resolver are caught, reported through Analytics, and turned into a neutral return value.
 */
package com.kk.dict.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.kk.dict.stats.Analytics;

import java.util.LinkedList;
import java.util.List;

/**
 * 表名：style2
 * id类型		INT
 * 皮肤类型	INT		0: 内置，1：可下载皮肤，2：自定义皮肤
 * 缩略图	TEXT
 * 下载地址	TEXT
 * 皮肤名称	TEXT
 * 皮肤路径	TEXT
 *
 */
public class StyleProvider {

	/**
	 * The table name appears double-quoted in every SQL string below, so the create statements and
	 * the seed inserts all target the same table.
	 */
	public static final String TABLE_NAME = "style2";
	
	//id
	private static final String ID_COLUMN="_id";
	//皮肤类型
	public static final String COLUMN_TYPE="type";
	//缩略图
	public static final String COLUMN_THUMBNAIL="thumbnail";
	//下载地址
	public static final String COLUMN_DOWNLOAD_URL="download_url";
	//皮肤名称
	public static final String COLUMN_STYLE_NAME="style_name";
	//皮肤路径
	public static final String COLUMN_STYLE_PATH="style_path";
	/**
	 * 皮肤类型
	 */
	//内置皮肤
	public static final int TYPE_IMAGE = 0;
	//可下载皮肤
	public static final int TYPE_DOWNLOADABLE = 1;
	//自定义皮肤
	public static final int TYPE_CUSTOM = 2;
	
	/**
	 * IF NOT EXISTS leaves an existing style2 table and its rows untouched. Because the seed
	 * inserts give explicit ids, SQLite AUTOINCREMENT hands later inserts ids above the largest
	 * one used, so once all seeds are present, rows from insertStyle start after 17.
	 */
	public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " 
			+"\"" + TABLE_NAME + "\""
			+"( " 
			+ ID_COLUMN+" INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ COLUMN_TYPE + " INTEGER, "
			+ COLUMN_THUMBNAIL + " TEXT, "
			+ COLUMN_DOWNLOAD_URL + " TEXT, "
			+ COLUMN_STYLE_NAME + " TEXT, "
			+ COLUMN_STYLE_PATH + " TEXT"
			+")";
	
	public static final String CREATE_TABLE_IF_NOT_EXISTS_SQL = "CREATE TABLE IF NOT EXISTS " 
			+"\"" + TABLE_NAME + "\""
			+"( " 
			+ ID_COLUMN+" INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ COLUMN_TYPE + " INTEGER, "
			+ COLUMN_THUMBNAIL + " TEXT, "
			+ COLUMN_DOWNLOAD_URL + " TEXT, "
			+ COLUMN_STYLE_NAME + " TEXT, "
			+ COLUMN_STYLE_PATH + " TEXT"
			+")";
	
	/**
	 * 插入内置经典样式
	 */
	public static final String INSERT_CLASSIC_SQL = "INSERT INTO " + 
			"\"" + TABLE_NAME + "\""
            + " VALUES (1, " + 
            		TYPE_IMAGE + ", " 
            		+ "\"skin_classic_iamge\", " 
            		+ "\"\", " 
            		+ "\"\", "
            		+ "\"\"" + ")";
	
	/**
	 * 插入内置样式 1
	 */
	public static final String INSERT_SKIN_1_SQL = "INSERT INTO " + 
			"\"" + TABLE_NAME + "\""
			+ " VALUES (2, " + 
					TYPE_IMAGE + ", " 
					+ "\"skin_iamge1\", " 
					+ "\"\", " 
					+ "\"\", "
					+ "\"\"" + ")";
	
	/**
	 * 插入内置样式 2
	 */
	public static final String INSERT_SKIN_2_SQL = "INSERT INTO " + 
			"\"" + TABLE_NAME + "\""
			+ " VALUES (3, " + 
					TYPE_IMAGE + ", " 
					+ "\"skin_iamge2\", " 
					+ "\"\", " 
					+ "\"\", "
					+ "\"\"" + ")";
	
	/**
	 * 插入内置样式 3
	 */
	public static final String INSERT_SKIN_3_SQL = "INSERT INTO " + 
			"\"" + TABLE_NAME + "\""
			+ " VALUES (4, " + 
					TYPE_IMAGE + ", " 
					+ "\"skin_iamge3\", " 
					+ "\"\", " 
					+ "\"\", "
					+ "\"\"" + ")";
	
	/**
	 * 插入内置样式 4
	 */
	public static final String INSERT_SKIN_4_SQL = "INSERT INTO " + 
			"\"" + TABLE_NAME + "\""
			+ " VALUES (5, " + 
					TYPE_IMAGE + ", " 
					+ "\"skin_iamge4\", " 
					+ "\"\", " 
					+ "\"\", "
					+ "\"\"" + ")";
	
	/**
	 * 插入内置样式 5
	 */
	public static final String INSERT_SKIN_5_SQL = "INSERT INTO " + 
			"\"" + TABLE_NAME + "\""
			+ " VALUES (6, " + 
					TYPE_IMAGE + ", " 
					+ "\"skin_iamge5\", " 
					+ "\"\", " 
					+ "\"\", "
					+ "\"\"" + ")";
	
	/**
	 * 插入内置样式 6
	 */
	public static final String INSERT_SKIN_6_SQL = "INSERT INTO " + 
			"\"" + TABLE_NAME + "\""
			+ " VALUES (7, " + 
					TYPE_IMAGE + ", " 
					+ "\"skin_iamge6\", " 
					+ "\"\", " 
					+ "\"\", "
					+ "\"\"" + ")";
	
	/**
	 * 插入内置样式 7
	 */
	public static final String INSERT_SKIN_7_SQL = "INSERT INTO " + 
			"\"" + TABLE_NAME + "\""
			+ " VALUES (14, " + 
					TYPE_IMAGE + ", " 
					+ "\"skin_iamge7\", " 
					+ "\"\", " 
					+ "\"\", "
					+ "\"\"" + ")";
	
	/**
	 * 插入内置样式 8
	 */
	public static final String INSERT_SKIN_8_SQL = "INSERT INTO " + 
			"\"" + TABLE_NAME + "\""
			+ " VALUES (15, " + 
					TYPE_IMAGE + ", " 
					+ "\"skin_iamge8\", " 
					+ "\"\", " 
					+ "\"\", "
					+ "\"\"" + ")";
	
	/**
	 * 插入内置样式 9
	 */
	public static final String INSERT_SKIN_9_SQL = "INSERT INTO " + 
			"\"" + TABLE_NAME + "\""
			+ " VALUES (16, " + 
					TYPE_IMAGE + ", " 
					+ "\"skin_iamge9\", " 
					+ "\"\", " 
					+ "\"\", "
					+ "\"\"" + ")";
	
	/**
	 * 插入内置样式 10
	 */
	public static final String INSERT_SKIN_10_SQL = "INSERT INTO " + 
			"\"" + TABLE_NAME + "\""
			+ " VALUES (17, " + 
					TYPE_IMAGE + ", " 
					+ "\"skin_iamge10\", " 
					+ "\"\", " 
					+ "\"\", "
					+ "\"\"" + ")";
	
	/**
	 * 插入可下载样式 1
	 */
	public static final String INSERT_THUMB_1_SQL = "INSERT INTO " + 
			"\"" + TABLE_NAME + "\""
			+ " VALUES (8, " + 
					TYPE_DOWNLOADABLE + ", " 
					+ "\"skin_iamge_thumb_1\", " 
					+ "\"http://cdn.skins.example/resupgrade/dict/skin/1/bg-1.png\", " 
					+ "\"\", "
					+ "\"\"" + ")";
	
	/**
	 * 插入可下载样式 2
	 */
	public static final String INSERT_THUMB_2_SQL = "INSERT INTO " + 
			"\"" + TABLE_NAME + "\""
			+ " VALUES (9, " + 
					TYPE_DOWNLOADABLE + ", " 
					+ "\"skin_iamge_thumb_2\", " 
					+ "\"http://cdn.skins.example/resupgrade/dict/skin/1/bg-2.png\", " 
					+ "\"\", "
					+ "\"\"" + ")";
	
	/**
	* 插入可下载样式 3
	*/
	public static final String INSERT_THUMB_3_SQL = "INSERT INTO " + 
			"\"" + TABLE_NAME + "\""
			+ " VALUES (10, " + 
					TYPE_DOWNLOADABLE + ", " 
					+ "\"skin_iamge_thumb_3\", " 
					+ "\"http://cdn.skins.example/resupgrade/dict/skin/1/bg-3.png\", " 
					+ "\"\", "
					+ "\"\"" + ")";
	
	/**
	 * 插入可下载样式 4
	 */
	public static final String INSERT_THUMB_4_SQL = "INSERT INTO " + 
			"\"" + TABLE_NAME + "\""
			+ " VALUES (11, " + 
					TYPE_DOWNLOADABLE + ", " 
					+ "\"skin_iamge_thumb_4\", " 
					+ "\"http://cdn.skins.example/resupgrade/dict/skin/1/bg-4.png\", " 
					+ "\"\", "
					+ "\"\"" + ")";
	
	/**
	 * 插入可下载样式 5
	 */
	public static final String INSERT_THUMB_5_SQL = "INSERT INTO " + 
			"\"" + TABLE_NAME + "\""
			+ " VALUES (12, " + 
					TYPE_DOWNLOADABLE + ", " 
					+ "\"skin_iamge_thumb_5\", " 
					+ "\"http://cdn.skins.example/resupgrade/dict/skin/1/bg-5.png\", " 
					+ "\"\", "
					+ "\"\"" + ")";
	
	/**
	 * 插入可下载样式 6
	 */
	public static final String INSERT_THUMB_6_SQL = "INSERT INTO " + 
			"\"" + TABLE_NAME + "\""
			+ " VALUES (13, " + 
					TYPE_DOWNLOADABLE + ", " 
					+ "\"skin_iamge_thumb_6\", " 
					+ "\"http://cdn.skins.example/resupgrade/dict/skin/1/bg-6.png\", " 
					+ "\"\", "
					+ "\"\"" + ")";
	
	
	/**
	 * 皮肤记录
	 *
	 */
	public static class StyleRecord{
		/**
		 * The _id of the row that was read. It stays 0 when getStyle finds no row or fails.
		 */
		public int id;
		/**
		 * Holds one of the TYPE_ constants read from the row. It stays 0 (equal to TYPE_IMAGE)
		 * when no row was read.
		 */
		public int type;
		/**
		 * Holds an ImageStyle for TYPE_IMAGE, a DownloadableStyle for TYPE_DOWNLOADABLE, and a
		 * CustomStyle for any other stored type. It is null when no row was read.
		 */
		public Object data;
	}
	
	/**
	 * Holder for built-in skins; only the thumbnail column carries data for them.
	 */
	public static class ImageStyle{
		public String thumbnail;
	}
	
	/**
	 * Holder for downloadable skins. The seed rows store an empty stylePath, which updateStylePath
	 * can fill in later.
	 */
	public static class DownloadableStyle{
		public String thumbnail;
		public String downloadUrl;
		public String stylePath;
	}
	
	/**
	 * Holder for custom skins; their thumbnail and download URL columns are stored as empty
	 * strings.
	 */
	public static class CustomStyle{
		public String name;
		public String stylePath;
	}
	
	
	/**
	 * 
     * @Title: columnExists
     * @Description: 检查表中是否存在该列
     * @param context
     * @param columnName
     * @return
	 */
	private static boolean columnExists(Context context, String columnName){
		boolean exists;
		Cursor cursor = null;
		try {
			// A null projection asks for all columns, and the sort string appends a limit clause
			// so that at most one row is fetched. Only the cursor's column names are inspected,
			// not any row values.
			cursor = context.getContentResolver().query(DictProvider.STYLE_CONTENT_URI, null, 
					null,
					null,
					ID_COLUMN + " ASC limit 1 offset 0");

			// A null cursor counts as the column being absent, as does a column name the cursor
			// does not report.
			exists = (null != cursor && cursor.getColumnIndex(columnName) != -1);
		} catch (Exception e) {
			exists = false;
			// A Throwable created here has this catch block as its top stack frame, so the report
			// names this file and line, while e.toString() carries the exception class and
			// message.
			StackTraceElement[] stes = new Throwable().getStackTrace();
			String ste = stes[0].getFileName() + ":" + stes[0].getLineNumber();
			Analytics.reportError(ste, e.toString(), 
					"error_report_provider", "error_report_provider_key");
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		
		return exists;
	}
	
	
	/**
	 * 
     * @Title: insertStyle
     * @Description: 插入皮肤
     * @param context
     * @param type
     * @param data
     * @return
	 */
	public static int insertStyle(Context context, int type, Object data){
		
		// 0 doubles as the failure result. AUTOINCREMENT ids start at 1, so a successful insert
		// always returns a positive id.
		int id = 0;
		// An unknown type returns 0 at once, without touching the database.
		if(type != TYPE_IMAGE &&
				type != TYPE_DOWNLOADABLE &&
				type != TYPE_CUSTOM){
			return id;
		}
		
		// Columns the chosen type does not use are written as empty strings rather than left null.
		// For example, a TYPE_IMAGE row gets "" for its URL, name and path.
		String thumbnail = "";
		String downloadUrl = "";
		String name = "";
		String path = "";
		
		// These casts run before the try block, so data must be the holder class that matches
		// type. A mismatched or null data throws ClassCastException or NullPointerException to the
		// caller instead of being reported.
		if(type == TYPE_IMAGE){
			ImageStyle s = (ImageStyle)data;
			thumbnail = s.thumbnail;
		} else if(type == TYPE_DOWNLOADABLE){
			DownloadableStyle s = (DownloadableStyle)data;
			thumbnail = s.thumbnail;
			downloadUrl = s.downloadUrl;
			path = s.stylePath;
		} else{
			CustomStyle s = (CustomStyle)data;
			name = s.name;
			path = s.stylePath;
		}
		
		try {
			ContentResolver resolver = context.getContentResolver();
			ContentValues values = new ContentValues();
			values.put(COLUMN_TYPE, type);
			values.put(COLUMN_THUMBNAIL, thumbnail);
			values.put(COLUMN_DOWNLOAD_URL, downloadUrl);
			values.put(COLUMN_STYLE_NAME, name);
			values.put(COLUMN_STYLE_PATH, path);
			Uri ret = resolver.insert(DictProvider.STYLE_CONTENT_URI, values);
			if(null != ret){
				// The new id is parsed from the last path segment of the returned Uri; for
				// example, a last segment of "18" returns 18. A null Uri or one with no segments
				// leaves 0, and a non-numeric segment throws NumberFormatException, which is
				// caught below and also leaves 0.
				List<String> segs = ret.getPathSegments();
				if(segs != null && segs.size() > 0){
					String sid = segs.get(segs.size() - 1);
					id = Integer.parseInt(sid);
				}
			}
		} catch (Exception e) {
			StackTraceElement[] stes = new Throwable().getStackTrace();
			String ste = stes[0].getFileName() + ":" + stes[0].getLineNumber();
			Analytics.reportError(ste, e.toString(), 
					"error_report_provider", "error_report_provider_key");
		}
		
		return id;
	}

	/**
	 * 
     * @Title: deleteStyle
     * @Description: 删除皮肤
     * @param context
     * @param id
     * @return
	 */
	public static int deleteStyle(Context context, int id){
		
		// Holds the number of rows deleted. It is 0 when no row has this id or when the call
		// fails.
		int result = 0;

		try {
			ContentResolver resolver = context.getContentResolver();
			// The selection is built from an int, so it can contain only digits and a sign, and no
			// selection arguments are needed.
			String where = ID_COLUMN + "=" + id;
			result = resolver.delete(DictProvider.STYLE_CONTENT_URI, where, null);
		} catch (Exception e) {
			StackTraceElement[] stes = new Throwable().getStackTrace();
			String ste = stes[0].getFileName() + ":" + stes[0].getLineNumber();
			Analytics.reportError(ste, e.toString(), 
					"error_report_provider", "error_report_provider_key");
		}
		
		return result;
	}
	
	
	public static StyleRecord getStyle(Context context, int id){
		
		// The record is created up front so the caller never gets null. When no row is found or an
		// error occurs, it keeps id 0, type 0 and data null, so callers should check data or id
		// rather than type.
		StyleRecord record = new StyleRecord();

		String[] columns = new String[] {
				ID_COLUMN,
				COLUMN_TYPE,
				COLUMN_THUMBNAIL,
				COLUMN_DOWNLOAD_URL,
				COLUMN_STYLE_NAME,
				COLUMN_STYLE_PATH
		};

		Cursor cursor = null;
		try {
			ContentResolver resolver = context.getContentResolver();
			// _id is the primary key, so at most one row matches, and only the first row is read.
			String where = ID_COLUMN + "= " + id;
			cursor = resolver.query(DictProvider.STYLE_CONTENT_URI, columns, 
					where,
					null,
					ID_COLUMN + " ASC");
			if(cursor != null && cursor.getCount() > 0){
				cursor.moveToFirst();

				// Column indexes are looked up once by name, so the order of the projection does
				// not matter.
				int iId = cursor.getColumnIndex(ID_COLUMN);
				int iType = cursor.getColumnIndex(COLUMN_TYPE);
				int iThumbnail = cursor.getColumnIndex(COLUMN_THUMBNAIL);
				int iDownloadUrl = cursor.getColumnIndex(COLUMN_DOWNLOAD_URL);
				int iName = cursor.getColumnIndex(COLUMN_STYLE_NAME);
				int iPath = cursor.getColumnIndex(COLUMN_STYLE_PATH);

				
				int mId = cursor.getInt(iId);
				int type = cursor.getInt(iType);
				String thumbnail = cursor.getString(iThumbnail);
				String downloadUrl = cursor.getString(iDownloadUrl);
				String name = cursor.getString(iName);
				String path = cursor.getString(iPath);

				record.id = mId;
				record.type = type;
				
				// Only 0 and 1 are tested explicitly; any other stored type, including 2, is
				// rebuilt as a CustomStyle.
				if(type == TYPE_IMAGE){
					ImageStyle s = new ImageStyle();
					s.thumbnail = thumbnail;
					record.data = s;
				} else if(type == TYPE_DOWNLOADABLE){
					DownloadableStyle s = new DownloadableStyle();
					s.thumbnail = thumbnail;
					s.downloadUrl = downloadUrl;
					s.stylePath = path;
					record.data = s;
				} else{
					CustomStyle s = new CustomStyle();
					s.name = name;
					s.stylePath = path;
					record.data = s;
				}
			}
		} catch (Exception e) {
			StackTraceElement[] stes = new Throwable().getStackTrace();
			String ste = stes[0].getFileName() + ":" + stes[0].getLineNumber();
			Analytics.reportError(ste, e.toString(), 
					"error_report_provider", "error_report_provider_key");
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		
		return record;
	}
	
	
	public static List<StyleRecord> getStylesByType(Context context, int styleType){
		
		// Returns an empty list when no row has this type or when the query fails. If an exception
		// occurs partway through the loop, the records added before it are still returned.
		List<StyleRecord> result = new LinkedList<StyleRecord>();

		String[] columns = new String[] {
				ID_COLUMN,
				COLUMN_TYPE,
				COLUMN_THUMBNAIL,
				COLUMN_DOWNLOAD_URL,
				COLUMN_STYLE_NAME,
				COLUMN_STYLE_PATH
		};

		Cursor cursor = null;
		try {
			ContentResolver resolver = context.getContentResolver();
			// Rows are filtered by type and come back in ascending _id order. For example, the
			// seeded downloadable rows arrive as ids 8 through 13.
			String where = COLUMN_TYPE + "= " + styleType;
			cursor = resolver.query(DictProvider.STYLE_CONTENT_URI, columns, 
					where,
					null,
					ID_COLUMN + " ASC");
			if(cursor != null && cursor.getCount() > 0){
				cursor.moveToFirst();

				int iId = cursor.getColumnIndex(ID_COLUMN);
				int iType = cursor.getColumnIndex(COLUMN_TYPE);
				int iThumbnail = cursor.getColumnIndex(COLUMN_THUMBNAIL);
				int iDownloadUrl = cursor.getColumnIndex(COLUMN_DOWNLOAD_URL);
				int iName = cursor.getColumnIndex(COLUMN_STYLE_NAME);
				int iPath = cursor.getColumnIndex(COLUMN_STYLE_PATH);

				do {

					int mId = cursor.getInt(iId);
					int type = cursor.getInt(iType);
					String thumbnail = cursor.getString(iThumbnail);
					//跳过 id 为 9 的 "skin_iamge_thumb_2" 记录
					if(("skin_iamge_thumb_2".equals(thumbnail)) && (mId == 9)){
						continue;
					}
					// The remaining columns are read only for rows that are kept.
					String downloadUrl = cursor.getString(iDownloadUrl);
					String name = cursor.getString(iName);
					String path = cursor.getString(iPath);
					
					StyleRecord record = new StyleRecord();
					record.id = mId;
					record.type = type;
					
					if(type == TYPE_IMAGE){
						ImageStyle s = new ImageStyle();
						s.thumbnail = thumbnail;
						record.data = s;
					} else if(type == TYPE_DOWNLOADABLE){
						DownloadableStyle s = new DownloadableStyle();
						s.thumbnail = thumbnail;
						s.downloadUrl = downloadUrl;
						s.stylePath = path;
						record.data = s;
					} else{
						CustomStyle s = new CustomStyle();
						s.name = name;
						s.stylePath = path;
						record.data = s;
					}
					
					result.add(record);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			StackTraceElement[] stes = new Throwable().getStackTrace();
			String ste = stes[0].getFileName() + ":" + stes[0].getLineNumber();
			Analytics.reportError(ste, e.toString(), 
					"error_report_provider", "error_report_provider_key");
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		
		return result;
	}
	
	
	public static boolean updateStylePath(Context context, int id, String path){
		
		// Returns true when at least one row was updated, and false when no row has this id or the
		// call fails.
		boolean result = false;

		try {
			ContentResolver resolver = context.getContentResolver();
			String where = ID_COLUMN + "=" + id;
			ContentValues values = new ContentValues();
			// Only the path column changes; type, thumbnail, URL and name keep their stored
			// values.
			values.put(COLUMN_STYLE_PATH, path);
			int count = resolver.update(DictProvider.STYLE_CONTENT_URI, values, where, null);
			if(count > 0){
				result = true;
			}
		} catch (Exception e) {
			StackTraceElement[] stes = new Throwable().getStackTrace();
			String ste = stes[0].getFileName() + ":" + stes[0].getLineNumber();
			Analytics.reportError(ste, e.toString(), 
					"error_report_provider", "error_report_provider_key");
		}
		
		return result;
	}
	
	
	/**
	 * Writes path and name in a single update. Passing null for either stores null in that column,
	 * because ContentValues keeps null values.
	 */
	public static boolean updateStyle(Context context, int id, String path, String name){
		
		boolean result = false;

		try {
			ContentResolver resolver = context.getContentResolver();
			String where = ID_COLUMN + "=" + id;
			ContentValues values = new ContentValues();
			values.put(COLUMN_STYLE_PATH, path);
			values.put(COLUMN_STYLE_NAME, name);
			// The same rule as updateStylePath applies: a count of 0 (no such id) or an exception
			// both give false.
			int count = resolver.update(DictProvider.STYLE_CONTENT_URI, values, where, null);
			if(count > 0){
				result = true;
			}
		} catch (Exception e) {
			StackTraceElement[] stes = new Throwable().getStackTrace();
			String ste = stes[0].getFileName() + ":" + stes[0].getLineNumber();
			Analytics.reportError(ste, e.toString(), 
					"error_report_provider", "error_report_provider_key");
		}
		
		return result;
	}
}
