/*
 * A CardItem2 that also carries a creation time, with its description stored as the inherited
 * comment.
 */
package com.kk.dict.view.card;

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
        // A null Long is stored as 0 rather than failing on unboxing.
        this.createTime = createTime == null ? 0 : createTime.longValue();
    }
}
