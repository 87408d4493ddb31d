package com.kk.dict.chardb;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.kk.dict.data.table.BihuashuTable.BihuashuEntry;
import com.kk.dict.request.CssStyleLoader;
import com.kk.dict.request.DbCorruptionHandler;
import com.kk.dict.stats.Analytics;
import com.kk.dict.utils.FileChecksum;
import com.kk.dict.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DictDatabase {
    /* database file name */
    private static final String DB_FILE_NAME = "zidian_full.db";

    /* characters of this many strokes and more are listed together */
    public static final int MAX_STROKES = 32;

    /* zipin levels */
    public static final int ZIPIN_EXTENDED = 1;
    public static final int ZIPIN_COMMON = 2;

    private static DictDatabase sInstance;

    private SQLiteDatabase database;
    private boolean opened;

    public static DictDatabase getInstance() {
        if (sInstance == null) {
            sInstance = new DictDatabase();
            File dir = new File(sInstance.getDirectory());
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        return sInstance;
    }

    private DictDatabase() {
    }

    public String getDirectory() {
        return StorageUtils.getRootPath() + "dict/";
    }

    public String getFileName() {
        return DB_FILE_NAME;
    }

    public boolean exists() {
        return new File(getDirectory() + DB_FILE_NAME).exists();
    }

    /**
     * @return CRC32 of the database file, to compare with the one shipped in
     *         zidian_full.info
     */
    public long getChecksum() {
        return FileChecksum.computeFileCrc(getDirectory() + DB_FILE_NAME);
    }

    /**
     * Closes underlying database.
     */
    public synchronized void close() {
        if (database != null) {
            database.close();
            database = null;
        }
        opened = false;
    }

    /**
     * @return the style sheet of the given text size (1, 2, 3; 4 is the
     *         fallback style)
     */
    public String getText(int id) {
        if (!open()) {
            return "";
        }
        return CssStyleLoader.queryCss(database, id);
    }

    /**
     * @return the style sheet the font size preview of the given level uses
     */
    public String getSizeStyle(int level) {
        return getText(level);
    }

    public CharQuery.CharRecord query(String zi, long flags) {
        return queryChar(zi, flags);
    }

    public CharQuery.CharRecord queryChar(String zi, long flags) {
        if (!open()) {
            return new CharQuery.CharRecord();
        }
        return CharQuery.queryCharByZi(database, zi, flags);
    }

    public CharQuery.CharRecord queryCharByCode(int code, long flags) {
        if (!open()) {
            return new CharQuery.CharRecord();
        }
        return CharQuery.queryCharById(database, code, flags);
    }

    public List<CharQuery.CharRecord> queryChars(List<String> chars, long flags) {
        if (!open()) {
            return new ArrayList<CharQuery.CharRecord>(0);
        }
        return CharQuery.queryByCharList(database, chars, flags);
    }

    /**
     * @return the characters of the given text that are in the dictionary, by
     *         strokes
     */
    public List<CharQuery.CharRecord> queryCharsIn(String text, long flags) {
        if (!open()) {
            return new ArrayList<CharQuery.CharRecord>(0);
        }
        return CharQuery.queryCharsByText(database, text, flags);
    }

    /**
     * @param pinyin
     *            pinyin without tone
     * @return characters read so, with at least the given zipin
     */
    public List<CharQuery.CharRecord> queryCharsByPinyin(String pinyin, int minZipin, long flags) {
        if (!open()) {
            return new ArrayList<CharQuery.CharRecord>(0);
        }
        return CharQuery.queryByPinyin(database, pinyin, minZipin, flags);
    }

    /**
     * @param pinyin
     *            pinyin with tone
     * @return up to limit other characters of the same reading
     */
    public List<CharQuery.CharRecord> querySameSound(int id, String pinyin, int limit, long flags) {
        if (!open()) {
            return new ArrayList<CharQuery.CharRecord>(0);
        }
        return CharQuery.queryByPinyinExcludingId(database, id, pinyin, limit, flags);
    }

    /**
     * @return characters of the given strokes (MAX_STROKES: of MAX_STROKES
     *         strokes and more) with at least the given zipin, by radical
     */
    public List<CharQuery.CharRecord> queryCharsByStrokes(int strokes, int minZipin, long flags) {
        if (!open()) {
            return new ArrayList<CharQuery.CharRecord>(0);
        }
        if (strokes >= MAX_STROKES) {
            return CharQuery.queryByZongbihuaFrom(database, strokes, minZipin, flags);
        }
        return CharQuery.queryByZongbihua(database, strokes, minZipin, flags);
    }

    /**
     * @return characters of the given radical with at least the given zipin,
     *         by strokes outside the radical
     */
    public List<CharQuery.CharRecord> queryCharsByBushou(String bushou, int minZipin, long flags) {
        if (!open()) {
            return new ArrayList<CharQuery.CharRecord>(0);
        }
        return CharQuery.queryByBushou(database, bushou, minZipin, flags);
    }

    /**
     * @param pinyin
     *            pinyin without tone
     * @return how many characters are read so
     */
    public PinyinResult queryPinyin(String pinyin) {
        PinyinResult result = new PinyinResult();
        if (open()) {
            countByZipin(result, "SELECT zipin, COUNT(*) FROM zi WHERE py LIKE ? GROUP BY zipin",
                    new String[] { "%#" + pinyin + "#%" });
        }
        return result;
    }

    /**
     * @return how many characters have the given strokes (MAX_STROKES: and
     *         more)
     */
    public BihuashuEntry queryStrokeCounts(int strokes) {
        BihuashuEntry entry = new BihuashuEntry();
        if (open()) {
            String op = strokes >= MAX_STROKES ? ">=" : "=";
            countByZipin(entry, "SELECT zipin, COUNT(*) FROM zi WHERE zongbihua " + op + " " + strokes
                    + " GROUP BY zipin", null);
        }
        return entry;
    }

    /**
     * @return the words containing the given text; chengyu start with "@"
     */
    public List<String> queryWords(String text) {
        if (!open()) {
            return new ArrayList<String>(0);
        }
        return RelatedWords.queryContaining(database, text);
    }

    /**
     * @return the words starting with the given character; chengyu start with
     *         "@"
     */
    public List<String> queryWordsByFirstChar(String first) {
        if (!open()) {
            return new ArrayList<String>(0);
        }
        return RelatedWords.queryStartingWith(database, first);
    }

    /**
     * @return the words made with the given character, a group for each of its
     *         readings
     */
    public List<RelatedWords.RelatedWord> queryRelated(String zi) {
        if (!open()) {
            return new ArrayList<RelatedWords.RelatedWord>(0);
        }
        return RelatedWords.queryByZi(database, zi);
    }

    private void countByZipin(LookupResult result, String sql, String[] args) {
        Cursor cursor = CharQuery.runRawQuery(database, sql, args);
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                int zipin = cursor.getInt(0);
                int count = cursor.getInt(1);
                if (zipin >= ZIPIN_COMMON) {
                    result.commonCount += count;
                }
                if (zipin >= ZIPIN_EXTENDED) {
                    result.extendedCount += count;
                }
                result.allCount += count;
            }
        } finally {
            cursor.close();
        }
    }

    @SuppressLint("NewApi")
    private synchronized boolean open() {
        if (!opened) {
            String dbFile = getDirectory() + DB_FILE_NAME;
            if (!new File(dbFile).exists()) {
                return false;
            }
            try {
                if (Build.VERSION.SDK_INT <= 15) {
                    database = SQLiteDatabase.openDatabase(dbFile, null, SQLiteDatabase.OPEN_READONLY);
                } else {
                    database = SQLiteDatabase.openDatabase(dbFile, null, SQLiteDatabase.OPEN_READONLY,
                            new DbCorruptionHandler());
                }
            } catch (Exception e) {
                StackTraceElement stack = new Throwable().getStackTrace()[0];
                Analytics.reportError(stack.getFileName() + ":" + stack.getLineNumber(), e.toString(),
                        "error_report_db1", "error_report_db1_key_dict");
                return false;
            }
            opened = true;
        }
        return true;
    }
}
