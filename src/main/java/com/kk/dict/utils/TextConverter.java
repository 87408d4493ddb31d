package com.kk.dict.utils;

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
