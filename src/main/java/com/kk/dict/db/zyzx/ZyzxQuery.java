/*
 * Reads every row of the zyzx table that belongs to one character id, with columns chosen by a bit
 * mask. buildColumns maps the flags to column names, and queryByZiId selects those columns ordered
 * by the sort column and walks the cursor. readRow copies each requested column into a ZyzxRow.
 * The query reports exceptions without rethrowing, closes its cursor in every case and returns an
 * empty list when nothing matches.
 */
package com.kk.dict.db.zyzx;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.kk.dict.stats.Analytics;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ZyzxQuery {

	/**
	 * Covers every flag bit defined here, so all five columns are selected.
	 */
	public static final long FLAG_ALL = 0xffff;

	public static final long FLAG_ID = 1 << 0;

	public static final long FLAG_ZI_ID = 1 << 1;

	public static final long FLAG_TYPE = 1 << 2;

	public static final long FLAG_MARK = 1 << 3;

	public static final long FLAG_IMAGE = 1 << 4;

	private static final String TABLE_NAME = "zyzx";

	// column names
	private static final String COLUMN_ID = "_id";
	private static final String COLUMN_ZI_ID = "zi_id";
	private static final String COLUMN_TYPE = "type";
	private static final String COLUMN_MARK = "mark";
	private static final String COLUMN_IMAGE = "image";
	private static final String COLUMN_SORT = "sort";

	/**
	 * row result.
	 * 
	 */
	public static class ZyzxRow {
		/**
		 * Fields that were not selected stay 0 or null, and NULL column values are stored as null
		 * without any substitute.
		 */
		public int entryId;
		public int ziId;
		public String type;
		public String mark;
		public byte[] imageData;
	}

	static List<ZyzxRow> queryByZiId(SQLiteDatabase db, int ziId, long columnFlags) {
		// Starts as an empty list so a miss or an exception still returns a non-null list.
		List<ZyzxRow> rows = new ArrayList<ZyzxRow>(0);

		// FLAG_ID is always added, e.g. FLAG_TYPE | FLAG_MARK | FLAG_IMAGE (28) becomes 29 and
		// selects _id, type, mark and image.
		List<String> columns = buildColumns(columnFlags | FLAG_ID);
		// The id is put straight into the clause, e.g. 7 gives "zi_id = 7".
		String selection = COLUMN_ZI_ID + " = " + ziId;

		Cursor cursor = null;
		try {
			// The sort column is used only for ordering and does not have to be among the selected
			// columns.
			cursor = db.query(TABLE_NAME, columns.toArray(new String[0]), selection, null, null, null, COLUMN_SORT + " ASC");
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();

				// The list is sized to the row count; the do-while reads the current row before
				// advancing, so the first row is collected too.
				rows = new ArrayList<ZyzxRow>(cursor.getCount());
				do {
					ZyzxRow row = readRow(columns, cursor);
					rows.add(row);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			StackTraceElement stack = new Throwable().getStackTrace()[0];
			Analytics.reportError(stack.getFileName()+":"+stack.getLineNumber(), e.toString(), "error_report_db", "error_report_db_key_zyzx");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return rows;
	}

	/**
	 * @param columns
	 *            - column names
	 * @param c
	 *            - cursor containing the data response to the select query.
	 * 
	 * @return row object
	 */
	private static ZyzxRow readRow(List<String> columns, Cursor c) {
		ZyzxRow row = new ZyzxRow();
		if (columns.contains(COLUMN_ID)) {
			// Each column is read only if requested, and its index is found by name, so the order
			// of the column list does not matter.
			int columnIndex = c.getColumnIndex(COLUMN_ID);
			row.entryId = c.getInt(columnIndex);
		}
		if (columns.contains(COLUMN_ZI_ID)) {
			int columnIndex = c.getColumnIndex(COLUMN_ZI_ID);
			row.ziId = c.getInt(columnIndex);
		}
		if (columns.contains(COLUMN_TYPE)) {
			int columnIndex = c.getColumnIndex(COLUMN_TYPE);
			row.type = c.getString(columnIndex);
		}
		if (columns.contains(COLUMN_MARK)) {
			int columnIndex = c.getColumnIndex(COLUMN_MARK);
			row.mark = c.getString(columnIndex);
		}
		if (columns.contains(COLUMN_IMAGE)) {
			int columnIndex = c.getColumnIndex(COLUMN_IMAGE);
			row.imageData = c.getBlob(columnIndex);
		}
		return row;
	}

	/**
	 * mapping from flags to columns.
	 * 
	 * @param columnFlag
	 *            flag to map
	 * @return column names
	 */
	private static List<String> buildColumns(long columnFlag) {
		// Names are added in bit order, _id, zi_id, type, mark, image, e.g. flags 3 give [_id,
		// zi_id].
		List<String> columns = new LinkedList<String>();
		if ((columnFlag & FLAG_ID) != 0) {
			columns.add(COLUMN_ID);
		}
		if ((columnFlag & FLAG_ZI_ID) != 0) {
			columns.add(COLUMN_ZI_ID);
		}
		if ((columnFlag & FLAG_TYPE) != 0) {
			columns.add(COLUMN_TYPE);
		}
		if ((columnFlag & FLAG_MARK) != 0) {
			columns.add(COLUMN_MARK);
		}
		if ((columnFlag & FLAG_IMAGE) != 0) {
			columns.add(COLUMN_IMAGE);
		}
		return columns;
	}
}
