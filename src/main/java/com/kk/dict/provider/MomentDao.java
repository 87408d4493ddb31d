/*
 * Reads and writes moment rows through the content resolver at DictProvider.CONTENT_MOMENT_URI,
 * mapping each row to and from the public-field Moment holder. The column constants feed both
 * CREATE_TABLE_SQL and the COLUMNS projection, and fromCursor fills a Moment only for the columns
 * in the list it is given. The two query methods catch any exception, report it through Analytics
 * and return what they have (an empty or partial list, or null), while update3, insert3 and
 * deleteById let resolver exceptions reach the caller.
 */
package com.kk.dict.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.kk.dict.stats.Analytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MomentDao {

	public static final String TABLE_NAME = "moment";
	public static final String ID = BaseColumns._ID;
	public static final String DICT_ID = "dict_id";
	public static final String PINYIN = "pinyin";
	public static final String WORD = "word";
	public static final String TYPE = "type";
	public static final String COMMENT = "comment";
	public static final String SHIYI_ID = "shiyi_id";
	public static final String SHIYI = "shiyi";
	public static final String TIME_CREATE = "time_create";
	public static final String TIME_UPDATE = "time_update";
	/**
	 * Bit values from 1 to 512; each shift is done on an int and then widened to long, e.g.
	 * FLAG_512 is 1 << 9 = 512.
	 */
	public static final long FLAG_1 = 0x01;
	public static final long FLAG_2 = 0x01 << 1;
	public static final long FLAG_4 = 0x01 << 2;
	public static final long FLAG_8 = 0x01 << 3;
	public static final long FLAG_16 = 0x01 << 4;
	public static final long FLAG_32 = 0x01 << 5;
	public static final long FLAG_64 = 0x01 << 6;
	public static final long FLAG_128 = 0x01 << 7;
	public static final long FLAG_256 = 0x01 << 8;
	public static final long FLAG_512 = 0x01 << 9;
	/**
	 * Projection used by both queries and passed to fromCursor as a list, so every Moment field is
	 * filled; a column added here must also be added to CREATE_TABLE_SQL and to fromCursor.
	 */
	private static final String[] COLUMNS = new String[] { ID, DICT_ID,
			PINYIN, WORD, TYPE, COMMENT, SHIYI_ID, SHIYI, TIME_CREATE,
			TIME_UPDATE };
	/**
	 * ID is declared INTEGER PRIMARY KEY, which in SQLite makes it the rowid of the row.
	 */
	public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME + "(" + ID + " INTEGER PRIMARY KEY, " + DICT_ID
			+ " INTEGER, " + PINYIN + " TEXT, " + WORD + " TEXT, " + TYPE
			+ " INTEGER, " + COMMENT + " TEXT, " + SHIYI_ID + " INTEGER, "
			+ SHIYI + " BLOB, " + TIME_CREATE + " INTEGER, " + TIME_UPDATE
			+ " INTEGER)";

	/**
	 * Plain holder for one row; its fields match the column constants one to one and carry no
	 * validation.
	 */
	public static class Moment {

		public int id;
		public int dictId;
		public String pinyin;
		public String word;
		public int type;
		public String comment;
		public int shiyiId;
		public String shiyi;
		public long timeCreate;
		public long timeUpdate;
	}

	/**
	 * Returns every moment ordered by time_create, newest first when descendant is true; it never
	 * returns null, and an empty list means either no rows or an error before the first row was
	 * read.
	 */
	static ArrayList<Moment> queryAll(Context context, boolean descendant) {
		ArrayList<Moment> momentList = new ArrayList<Moment>();
		Cursor cursor = null;
		try {
			// Always-true filter, so the query matches all rows.
			String selection = "1 = 1";
			String[] selectionArgs = null;
			String sortOrder = TIME_CREATE
					+ (descendant ? " DESC " : " ASC ");

			cursor = context.getContentResolver().query(
					DictProvider.CONTENT_MOMENT_URI, COLUMNS, selection,
					selectionArgs, sortOrder);

			// A null or empty cursor skips the loop and leaves the list empty; moveToFirst must
			// run before the do-while reads the first row.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					Moment moment = fromCursor(Arrays.asList(COLUMNS), cursor);
					momentList.add(moment);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			// Frame 0 of a fresh Throwable is this method at this line, so the report names this
			// spot rather than the place where the exception was thrown.
			StackTraceElement element = new Throwable().getStackTrace()[0];
			Analytics.reportError(
					element.getFileName() + ":" + element.getLineNumber(),
					e.toString(), "error_report_other",
					"error_report_other_view");

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return momentList;
	}

	/**
	 * Returns the moment whose _id equals momentId, or null when no row matches or the query
	 * fails; only the first row of the cursor is read.
	 */
	static Moment queryById(Context context, int momentId) {
		Moment moment = null;
		Cursor cursor = null;
		try {
			String[] selectionArgs = null;
			// The id goes into the selection text as a number, e.g. momentId 7 gives "_id = 7", so
			// no selection arguments are needed.
			String selection = ID + " = " + String.valueOf(momentId);
			cursor = context.getContentResolver().query(
					DictProvider.CONTENT_MOMENT_URI, COLUMNS, selection,
					selectionArgs, null);

			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				moment = fromCursor(Arrays.asList(COLUMNS), cursor);
			}
		} catch (Exception e) {
			StackTraceElement element = new Throwable().getStackTrace()[0];
			Analytics.reportError(
					element.getFileName() + ":" + element.getLineNumber(),
					e.toString(), "error_report_other",
					"error_report_other_view");
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return moment;
	}

	/**
	 * Overwrites every column except ID in the row whose _id equals id, using the fields of data,
	 * and returns the count the resolver reports; data.id is ignored, so the id argument alone
	 * picks the row.
	 */
	static int update3(Context context, Moment data, int id) {
		ContentValues values = new ContentValues();
		int value = -1;
		values.put(DICT_ID, data.dictId);
		values.put(PINYIN, data.pinyin);
		values.put(WORD, data.word);
		values.put(TYPE, data.type);
		values.put(COMMENT, data.comment);
		values.put(SHIYI_ID, data.shiyiId);
		values.put(SHIYI, data.shiyi);
		values.put(TIME_CREATE, data.timeCreate);
		values.put(TIME_UPDATE, data.timeUpdate);
		StringBuilder selectionStringBuilder = new StringBuilder();
		selectionStringBuilder.append(ID).append("=?");
		String[] selectionArgs = { String.valueOf(id) };
		value = context.getContentResolver().update(
				DictProvider.CONTENT_MOMENT_URI, values,
				selectionStringBuilder.toString(), selectionArgs);
		return value;
	}

	/**
	 * Inserts data as a new row without putting ID, so data.id is not written and the row id comes
	 * from the insert; returns the Uri the resolver hands back.
	 */
	static Uri insert3(Context context, Moment data) {
		ContentValues values = new ContentValues();
		values.put(DICT_ID, data.dictId);
		values.put(PINYIN, data.pinyin);
		values.put(WORD, data.word);
		values.put(TYPE, data.type);
		values.put(COMMENT, data.comment);
		values.put(SHIYI_ID, data.shiyiId);
		values.put(SHIYI, data.shiyi);
		values.put(TIME_CREATE, data.timeCreate);
		values.put(TIME_UPDATE, data.timeUpdate);
		final Uri uri = context.getContentResolver().insert(
				DictProvider.CONTENT_MOMENT_URI, values);
		return uri;
	}

	/**
	 * Deletes the row with the given _id and returns the resolver's count of deleted rows, e.g. 0
	 * when no row has that id.
	 */
	static int deleteById(Context context, int id) {
		StringBuilder selectionStringBuilder = new StringBuilder();
		selectionStringBuilder.append(ID).append("=?");
		String[] selectionArgs = { String.valueOf(id) };
		return context.getContentResolver().delete(
				DictProvider.CONTENT_MOMENT_URI,
				selectionStringBuilder.toString(), selectionArgs);
	}

	/**
	 * Builds a Moment from the cursor's current row, reading only the columns named in columns;
	 * fields for absent columns keep their Java defaults (0 or null). The cursor must already be
	 * positioned on a row.
	 */
	private static Moment fromCursor(List<String> columns, Cursor cursor) {
		Moment data = new Moment();
		if (columns.contains(ID)) {
			data.id = cursor.getInt(cursor.getColumnIndex(ID));
		}
		if (columns.contains(DICT_ID)) {
			data.dictId = cursor.getInt(cursor.getColumnIndex(DICT_ID));
		}
		if (columns.contains(PINYIN)) {
			data.pinyin = cursor.getString(cursor.getColumnIndex(PINYIN));
		}
		if (columns.contains(WORD)) {
			data.word = cursor.getString(cursor.getColumnIndex(WORD));
		}
		if (columns.contains(TYPE)) {
			data.type = cursor.getInt(cursor.getColumnIndex(TYPE));
		}
		if (columns.contains(COMMENT)) {
			data.comment = cursor.getString(cursor.getColumnIndex(COMMENT));
		}
		if (columns.contains(SHIYI_ID)) {
			data.shiyiId = cursor.getInt(cursor.getColumnIndex(SHIYI_ID));
		}
		if (columns.contains(SHIYI)) {
			data.shiyi = cursor.getString(cursor.getColumnIndex(SHIYI));
		}
		if (columns.contains(TIME_CREATE)) {
			data.timeCreate = cursor
					.getLong(cursor.getColumnIndex(TIME_CREATE));
		}
		if (columns.contains(TIME_UPDATE)) {
			data.timeUpdate = cursor
					.getLong(cursor.getColumnIndex(TIME_UPDATE));
		}
		return data;
	}
}
