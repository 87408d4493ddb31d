package com.kk.dict.view.card;

/**
 * A word card of "my moments" and of an author's moments: a CardItem2 whose
 * comment is the moment's description, with its review state (vstatus, kept
 * as the card type) and its creation time.
 */
public class MomentCardItem extends CardItem2 {

    private long createTime;

    public MomentCardItem(String time, String pinyin, String word, String desc) {
        super(time, pinyin, word, desc);
    }

    /** The description: comment and signature, joined by "#&#&" or "----" */
    public String getDesc() {
        return getComment();
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime == null ? 0 : createTime.longValue();
    }
}
