/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which no registry serves:
 * plain text shared to WeChat.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {
    public String text;

    public WXTextObject(String text) {
        this.text = text;
    }
}
