/*
 * Reads one row of the shuowen table by id, filling only the fields whose flag bits are requested,
 * with the id column always included. The note column holds a binary blob that readRecord()
 * decodes with BlobCodec, and missing text or note values become empty strings. Query failures are
 * reported to analytics and swallowed.
 */
package com.kk.dict.shuowen;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.kk.dict.stats.Analytics;
import com.kk.dict.utils.BlobCodec;

import java.util.LinkedList;
import java.util.List;

public class ShuowenTable {
    private static final String TABLE_NAME = "shuowen";

    private static final String ID_COLUMN = "_id";
    private static final String TEXT_COLUMN = "zi";
    private static final String NOTE_COLUMN = "zhujie";

    public static class ShuowenRecord {
        public int id;
        public String text;
        public String note;
    }

    /**
     * FLAG_ALL covers all three bits; higher bits are ignored.
     */
    public static final long FLAG_ID = 0x01;
    public static final long FLAG_TEXT = 0x02;
    public static final long FLAG_NOTE = 0x04;
    public static final long FLAG_ALL = 0xFFFF;

    static ShuowenRecord queryRecord(SQLiteDatabase db, int id, long field) {
        List<String> columns = buildColumns(FLAG_ID | field);
        // Unlike the movie table, the id is compared without quotes, e.g. _id=42.
        String selection = ID_COLUMN + "=" + id;

        ShuowenRecord record = new ShuowenRecord();
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, columns.toArray(new String[0]), selection, null, null, null, null);
            if (cursor != null) {
                // No matching row returns a record with id 0 and null text and note.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    record = readRecord(columns, cursor);
                }
            }
        } catch (Exception e) {
            StackTraceElement[] stackTrace = new Throwable().getStackTrace();
            StackTraceElement currentStack = stackTrace[0];
            Analytics.reportError(currentStack.getFileName() + ":" + currentStack.getLineNumber(), e.toString(), "error_report_db1", "error_report_db1_key_shuowen");
        } finally {
            if (cursor != null) {

                cursor.close();
            }
        }

        return record;
    }

    private static ShuowenRecord readRecord(List<String> columns, Cursor cursor) {
        ShuowenRecord record = new ShuowenRecord();

        if (columns.contains(ID_COLUMN)) {
            record.id = cursor.getInt(cursor.getColumnIndex(ID_COLUMN));
        }

        if (columns.contains(TEXT_COLUMN)) {
            record.text = cursor.getString(cursor.getColumnIndex(TEXT_COLUMN));
            // Null text becomes an empty string so callers need no null check.
            if (record.text == null) {
                record.text = "";
            }
        }

        if (columns.contains(NOTE_COLUMN)) {
            byte[] blob = cursor.getBlob(cursor.getColumnIndex(NOTE_COLUMN));
            if (blob != null) {
                // only whole 16-byte blocks are decoded
                int len = blob.length / 16 * 16;
                // E.g. a 37-byte blob decodes its first 32 bytes; one under 16 bytes leaves len at
                // 0, nothing is decoded and the note becomes empty.
                if (len >= 16) {
                    record.note = BlobCodec.decode(blob, len);
                }
            }
            if (record.note == null) {
                record.note = "";
            }
        }

        return record;
    }

    private static List<String> buildColumns(long flag) {
        List<String> columns = new LinkedList<String>();

        if ((flag & FLAG_ID) != 0) {
            columns.add(ID_COLUMN);
        }

        // Flags can be combined, e.g. FLAG_NOTE alone yields 0x05 once FLAG_ID is added, giving
        // the columns _id and zhujie.
        if ((flag & FLAG_TEXT) != 0) {
            columns.add(TEXT_COLUMN);
        }

        if ((flag & FLAG_NOTE) != 0) {
            columns.add(NOTE_COLUMN);
        }

        return columns;
    }
}
