/*
 * Wraps one content-provider table of downloadable resources, one row per resource name. Each row
 * holds the server's latest version and URLs, the checksums for full and patch packages, and local
 * download progress. All reads and writes go through the ContentResolver at
 * DictProvider.DOWNLOAD_URI, and rows travel in and out as DownloadInfo objects, with
 * resource_name as the key for every single-row operation. The SQL constants give the current
 * schema, an older schema and the ALTER statements that add the missing columns, and the
 * has*Column checks let callers see which of those columns exist. Every method catches any
 * exception, reports it to Analytics, and returns an empty, default or false result instead of
 * throwing.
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

public class DownloadTable {
    public static final String TABLE_NAME = "download";

    /**
     * Current schema with fifteen columns and _id as an autoincrement key. Nothing in it makes
     * resource_name unique, so two rows may share a name.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS \"download\"( _id INTEGER PRIMARY KEY AUTOINCREMENT, resource_name TEXT, service_version INTEGER, service_userversion TEXT, support_version INTEGER, update_content TEXT, download_url TEXT, resource_size INTEGER, resource_md5 TEXT, patch_url TEXT, patch_md5 TEXT, source_md5 TEXT, local_download_version INTEGER, local_downloaded_size INTEGER, patch_update INTEGER)";
    /**
     * Older schema without patch_url, patch_md5, source_md5 and patch_update. Running the four
     * ADD_*_COLUMN statements on it yields the same column names as CREATE_TABLE_SQL, though the
     * added columns sit last instead of before the local_* columns.
     */
    public static final String CREATE_TABLE_SQL_V1 = "CREATE TABLE IF NOT EXISTS \"download\"( _id INTEGER PRIMARY KEY AUTOINCREMENT, resource_name TEXT, service_version INTEGER, service_userversion TEXT, support_version INTEGER, update_content TEXT, download_url TEXT, resource_size INTEGER, resource_md5 TEXT, local_download_version INTEGER, local_downloaded_size INTEGER)";
    
    //db upgrade sqls
    public static final String ADD_PATCH_URL_COLUMN = "ALTER TABLE download ADD COLUMN patch_url TEXT DEFAULT \"\"";
    public static final String ADD_PATCH_MD5_COLUMN = "ALTER TABLE download ADD COLUMN patch_md5 TEXT DEFAULT \"\"";
    public static final String ADD_SOURCE_MD5_COLUMN = "ALTER TABLE download ADD COLUMN source_md5 TEXT DEFAULT \"\"";
    /**
     * Because the default is 1, rows that existed before this column was added read back with
     * patchUpdate true, since both readers map any value above 0 to true.
     */
    public static final String ADD_PATCH_UPDATE_COLUMN = "ALTER TABLE download ADD COLUMN patch_update INTEGER DEFAULT 1";

    /**
     * The column names stay private, so code outside this class reaches the table only through
     * DownloadInfo and the methods below.
     */
    private static final String COLUMN_ID = "_id";                      // 行号
    private static final String COLUMN_RESOURCE_NAME = "resource_name"; // 资源名称
    private static final String COLUMN_SERVICE_VERSION = "service_version"; // 资源最新版本号
    private static final String COLUMN_SERVICE_USERVERSION = "service_userversion"; // 资源最新用户版本号
    private static final String COLUMN_SUPPORT_VERSION = "support_version"; // 资源支持版本号
    private static final String COLUMN_UPDATE_CONTENT = "update_content";   // 资源更新内容
    private static final String COLUMN_DOWNLOAD_URL = "download_url";       // 资源下载地址
    private static final String COLUMN_RESOURCE_SIZE = "resource_size";     // 资源总大小
    private static final String COLUMN_RESOURCE_MD5 = "resource_md5";       // 资源MD5
    private static final String COLUMN_PATCH_URL = "patch_url";             // 资源补丁包下载地址
    private static final String COLUMN_PATCH_MD5 = "patch_md5";             // 资源补丁包MD5
    private static final String COLUMN_SOURCE_MD5 = "source_md5";             // 源文件MD5
    private static final String COLUMN_LOCAL_DOWNLOAD_VERSION = "local_download_version";  // 本地已下载资源版本
    private static final String COLUMN_LOCAL_DOWNLOADED_SIZE = "local_downloaded_size";   // 本地下载的资源大小
    private static final String COLUMN_PATCH_UPDATE = "patch_update";        // 资源支持补丁包
    
    /**
     * Mutable row holder with one field per column except _id, so rows read back cannot be told
     * apart by id. patchUpdate is a boolean although the column stores an integer.
     */
    public static class DownloadInfo {
    	public String resourceName;
    	public int serviceVersion;
    	public String serviceUserVersion;
    	public int supportVersion;
    	public String updateContent;
    	public String downloadUrl;
    	public int resourceSize;
    	public String resourceMd5;
    	public String patchUrl;
    	public String patchMd5;
    	public String sourceMd5;
    	public int localDownloadVersion;
    	public int localDownloadedSize;
    	public boolean patchUpdate;
    }
    
    /**
     * Each of these four checks probes one column that the upgrade statements add. Each returns
     * false both when the column is absent and when the probe query fails or yields no cursor.
     */
    public static boolean hasPatchUrlColumn(Context context) {
    	return columnExists(context, COLUMN_PATCH_URL);
    }
    
    public static boolean hasPatchMd5Column(Context context) {
    	return columnExists(context, COLUMN_PATCH_MD5);
    }
    
    public static boolean hasSourceMd5Column(Context context) {
    	return columnExists(context, COLUMN_SOURCE_MD5);
    }
    
    public static boolean hasPatchUpdateColumn(Context context) {
    	return columnExists(context, COLUMN_PATCH_UPDATE);
    }

    // Reads at most one row only to inspect the cursor's column set
    private static boolean columnExists(Context context, String column) {
    	boolean exist = false;
        Cursor cursor = null;
    	try {
			cursor = context.getContentResolver().query(
					DictProvider.DOWNLOAD_URI, 
					null, 
					null, 
					null, 
                    COLUMN_ID + " ASC limit 1 offset 0");
			if(cursor != null) {
				// getColumnIndex returns -1 for a name not in the cursor's column list. That list
				// comes from the statement, not from row data, so the check also works on an empty
				// table.
				exist = 	cursor.getColumnIndex(column) != -1;
			}
		} catch (Exception e) {
            // Element 0 of a freshly made Throwable's stack is this line itself, so the report
            // carries this file's name and this catch block's line, not the place where e was
            // thrown.
            StackTraceElement stack = new Throwable().getStackTrace()[0];
			Analytics.reportError(stack.getFileName() + ":" + stack.getLineNumber(),
					e.toString(),
                    "error_report_provider", "error_report_provider_key");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		} 
    	return exist;
    }
    
	public static List<DownloadInfo> getAll(Context context) {
		// A list is returned even when the query fails, so callers get an empty list rather than
		// null. If an exception hits partway through the loop, the rows already read stay in the
		// list.
		List<DownloadInfo> downloadInfos = new LinkedList<DownloadInfo>();

        // The projection names all four upgrade-added columns. SQLite rejects a projection that
        // names a column the table lacks; such a failure lands in the catch below and leaves the
        // list empty, so the has*Column checks are the way to test the schema first.
        String[] projection = new String[]{
                COLUMN_RESOURCE_NAME, // 资源名称
                COLUMN_SERVICE_VERSION, // 资源最新版本号
                COLUMN_SERVICE_USERVERSION, // 资源最新用户版本号
                COLUMN_SUPPORT_VERSION, // 资源支持版本号
                COLUMN_UPDATE_CONTENT, // 资源更新内容
                COLUMN_DOWNLOAD_URL, // 资源下载地址
                COLUMN_RESOURCE_SIZE, // 资源总大小
                COLUMN_RESOURCE_MD5, // 资源MD5
                COLUMN_PATCH_URL, // 资源补丁包下载地址
                COLUMN_PATCH_MD5, // 资源补丁包MD5
                COLUMN_SOURCE_MD5, // 源文件MD5
                COLUMN_LOCAL_DOWNLOAD_VERSION, // 本地已下载资源版本
                COLUMN_LOCAL_DOWNLOADED_SIZE, // 本地下载的资源大小
                COLUMN_PATCH_UPDATE // 资源支持补丁包
        };

        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(
                    DictProvider.DOWNLOAD_URI,
                    projection,
                    null,
                    null,
                    null);

            if(cursor != null) {
                // getCount is checked before moveToFirst so an empty result skips the do-while,
                // which would otherwise read from a cursor that has no current row.
                if(cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // Column indexes are looked up once, outside the loop, and reused for every
                    // row.
                    int column_index_resourceName = cursor.getColumnIndex(COLUMN_RESOURCE_NAME);
                    int column_index_serviceVersion = cursor.getColumnIndex(COLUMN_SERVICE_VERSION);
                    int column_index_serviceUserVersion = cursor.getColumnIndex(COLUMN_SERVICE_USERVERSION);
                    int column_index_supportVersion = cursor.getColumnIndex(COLUMN_SUPPORT_VERSION);
                    int column_index_updateContent = cursor.getColumnIndex(COLUMN_UPDATE_CONTENT);
                    int column_index_downloadUrl = cursor.getColumnIndex(COLUMN_DOWNLOAD_URL);
                    int column_index_resourceSize = cursor.getColumnIndex(COLUMN_RESOURCE_SIZE);
                    int column_index_resourceMd5 = cursor.getColumnIndex(COLUMN_RESOURCE_MD5);
                    int column_index_patchUrl = cursor.getColumnIndex(COLUMN_PATCH_URL);
                    int column_index_patchMd5 = cursor.getColumnIndex(COLUMN_PATCH_MD5);
                    int column_index_sourceMd5 = cursor.getColumnIndex(COLUMN_SOURCE_MD5);
                    int column_index_localDownloadVersion = cursor.getColumnIndex(COLUMN_LOCAL_DOWNLOAD_VERSION);
                    int column_index_localDownloadedSize = cursor.getColumnIndex(COLUMN_LOCAL_DOWNLOADED_SIZE);
                    int column_index_patchUpdate = cursor.getColumnIndex(COLUMN_PATCH_UPDATE);
                    // The loop body runs once for the row moveToFirst selected and then once more
                    // for each moveToNext that returns true. Three stored rows give three entries,
                    // in whatever order the provider returns, since no sort order is passed.
                    do{
                        DownloadInfo downloadInfo = new DownloadInfo();
                        downloadInfo.resourceName = cursor.getString(column_index_resourceName);
                        downloadInfo.serviceVersion = cursor.getInt(column_index_serviceVersion);
                        downloadInfo.serviceUserVersion= cursor.getString(column_index_serviceUserVersion);
                        downloadInfo.supportVersion = cursor.getInt(column_index_supportVersion);
                        downloadInfo.updateContent = cursor.getString(column_index_updateContent);
                        downloadInfo.downloadUrl = cursor.getString(column_index_downloadUrl);
                        downloadInfo.resourceSize = cursor.getInt(column_index_resourceSize);
                        downloadInfo.resourceMd5 = cursor.getString(column_index_resourceMd5);
                        downloadInfo.patchUrl = cursor.getString(column_index_patchUrl);
                        downloadInfo.patchMd5 = cursor.getString(column_index_patchMd5);
                        downloadInfo.sourceMd5 = cursor.getString(column_index_sourceMd5);
                        downloadInfo.localDownloadVersion = cursor.getInt(column_index_localDownloadVersion);
                        downloadInfo.localDownloadedSize = cursor.getInt(column_index_localDownloadedSize);
                        // SQLite has no boolean type, so the flag is stored as an integer: a
                        // stored 1 reads back true and 0 reads back false.
                        if(cursor.getInt(column_index_patchUpdate) > 0) {
                            downloadInfo.patchUpdate = true;
                        } else {
                            downloadInfo.patchUpdate = false;
                        }
                        downloadInfos.add(downloadInfo);
                    } while(cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            // As in columnExists, the report names this catch block's own file and line.
            StackTraceElement stack = new Throwable().getStackTrace()[0];
            Analytics.reportError(stack.getFileName() + ":" + stack.getLineNumber(),
                    e.toString(),
                    "error_report_provider", "error_report_provider_key");
        } finally {
			if(cursor != null) {
				cursor.close();
			} 
		}

		return downloadInfos;
	}
	
	public static DownloadInfo getByResourceName(Context context, String resourceName) {
		// The result is never null. When no row matches, or the query fails before any field is
		// set, the caller gets a DownloadInfo with null strings, zero numbers and patchUpdate
		// false, so a miss shows up as resourceName == null.
		DownloadInfo downloadInfo = new DownloadInfo();

        String[] projection = new String[]{
                COLUMN_RESOURCE_NAME, // 资源名称
                COLUMN_SERVICE_VERSION, // 资源最新版本号
                COLUMN_SERVICE_USERVERSION, // 资源最新用户版本号
                COLUMN_SUPPORT_VERSION, // 资源支持版本号
                COLUMN_UPDATE_CONTENT, // 资源更新内容
                COLUMN_DOWNLOAD_URL, // 资源下载地址
                COLUMN_RESOURCE_SIZE, // 资源总大小
                COLUMN_RESOURCE_MD5, // 资源MD5
                COLUMN_PATCH_URL, // 资源补丁包下载地址
                COLUMN_PATCH_MD5, // 资源补丁包MD5
                COLUMN_SOURCE_MD5, // 源文件MD5
                COLUMN_LOCAL_DOWNLOAD_VERSION, // 本地已下载资源版本
                COLUMN_LOCAL_DOWNLOADED_SIZE, // 本地下载的资源大小
                COLUMN_PATCH_UPDATE // 资源支持补丁包
        };

        String selection = COLUMN_RESOURCE_NAME + " = ?";
        // String.valueOf turns a null name into the text "null", so a null argument matches only a
        // row whose name is literally that text instead of throwing.
        String[] selectionArgs = new String[]{String.valueOf(resourceName)};

        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(
                    DictProvider.DOWNLOAD_URI,
                    projection,
                    selection,
                    selectionArgs,
                    null);
            if(cursor != null) {
                // Only the first matching row is read. Because names are not unique, when
                // duplicates exist the row returned depends on the provider's row order.
                if(cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    int column_index_resourceName = cursor.getColumnIndex(COLUMN_RESOURCE_NAME);
                    int column_index_serviceVersion = cursor.getColumnIndex(COLUMN_SERVICE_VERSION);
                    int column_index_serviceUserVersion = cursor.getColumnIndex(COLUMN_SERVICE_USERVERSION);
                    int column_index_supportVersion = cursor.getColumnIndex(COLUMN_SUPPORT_VERSION);
                    int column_index_updateContent = cursor.getColumnIndex(COLUMN_UPDATE_CONTENT);
                    int column_index_downloadUrl = cursor.getColumnIndex(COLUMN_DOWNLOAD_URL);
                    int column_index_resourceSize = cursor.getColumnIndex(COLUMN_RESOURCE_SIZE);
                    int column_index_resourceMd5 = cursor.getColumnIndex(COLUMN_RESOURCE_MD5);
                    int column_index_patchUrl = cursor.getColumnIndex(COLUMN_PATCH_URL);
                    int column_index_patchMd5 = cursor.getColumnIndex(COLUMN_PATCH_MD5);
                    int column_index_sourceMd5 = cursor.getColumnIndex(COLUMN_SOURCE_MD5);
                    int column_index_localDownloadVersion = cursor.getColumnIndex(COLUMN_LOCAL_DOWNLOAD_VERSION);
                    int column_index_localDownloadedSize = cursor.getColumnIndex(COLUMN_LOCAL_DOWNLOADED_SIZE);
                    int column_index_patchUpdate = cursor.getColumnIndex(COLUMN_PATCH_UPDATE);
                    downloadInfo.resourceName = cursor.getString(column_index_resourceName);
                    downloadInfo.serviceVersion = cursor.getInt(column_index_serviceVersion);
                    downloadInfo.serviceUserVersion= cursor.getString(column_index_serviceUserVersion);
                    downloadInfo.supportVersion = cursor.getInt(column_index_supportVersion);
                    downloadInfo.updateContent = cursor.getString(column_index_updateContent);
                    downloadInfo.downloadUrl = cursor.getString(column_index_downloadUrl);
                    downloadInfo.resourceSize = cursor.getInt(column_index_resourceSize);
                    downloadInfo.resourceMd5 = cursor.getString(column_index_resourceMd5);
                    downloadInfo.patchUrl = cursor.getString(column_index_patchUrl);
                    downloadInfo.patchMd5 = cursor.getString(column_index_patchMd5);
                    downloadInfo.sourceMd5 = cursor.getString(column_index_sourceMd5);
                    downloadInfo.localDownloadVersion = cursor.getInt(column_index_localDownloadVersion);
                    downloadInfo.localDownloadedSize = cursor.getInt(column_index_localDownloadedSize);
                    if(cursor.getInt(column_index_patchUpdate) > 0) {
                        downloadInfo.patchUpdate = true;
                    } else {
                        downloadInfo.patchUpdate = false;
                    }
                }

            }
        } catch (Exception e) {
            StackTraceElement stack = new Throwable().getStackTrace()[0];
            Analytics.reportError(stack.getFileName() + ":" + stack.getLineNumber(),
                    e.toString(),
                    "error_report_provider", "error_report_provider_key");
        } finally {
			if(cursor != null) {
				cursor.close();
			} 
		}
		return downloadInfo;
	}
	
	/**
	 * Writes every DownloadInfo field as a new row and lets the provider assign _id. It does not
	 * look for an existing row with the same name, so calling it twice for one resource leaves two
	 * rows. Success means the provider returned a non-null row Uri.
	 */
	public static boolean insert(Context context, DownloadInfo downloadInfo) {
		boolean isSucceeded = false;
		try{
			ContentResolver resolver = context.getContentResolver();
			ContentValues values = new ContentValues();
			values.put(COLUMN_RESOURCE_NAME, downloadInfo.resourceName);
			values.put(COLUMN_SERVICE_VERSION, downloadInfo.serviceVersion);
			values.put(COLUMN_SERVICE_USERVERSION, downloadInfo.serviceUserVersion);
			values.put(COLUMN_SUPPORT_VERSION, downloadInfo.supportVersion);
			values.put(COLUMN_UPDATE_CONTENT, downloadInfo.updateContent);
			values.put(COLUMN_DOWNLOAD_URL, downloadInfo.downloadUrl);
			values.put(COLUMN_RESOURCE_SIZE, downloadInfo.resourceSize);
			values.put(COLUMN_RESOURCE_MD5, downloadInfo.resourceMd5);
			values.put(COLUMN_PATCH_URL, downloadInfo.patchUrl);
			values.put(COLUMN_PATCH_MD5, downloadInfo.patchMd5);
			values.put(COLUMN_SOURCE_MD5, downloadInfo.sourceMd5);
			values.put(COLUMN_LOCAL_DOWNLOAD_VERSION, downloadInfo.localDownloadVersion);
			values.put(COLUMN_LOCAL_DOWNLOADED_SIZE, downloadInfo.localDownloadedSize);
			// put(String, Boolean) stores the flag as 1 for true and 0 for false, which the
			// readers above turn back into a boolean with the > 0 test.
			values.put(COLUMN_PATCH_UPDATE, downloadInfo.patchUpdate);
			Uri retUri = resolver.insert(DictProvider.DOWNLOAD_URI, values);
			isSucceeded = (retUri != null);
		} catch (Exception e) {
            StackTraceElement stack = new Throwable().getStackTrace()[0];
			Analytics.reportError(stack.getFileName() + ":" + stack.getLineNumber(),
					e.toString(),
                    "error_report_provider", "error_report_provider_key");
		}
		
		return isSucceeded;
	}
	
	/**
	 * Overwrites every column except _id and resource_name on the rows whose name equals
	 * resourceName. The argument picks the rows, not downloadInfo.resourceName, so the stored name
	 * never changes here. Returns true when at least one row matched; no row is created, so a
	 * false result can mean the resource still needs insert.
	 */
	public static boolean updateByResourceName(Context context, String resourceName, DownloadInfo downloadInfo) {
		boolean isSucceeded = false;
		try{
			ContentResolver resolver = context.getContentResolver();
			ContentValues values = new ContentValues();
			values.put(COLUMN_SERVICE_VERSION, downloadInfo.serviceVersion);
			values.put(COLUMN_SERVICE_USERVERSION, downloadInfo.serviceUserVersion);
			values.put(COLUMN_SUPPORT_VERSION, downloadInfo.supportVersion);
			values.put(COLUMN_UPDATE_CONTENT, downloadInfo.updateContent);
			values.put(COLUMN_DOWNLOAD_URL, downloadInfo.downloadUrl);
			values.put(COLUMN_RESOURCE_SIZE, downloadInfo.resourceSize);
			values.put(COLUMN_RESOURCE_MD5, downloadInfo.resourceMd5);
			values.put(COLUMN_PATCH_URL, downloadInfo.patchUrl);
			values.put(COLUMN_PATCH_MD5, downloadInfo.patchMd5);
			values.put(COLUMN_SOURCE_MD5, downloadInfo.sourceMd5);
			values.put(COLUMN_LOCAL_DOWNLOAD_VERSION, downloadInfo.localDownloadVersion);
			values.put(COLUMN_LOCAL_DOWNLOADED_SIZE, downloadInfo.localDownloadedSize);
			values.put(COLUMN_PATCH_UPDATE, downloadInfo.patchUpdate);
			String whereClause = COLUMN_RESOURCE_NAME + " = ?";
			int ret = resolver.update(
					DictProvider.DOWNLOAD_URI, 
					values, 
					whereClause, 
					new String[]{String.valueOf(resourceName)});
			isSucceeded = (ret > 0);
		} catch (Exception e) {
            StackTraceElement stack = new Throwable().getStackTrace()[0];
			Analytics.reportError(stack.getFileName() + ":" + stack.getLineNumber(),
					e.toString(),
                    "error_report_provider", "error_report_provider_key");
		}
		
		return isSucceeded;
	}
	
	/**
	 * Touches only local_downloaded_size and leaves the rest of the row as last written, so
	 * progress can be recorded without resending a whole DownloadInfo. Returns false when no row
	 * has that name.
	 */
	public static boolean updateLocalDownloadedSize(Context context, String resourceName, int downloadedSize) {
		boolean isSucceeded = false;
		try{
			ContentResolver resolver = context.getContentResolver();
			ContentValues values = new ContentValues();
			values.put(COLUMN_LOCAL_DOWNLOADED_SIZE, downloadedSize);
			String whereClause = COLUMN_RESOURCE_NAME + "= ?";
			int ret = resolver.update(
					DictProvider.DOWNLOAD_URI, 
					values, 
					whereClause, 
					new String[]{String.valueOf(resourceName)});
			isSucceeded = (ret > 0);
		} catch (Exception e) {
            StackTraceElement stack = new Throwable().getStackTrace()[0];
			Analytics.reportError(stack.getFileName() + ":" + stack.getLineNumber(),
					e.toString(),
                    "error_report_provider", "error_report_provider_key");
		}
		
		return isSucceeded;
	}
	
	/**
	 * Changes only the patch_update flag of the named rows, stored as 1 or 0 as in insert. Returns
	 * false when no row has that name.
	 */
	public static boolean updatePatchUpdate(Context context, String resourceName, boolean patchUpdate) {
		boolean isSucceeded = false;
		try{
			ContentResolver resolver = context.getContentResolver();
			ContentValues values = new ContentValues();
			values.put(COLUMN_PATCH_UPDATE, patchUpdate);
			String whereClause = COLUMN_RESOURCE_NAME + "= ?";
			int ret = resolver.update(
					DictProvider.DOWNLOAD_URI, 
					values, 
					whereClause, 
					new String[]{String.valueOf(resourceName)});
			isSucceeded = (ret > 0);
		} catch (Exception e) {
            StackTraceElement stack = new Throwable().getStackTrace()[0];
			Analytics.reportError(stack.getFileName() + ":" + stack.getLineNumber(),
					e.toString(),
                    "error_report_provider", "error_report_provider_key");
		}
		
		return isSucceeded;
	}

	/**
	 * Removes every row with that name, duplicates included, and returns true when at least one
	 * was removed. Deleting a name that is not present returns false without reporting an error.
	 */
	public static boolean deleteByResourceName(Context context, String resourceName) {
		boolean isSucceeded = false;
		try{
			ContentResolver resolver = context.getContentResolver();
			String whereClause = COLUMN_RESOURCE_NAME + "= ?";
			int ret = resolver.delete(
					DictProvider.DOWNLOAD_URI, 
					whereClause, 
					new String[]{String.valueOf(resourceName)});
			isSucceeded = (ret > 0);
		} catch (Exception e) {
            StackTraceElement stack = new Throwable().getStackTrace()[0];
			Analytics.reportError(stack.getFileName() + ":" + stack.getLineNumber(),
					e.toString(),
                    "error_report_provider", "error_report_provider_key");
		}
		
		return isSucceeded;
	}
}
