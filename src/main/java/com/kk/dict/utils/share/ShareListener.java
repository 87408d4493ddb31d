package com.kk.dict.utils.share;

/**
 * 分享结果的回调: ShareHelper 在分享完成、失败(如客户端未安装)或被取消时通知调用方
 */
public interface ShareListener {

    void onComplete();

    void onError();

    void onCancel();
}
