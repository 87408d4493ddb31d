/*
 * Fetches one row of the fangyan table by _id into a DialectRecord and fills in only the columns
 * chosen by a bit mask. queryById builds the column list with buildColumns, queries the handle the
 * caller supplies, and passes the first row to readRecord, which decodes the note blob with
 * BlobCodec. A query error is reported to Analytics and returns an empty record. Any cursor that
 * was returned is closed in the finally block.
 */
package com.kk.dict.dialect;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.kk.dict.stats.Analytics;
import com.kk.dict.utils.BlobCodec;

import java.util.LinkedList;
import java.util.List;

public class DialectQuery
{

    /**
     * Fields that were not requested keep their defaults: id 0 and null strings.
     */
    public static class DialectRecord
    {
        public int id;
        public String character;
        public String note;
    }

    /* 用于指定单次查询需要获取的字段 */
    public static final long FLAG_ID = 0x0001;
    public static final long FLAG_CHARACTER = 0x0002;
    public static final long FLAG_NOTE = 0x0004;
    public static final long FLAG_ALL = 0xFFFF;

    private static final String TABLE_NAME = "fangyan";

    /* 与表中列名保持一致 */
    private static final String ID_COLUMN = "_id";
    private static final String CHARACTER_COLUMN = "zi";
    private static final String NOTE_COLUMN = "zhujie";

    static DialectRecord queryById(SQLiteDatabase db, int id, long flags)
    {

        // The id column is always fetched. For example, flags = FLAG_NOTE (4) becomes 5, giving
        // the columns _id and zhujie.
        flags |= FLAG_ID;

        List<String> columns = buildColumns(flags);
        String select = ID_COLUMN + "=" + id;
        DialectRecord result = new DialectRecord();

        Cursor c = null;
        try
        {
            c = db.query(TABLE_NAME, columns.toArray(new String[0]), select, null, null, null, null);
            if (c != null)
            {
                // With no matching row, the empty record made above is returned; otherwise only
                // the first row is read.
                if (c.getCount() > 0)
                {
                    c.moveToFirst();
                    result = readRecord(columns, c);
                }
            }
        }
        catch (Exception e)
        {
            final Throwable thr = new Throwable();
            StackTraceElement e0 = thr.getStackTrace()[0];
            Analytics.reportError(e0.getFileName() + ":" + e0.getLineNumber(), e.toString(), "error_report_db1", "error_report_db1_key_fangyan");
        }
        finally
        {
            if (c != null)
            {
                c.close();
            }
        }

        return result;
    }

    /**
     * Each field is read only if its column was requested, because getColumnIndex returns -1 for a
     * column the cursor does not hold.
     */
    private static DialectRecord readRecord(List<String> columns, Cursor cursor)
    {
        DialectRecord result = new DialectRecord();

        if (columns.contains(ID_COLUMN))
        {
            result.id = cursor.getInt(cursor.getColumnIndex(ID_COLUMN));
        }

        if (columns.contains(CHARACTER_COLUMN))
        {
            result.character = cursor.getString(cursor.getColumnIndex(CHARACTER_COLUMN));
            if (result.character == null)
            {
                result.character = "";
            }
        }

        if (columns.contains(NOTE_COLUMN))
        {
            byte[] data = cursor.getBlob(cursor.getColumnIndex(NOTE_COLUMN));
            if (data != null)
            {
                // 只解码16字节整块部分
                int len = (data.length / 16) * 16;
                if (len >= 16)
                {
                    result.note = BlobCodec.decode(data, len);
                }
            }

            // A null blob, a blob shorter than one block, or a null from decode all leave an empty
            // note.
            if (result.note == null)
            {
                result.note = "";
            }
        }

        return result;

    }

    /**
     * Builds the columns in the fixed order _id, zi, zhujie from the mask bits; any bits above
     * 0x0004 are ignored.
     */
    private static List<String> buildColumns(long fields)
    {
        List<String> columns = new LinkedList<String>();

        if ((fields & FLAG_ID) != 0)
        {
            columns.add(ID_COLUMN);
        }

        if ((fields & FLAG_CHARACTER) != 0)
        {
            columns.add(CHARACTER_COLUMN);
        }

        if ((fields & FLAG_NOTE) != 0)
        {
            columns.add(NOTE_COLUMN);
        }

        return columns;
    }

}
