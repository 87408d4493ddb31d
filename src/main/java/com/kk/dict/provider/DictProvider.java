/*
 * Content provider that exposes nine SQLite tables under one authority, each as a collection URI
 * and as a single-row URI ending in a numeric id. Every operation resolves the URI to a table name
 * through the matcher and narrows the selection to one row for single-row URIs. It then delegates
 * to the database helper and notifies observers of the URI when rows changed. query registers its
 * cursor for those notifications, so watchers requery after writes.
 */
package com.kk.dict.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

public class DictProvider extends ContentProvider {

	public static final String AUTHORITY = "com.kk.dict";

	public static final Uri SETTING_URI = Uri.parse("content://" + AUTHORITY + "/" + SettingsStore.TABLE_NAME);
	public static final Uri SEARCH_HISTORY_URI = Uri.parse("content://" + AUTHORITY + "/" + SearchHistoryTable.TABLE_NAME);
	public static final Uri NEW_WORD_URI = Uri.parse("content://" + AUTHORITY + "/" + NewWordTable.TABLE_NAME);
	public static final Uri MY_NEW_WORD_URI = Uri.parse("content://" + AUTHORITY + "/" + NewWordDao.TABLE_NAME);
	public static final Uri DOWNLOAD_URI = Uri.parse("content://" + AUTHORITY + "/" + DownloadTable.TABLE_NAME);
	public static final Uri CONTENT_MY_BOOK_URI = Uri.parse("content://" + AUTHORITY + "/" + MyBookDao.TABLE_NAME);
	public static final Uri STYLE_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + StyleProvider.TABLE_NAME);
	public static final Uri STUDY_PLAN_URI = Uri.parse("content://" + AUTHORITY + "/" + StudyPlanTable.TABLE_NAME);
	public static final Uri CONTENT_MOMENT_URI = Uri.parse("content://" + AUTHORITY + "/" + MomentDao.TABLE_NAME);

	/**
	 * Order matters: a table's index here fixes its match codes, so reordering or inserting
	 * entries changes which code maps to which table.
	 */
	private static final String[] TABLES = new String[] {
			SettingsStore.TABLE_NAME,
			SearchHistoryTable.TABLE_NAME,
			NewWordTable.TABLE_NAME,
			NewWordDao.TABLE_NAME,
			DownloadTable.TABLE_NAME,
			MyBookDao.TABLE_NAME,
			StyleProvider.TABLE_NAME,
			StudyPlanTable.TABLE_NAME,
			MomentDao.TABLE_NAME
	};

	// match codes: 2 * table index for the table, 2 * table index + 1 for one row
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		for (int i = 0; i < TABLES.length; i++) {
			MATCHER.addURI(AUTHORITY, TABLES[i], i * 2);
			MATCHER.addURI(AUTHORITY, TABLES[i] + "/#", i * 2 + 1);
		}
	}

	private DictDataBaseHelper helper;

	@Override
	public boolean onCreate() {
		helper = new DictDataBaseHelper(getContext(), DictDataBaseHelper.DATABASE_NAME,
				DictDataBaseHelper.DATABASE_VERSION);
		return true;
	}

	private static String tableOf(Uri uri) {
		int match = MATCHER.match(uri);
		if (match == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Unknown uri: " + uri);
		}
		// Integer division drops the row bit: codes 4 and 5 both give TABLES[2].
		return TABLES[match / 2];
	}

	// adds "_id = <row>" to the selection when the uri names one row
	private static String withRowId(Uri uri, String selection) {
		// Callers evaluate tableOf first, so an unknown URI has already thrown before this check;
		// even codes are whole tables and keep the selection as given.
		if (MATCHER.match(uri) % 2 == 0) {
			return selection;
		}
		// e.g. .../<table>/7 with selection word=? gives _id=7 AND (word=?); the caller's clause
		// is parenthesised so an OR inside it cannot widen the match beyond row 7.
		String where = "_id=" + ContentUris.parseId(uri);
		return TextUtils.isEmpty(selection) ? where : where + " AND (" + selection + ")";
	}

	@Override
	public String getType(Uri uri) {
		String table = tableOf(uri);
		if (MATCHER.match(uri) % 2 == 0) {
			// Collection and single-row URIs get the dir and item MIME types, each suffixed with
			// the table name.
			return "vnd.android.cursor.dir/vnd.kk.dict." + table;
		}
		return "vnd.android.cursor.item/vnd.kk.dict." + table;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = helper.query(tableOf(uri), projection, withRowId(uri, selection), selectionArgs, null, null,
				sortOrder, null);
		if (cursor != null) {
			// Watchers of this URI are told to requery when insert, bulkInsert, update or delete
			// later notify it.
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
		}
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long rowId = helper.insert2(tableOf(uri), values);
		// A row id of 0 or less is taken as failure: null is returned and no notification is sent.
		if (rowId <= 0) {
			return null;
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, rowId);
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		int count = helper.bulkInsert(tableOf(uri), values);
		// Observers hear about the write only when at least one row went in.
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = helper.update2(tableOf(uri), values, withRowId(uri, selection), selectionArgs);
		// An update that matched no rows sends no notification.
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = helper.delete2(tableOf(uri), withRowId(uri, selection), selectionArgs);
		// As with update, only an actual deletion notifies observers.
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}
}
