/*
 * Holds one card's data for the view layer: word, pinyin, comment, signature, image, author, time,
 * type and publish state, with plain getters and setters. Several methods are aliases of the same
 * field: setComment, setDescription and setDesc all write comment; getSignature and getSign both
 * read signature, and setSignature and setSource both write it.
 */
package com.kk.dict.view.model;

import java.io.Serializable;

public class CardInfo implements Serializable {

    /**
     * Java serialization compares this value, so keeping it fixed lets data written earlier still
     * be read after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private String wordId;
    private String word;
    private String pinyin;
    private String comment;
    private String signature;
    private String title;
    private String imageUrl;
    private String praiseByMe;
    private String userInfo;
    private long time;
    private int type;
    private int state;

    public CardInfo() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getWordId() {
        return wordId;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /** The description of a shared moment is its comment */
    public void setDescription(String description) {
        this.comment = description;
    }

    /**
     * Whichever of the three comment setters runs last decides the stored comment.
     */
    public void setDesc(String desc) {
        this.comment = desc;
    }

    public String getSignature() {
        return signature;
    }

    public String getSign() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    /** The source of a shared moment is the signature under its comment */
    public void setSource(String source) {
        this.signature = source;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getPraiseByMe() {
        return praiseByMe;
    }

    public void setPraiseByMe(String praiseByMe) {
        this.praiseByMe = praiseByMe;
    }

    public String getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /** -1 draft, 0 private, 1 public */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** 0 saved as draft, 1 published */
    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
