package com.kk.dict.view.card;

import android.text.TextUtils;

public class CardItem2 extends CardItem {

    /** Moment types: a local draft, private, public */
    public static final int TYPE_LOCAL = -1;
    public static final int TYPE_PRIVATE = 0;
    public static final int TYPE_PUBLIC = 1;

    private String time;
    private String pinyin;
    private String word;
    private String comment;
    private String praise = "0";
    private String praiseByMe = "0";
    private int type = TYPE_PUBLIC;
    private String wid;
    private String kkuid;
    private String targetKKuid;
    private String targetWid;
    private String imageUrl;

    /** An empty card, without a word (not valid) */
    public CardItem2() {
    }

    public CardItem2(String time, String pinyin, String word, String comment) {
        this.time = time;
        this.pinyin = pinyin;
        this.word = word;
        this.comment = comment;
    }

    /** A card shows only when it has a word */
    public boolean isValid() {
        return !TextUtils.isEmpty(word);
    }

    public String getTime() {
        return time;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getWord() {
        return word;
    }

    /** The comment and the signature, joined by "#&#&" or "----" */
    public String getComment() {
        return comment == null ? "" : comment;
    }

    public String getContent() {
        return getComment();
    }

    public String getPraise() {
        return praise;
    }

    public void setPraise(String praise) {
        this.praise = praise;
    }

    public String getPraiseCount() {
        return praise;
    }

    public void setPraiseCount(String praise) {
        this.praise = praise;
    }

    /** The praise count shown on the card */
    public String getHot() {
        return praise;
    }

    /** "1" when the user praised this moment, "0" otherwise */
    public String getPraiseByMe() {
        return praiseByMe;
    }

    public void setPraiseByMe(String praiseByMe) {
        this.praiseByMe = praiseByMe;
    }

    public void setPraiseState(String praiseByMe) {
        this.praiseByMe = praiseByMe;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** Local id of the moment (drafts) */
    public int getItemId() {
        return id;
    }

    public String getWid() {
        return wid;
    }

    public void setWid(String wid) {
        this.wid = wid;
    }

    public String getKkuid() {
        return kkuid;
    }

    public void setKkuid(String kkuid) {
        this.kkuid = kkuid;
    }

    public String getTargetKKuid() {
        return targetKKuid;
    }

    public void setTargetKKuid(String targetKKuid) {
        this.targetKKuid = targetKKuid;
    }

    public String getTargetWid() {
        return targetWid;
    }

    public void setTargetWid(String targetWid) {
        this.targetWid = targetWid;
    }

    /** Id of the author whose moments "check author" opens */
    public String getMomentId() {
        return kkuid;
    }

    /** The author of the moment */
    public String getUserInfo() {
        return kkuid;
    }

    /** Picture of the card; word cards are drawn from their text and have none */
    public String getImageUrl() {
        return imageUrl;
    }
}
