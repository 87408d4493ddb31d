/*
 * Classifies Unicode code points as Han ideographs by fixed ranges, and scans strings one code
 * point at a time with those checks. isCjk covers the unified blocks and the compatibility
 * ideographs. isCjkChar widens that with the radical range and U+3007. containsNonCjk uses the
 * wider test, while containsCjk uses the narrower one.
 */
package com.kk.dict.utils;

public class CjkCharacters {

    private static boolean isCjkBasic(int codePoint) {
        return codePoint >= 0x4E00 && codePoint <= 0x9FFF;
    }

    public static boolean isCjkExtA(int codePoint) {
        return codePoint >= 0x3400 && codePoint <= 0x4DBF;
    }

    public static boolean isCjkExtB1(int codePoint) {
        // Extension B is split at 0x25000 into two checks; together they cover 0x20000 to 0x2A6DF.
        return codePoint >= 0x20000 && codePoint <= 0x24FFF;
    }

    public static boolean isCjkExtB2(int codePoint) {
        return codePoint >= 0x25000 && codePoint <= 0x2A6DF;
    }

    private static boolean isCjkExtC(int codePoint) {
        return codePoint >= 0x2A700 && codePoint <= 0x2B73F;
    }

    public static boolean isCjkExtD(int codePoint) {
        return codePoint >= 0x2B740 && codePoint <= 0x2B81F;
    }

    public static boolean isCjkExtE(int codePoint) {
        return codePoint >= 0x2B820 && codePoint <= 0x2CEAF;
    }

    public static boolean isCjkExtF(int codePoint) {
        return codePoint >= 0x2CEB0 && codePoint <= 0x2EBEF;
    }

    private static boolean isCjkCompatibility(int codePoint) {
        // Covers both the BMP compatibility block and the supplementary compatibility block.
        return (codePoint >= 0xF900 && codePoint <= 0xFAFF)
                || (codePoint >= 0x2F800 && codePoint <= 0x2FA1F);
    }

    /**
     * 是汉字（统一汉字各区及兼容汉字）
     */
    public static boolean isCjk(int codePoint) {
        return isCjkBasic(codePoint) || isCjkExtA(codePoint)
                || isCjkExtB1(codePoint) || isCjkExtB2(codePoint)
                || isCjkExtC(codePoint) || isCjkExtD(codePoint)
                || isCjkExtE(codePoint) || isCjkExtF(codePoint)
                || isCjkCompatibility(codePoint);
    }

    /**
     * 字典收录的字：汉字、部首（部首补充、康熙部首）和 "〇"
     */
    public static boolean isCjkChar(int codePoint) {
        return isCjk(codePoint)
                || (codePoint >= 0x2E80 && codePoint <= 0x2FDF)
                || codePoint == 0x3007;
    }

    /**
     * 同 isCjkChar
     */
    public static boolean contains(int codePoint) {
        return isCjkChar(codePoint);
    }

    /**
     * text 中有汉字
     */
    public static boolean containsCjk(String text) {
        if (text == null) {
            return false;
        }
        // Steps by Character.charCount, so a surrogate pair is tested as one code point;
        // ideographs above 0xFFFF, such as extension B, are only recognized this way.
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            // A radical alone does not count here, since this uses isCjk rather than isCjkChar.
            if (isCjk(codePoint)) {
                return true;
            }
            i += Character.charCount(codePoint);
        }
        return false;
    }

    /**
     * text 中有不是字典收录的字的字符
     */
    public static boolean containsNonCjk(String text) {
        // Null and the empty string both give false, as there is no character to reject; "字A"
        // gives true at "A".
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            if (!isCjkChar(codePoint)) {
                return true;
            }
            i += Character.charCount(codePoint);
        }
        return false;
    }
}
