/*
 * Looks up words in the ci table and marks each chengyu with a leading "@". The two LIKE searches
 * share queryWords, which returns words in _id order. queryByZi reads the character's readings
 * through CharQuery and sorts the matching words into one group per reading. Query errors are
 * reported to Analytics and whatever was collected so far is returned, so callers get an empty or
 * partial list rather than an exception.
 */
package com.kk.dict.chardb;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.kk.dict.stats.Analytics;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RelatedWords {

    public static class RelatedWord {
        public List<String> words;
    }

    private static final String TABLE_NAME = "ci";
    private static final String COLUMN_CI = "ci";
    private static final String COLUMN_PINYIN = "pinyin";
    private static final String COLUMN_CHENGYU = "chengyu";

    static List<String> queryContaining(SQLiteDatabase db, String text) {
        return queryWords(db, COLUMN_CI + " LIKE ?", new String[] { "%" + text + "%" });
    }

    static List<String> queryStartingWith(SQLiteDatabase db, String first) {
        return queryWords(db, COLUMN_CI + " LIKE ?", new String[] { first + "%" });
    }

    /*
     * Groups the words containing zi by the reading zi has in each word, the
     * readings in the order of the character's pinyin.
     */
    static List<RelatedWord> queryByZi(SQLiteDatabase db, String zi) {
        // LinkedHashMap keeps insertion order, so groups come out in the order of the character's
        // pinyin, followed by any readings first met in words.
        Map<String, RelatedWord> groups = new LinkedHashMap<String, RelatedWord>();
        CharQuery.CharRecord record = CharQuery.queryCharByZi(db, zi, CharQuery.flagPinyin);
        if (record.pinyin != null && record.pinyin.length() > 0) {
            // Every reading gets a group up front, so a reading that no word uses still appears
            // with an empty list.
            for (String py : record.pinyin.split("#")) {
                RelatedWord group = new RelatedWord();
                group.words = new ArrayList<String>();
                groups.put(py, group);
            }
        }

        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, new String[] { COLUMN_CI, COLUMN_PINYIN, COLUMN_CHENGYU },
                    COLUMN_CI + " LIKE ?", new String[] { "%" + zi + "%" }, null, null, "_id ASC");
            while (cursor != null && cursor.moveToNext()) {
                String ci = cursor.getString(0);
                String[] syllables = cursor.getString(1).split("#");
                String word = cursor.getInt(2) != 0 ? "@" + ci : ci;
                // Turns the char offset of zi into a code-point offset so it lines up with the
                // word's syllables even when earlier characters are surrogate pairs; e.g. ci "中国"
                // with pinyin "zhong#guo" and zi "国" gives index 1 and reading "guo".
                int index = ci.codePointCount(0, ci.indexOf(zi));
                // A word with fewer syllables than that offset falls into the group keyed by the
                // empty string.
                String py = index < syllables.length ? syllables[index] : "";
                RelatedWord group = groups.get(py);
                // A syllable not spelled exactly like one of the character's readings starts a new
                // group at the end.
                if (group == null) {
                    group = new RelatedWord();
                    group.words = new ArrayList<String>();
                    groups.put(py, group);
                }
                group.words.add(word);
            }
        } catch (Exception e) {
            StackTraceElement trace = new Throwable().getStackTrace()[0];
            Analytics.reportError(trace.getFileName() + ":" + trace.getLineNumber(), e.toString(),
                    "error_report_db1", "error_report_db1_key_dict");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return new ArrayList<RelatedWord>(groups.values());
    }

    private static List<String> queryWords(SQLiteDatabase db, String selection, String[] args) {
        List<String> words = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, new String[] { COLUMN_CI, COLUMN_CHENGYU }, selection, args, null,
                    null, "_id ASC");
            while (cursor != null && cursor.moveToNext()) {
                String ci = cursor.getString(0);
                words.add(cursor.getInt(1) != 0 ? "@" + ci : ci);
            }
        } catch (Exception e) {
            StackTraceElement trace = new Throwable().getStackTrace()[0];
            Analytics.reportError(trace.getFileName() + ":" + trace.getLineNumber(), e.toString(),
                    "error_report_db1", "error_report_db1_key_dict");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return words;
    }
}
