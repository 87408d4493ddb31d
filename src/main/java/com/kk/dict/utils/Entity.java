/*
 * Plain data holders for dictionary display: text items with an optional drawable, titled groups
 * of items, image groups keyed by type, entry ids and word records. Fields are public and mutable,
 * and the subclasses reuse the base fields rather than adding storage.
 */
package com.kk.dict.utils;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class Entity {

    public static class EntityItem {
        public String text;
        public Drawable note;
    }

    public static class EntityGroup {
        public String title;
        public List<EntityItem> items = new ArrayList<EntityItem>();
    }

    /**
     * The mark is stored as the item text and the image as its drawable, so a MarkedImage can go
     * anywhere an EntityItem is expected.
     */
    public static class MarkedImage extends EntityItem {
        public MarkedImage(String mark, Drawable image) {
            this.text = mark;
            this.note = image;
        }
    }

    public static class ImageGroup extends EntityGroup {
        public String type;
        public List<EntityItem> images;

        public ImageGroup(String type) {
            this.type = type;
            this.title = type;
            // images and items refer to the same list, so adding through either name shows up in
            // both.
            this.images = this.items;
        }
    }

    public static class EntryRef {
        public int id;
    }

    public static class WordEntity {
        public int type;
        public String text;
        public String word;
        public String pinyin;
        public String description;
        public int index;
        public int textIndex;

        public WordEntity(int type, String text) {
            this(type, text, "", "");
        }

        /**
         * word starts as a copy of text, and null pinyin or description become empty strings, so
         * readers never see null there.
         */
        public WordEntity(int type, String text, String pinyin, String description) {
            this.type = type;
            this.text = text;
            this.word = text;
            this.pinyin = pinyin == null ? "" : pinyin;
            this.description = description == null ? "" : description;
        }
    }
}
