package com.kk.dict.utils;

/**
 * 把数据包中的注解文本转成页面显示用的 HTML：注解里的换行在 WebView 中要写成 &lt;br/&gt;。
 */
public class TextConverter {

    /**
     * @param text 注解文本，可能为 null
     * @return 换行改为 &lt;br/&gt; 的文本；null 时为 ""
     */
    public static String convert(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("\r\n", "\n").replace("\r", "\n").replace("\n", "<br/>");
    }
}
