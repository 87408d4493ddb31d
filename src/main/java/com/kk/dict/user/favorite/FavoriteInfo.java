/*
 * Plain holder for one favorite or new-word record. It combines group counters, word-book fields
 * and word fields. isSameAs decides whether two records are the same favorite.
 */
package com.kk.dict.user.favorite;

import android.text.TextUtils;

public class FavoriteInfo {

    /* 记录的 _id */
    public int id;
    /* ty 列：记录类别 */
    public int recordType;
    /* 收藏夹分组，用来统计每组的字词数 */
    public int groupId;
    /* 组内字词数（显示用） */
    public String count;
    public int iconNo;

    // 资料
    public int bookId;
    /* b_type 列：列表中的类别（5 生词，6、7 收藏夹） */
    public int bookType;
    public int bookDisplay;
    public int bookIndex;
    public long bookSort;
    public long bookTime;
    public long bookPosition;
    public String bookName;
    public String bookDesc;
    public String dbName;
    public String tableName;

    // 字词
    public String word;
    public String pinyin;
    public String meaning;
    public String detail;
    public String extra;
    public String wordDesc;
    public long wordTime;
    public int wordType;

    public FavoriteInfo() {
    }

    /**
     * 是否与 other 是同一项收藏（判断重复的各列都相同，与 NewWordDao 查重复项的条件一致）
     */
    public boolean isSameAs(FavoriteInfo other) {
        if (other == null) {
            return false;
        }
        // Compares the record type, the book id, type and display, the word type, the database,
        // table and book names, wordDesc, word and pinyin. It ignores id, groupId, times, meaning,
        // detail, extra and the book order fields, so two copies differing only in save time count
        // as the same. TextUtils.equals treats two nulls as equal but null and "" as different.
        return recordType == other.recordType
                && bookId == other.bookId
                && bookType == other.bookType
                && bookDisplay == other.bookDisplay
                && wordType == other.wordType
                && TextUtils.equals(dbName, other.dbName)
                && TextUtils.equals(tableName, other.tableName)
                && TextUtils.equals(bookName, other.bookName)
                && TextUtils.equals(wordDesc, other.wordDesc)
                && TextUtils.equals(word, other.word)
                && TextUtils.equals(pinyin, other.pinyin);
    }

    @Override
    public String toString() {
        // Lists only the identifying fields and the two times; meaning, detail and the other text
        // fields are left out.
        return "FavoriteInfo{id=" + id + ", recordType=" + recordType
                + ", bookId=" + bookId + ", bookType=" + bookType + ", bookDisplay=" + bookDisplay
                + ", bookName=" + bookName + ", dbName=" + dbName + ", tableName=" + tableName
                + ", word=" + word + ", pinyin=" + pinyin + ", wordType=" + wordType + ", wordTime=" + wordTime
                + ", bookTime=" + bookTime + "}";
    }
}
