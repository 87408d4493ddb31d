/*
 * A saved word, keyed by its text and placed in a folder, plus comparators that sort items by time
 * or by Chinese collation of the name. create builds a loose item in the root for look-ups.
 * copyFrom moves that item's content into an item that already has its real key and folder.
 */
package com.kk.dict.user.sync;

import com.kk.sync.Item;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class WordItem extends Item {

    /* 1 词语释义，2 成语/古语词（历史），3 成语/古语词，4 单字 */
    public int type;

    /* 字频（单字查询时带来，没有时为 0） */
    private int frequency;

    public WordItem(String wordKey, String folderKey) {
        super(Item.TYPE_WORD, wordKey, folderKey);
        // Each new item is stamped with the moment it is built, which the time comparator sorts
        // on.
        time = System.currentTimeMillis();
    }

    // 供 DataManager 用 Gson 读出
    private WordItem() {
        super();
    }

    /**
     * 一个不在收藏夹里的字词（详情页当前的字词），用来查询或加入收藏
     */
    public static WordItem create(String name, String description, int frequency, int type) {
        // The name doubles as the key, so an item created here and one stored under the same text
        // share an id.
        WordItem item = new WordItem(name, Item.ROOT);
        item.name = name;
        item.description = description;
        item.frequency = frequency;
        item.type = type;
        return item;
    }

    public String getWordKey() {
        return getId();
    }

    /**
     * 复制字词的内容（名称、说明、类型、字频）；key、所在收藏夹和加入时间不变
     */
    public void copyFrom(WordItem other) {
        if (other == null) {
            return;
        }
        name = other.name;
        description = other.description;
        type = other.type;
        frequency = other.frequency;
    }

    public static class WordTimeComparator implements Comparator<Item> {
        private final boolean ascending;

        public WordTimeComparator(boolean ascending) {
            this.ascending = ascending;
        }

        @Override
        public int compare(Item lhs, Item rhs) {
            // Same overflow-free ordering as SyncItemComparator.
            int result = lhs.time < rhs.time ? -1 : (lhs.time == rhs.time ? 0 : 1);
            return ascending ? result : -result;
        }
    }

    public static class WordNameComparator implements Comparator<Item> {
        private final boolean ascending;
        /**
         * A Collator for the China locale orders names by Chinese collation rather than by UTF-16
         * code value.
         */
        private final Collator collator = Collator.getInstance(Locale.CHINA);

        public WordNameComparator(boolean ascending) {
            this.ascending = ascending;
        }

        @Override
        public int compare(Item lhs, Item rhs) {
            // A null name is compared as an empty string instead of throwing.
            String l = lhs.name == null ? "" : lhs.name;
            String r = rhs.name == null ? "" : rhs.name;
            int result = collator.compare(l, r);
            return ascending ? result : -result;
        }
    }
}
