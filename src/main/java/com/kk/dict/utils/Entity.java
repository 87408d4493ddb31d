package com.kk.dict.utils;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * 各数据包查询结果的条目类型
 */
public class Entity {

    /**
     * 一条带说明的项，如字源字形中的一幅图（text 为标注，note 为图）
     */
    public static class EntityItem {
        public String text;
        public Drawable note;
    }

    /**
     * 一组项，title 为组名（如 "字源演变"、"字形对比"、"异体字"）
     */
    public static class EntityGroup {
        public String title;
        public List<EntityItem> items = new ArrayList<EntityItem>();
    }

    /**
     * 字源字形中的一幅图：mark 为标注（如 "甲骨文"），image 为图
     */
    public static class MarkedImage extends EntityItem {
        public MarkedImage(String mark, Drawable image) {
            this.text = mark;
            this.note = image;
        }
    }

    /**
     * 字源字形中同一类型的图；type 即组名，images 即 items
     */
    public static class ImageGroup extends EntityGroup {
        public String type;
        public List<EntityItem> images;

        public ImageGroup(String type) {
            this.type = type;
            this.title = type;
            this.images = this.items;
        }
    }

    /**
     * 对字表中一个字的引用
     */
    public static class EntryRef {
        public int id;
    }

    /**
     * 词表中的一行：type 1 为分组标题，2 为词条。
     * word 与 text 同为词条文字（多个以 "#" 分隔）；index 与 textIndex 为词条在可翻页列表中的位置。
     */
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

        public WordEntity(int type, String text, String pinyin, String description) {
            this.type = type;
            this.text = text;
            this.word = text;
            this.pinyin = pinyin == null ? "" : pinyin;
            this.description = description == null ? "" : description;
        }
    }
}
