/*
 * Builds the CSS prefix for dictionary pages: a per-section base stylesheet fetched from a
 * database for the current text size, followed by optional @font-face rules for the word shown.
 * Each section getter caches its stylesheet and the text size it was loaded for in a pair of
 * static fields. It reloads only when the size changes or the cached text is empty.
 * buildFontFaceCss picks extension fonts from the word's code points, and only when the typeface
 * setting is on.
 */
package com.kk.dict.request;

import android.content.Context;
import android.text.TextUtils;

import com.kk.dict.data.ciku.CikuPackageState;
import com.kk.dict.data.kangxi.KangxiDatabase;
import com.kk.dict.ancient.AncientDatabase;
import com.kk.dict.chardb.DictDatabase;
import com.kk.dict.font.FontPathManager;
import com.kk.dict.db.xiangjie.XiangjieDatabase;
import com.kk.dict.dialect.DialectDatabase;
import com.kk.dict.provider.SettingsStore;
import com.kk.dict.shuowen.ShuowenDatabase;
import com.kk.dict.songben.SongbenDatabase;
import com.kk.dict.utils.CjkCharacters;
import com.kk.dict.utils.StorageUtils;

public class FontStyleHelper {

    /**
     * Cached stylesheets, one per section, each valid for the text size in its matching key field.
     * An empty string means not yet loaded, so a database that returns an empty string is queried
     * again on every call.
     */
    private static String primaryFontCss = "";
    private static String synonymFontCss = "";
    private static String materialFontCss = "";
    private static String phraseFontCss = "";
    private static String etymologyFontCss = "";
    private static String senseFontCss = "";
    private static String exampleFontCss = "";
    private static String idiomFontCss = "";

    /**
     * The text size each stylesheet was loaded for. The initial 0 does not matter, because the
     * empty cache already forces the first load.
     */
    private static int primaryFontKey = 0;
    private static int synonymFontKey = 0;
    private static int materialFontKey = 0;
    private static int phraseFontKey = 0;
    private static int etymologyFontKey = 0;
    private static int senseFontKey = 0;
    private static int exampleFontKey = 0;
    private static int idiomFontKey = 0;

    public static String getPrimaryCss(Context context, String word) {
        int textSize = SettingsStore.getTextSize(context);
        // Example: with text size 2, the first call loads size 2. Later calls reuse the cache
        // until the setting changes, say to 3, which triggers a reload.
        if (TextUtils.isEmpty(primaryFontCss) || primaryFontKey != textSize) {
            primaryFontKey = textSize;
            primaryFontCss = DictDatabase.getInstance().getText(textSize);
        }

        //css字体
        return primaryFontCss + buildFontFaceCss(context, word);
    }

    /**
     * Always loads text size 4, writing into the same cache and key as getPrimaryCss. With size 2
     * set, alternating getPrimaryCss and getFallbackCss reloads on every call: 2, then 4, then 2
     * again.
     */
    public static String getFallbackCss(Context context, String word) {
        if (TextUtils.isEmpty(primaryFontCss) || primaryFontKey != 4) {
            primaryFontKey = 4;
            primaryFontCss = DictDatabase.getInstance().getText(4);
        }

        //css字体
        return primaryFontCss + buildFontFaceCss(context, word);
    }

    public static String getMaterialCss(Context context, String word) {
        int textSize = SettingsStore.getTextSize(context);
        if (TextUtils.isEmpty(materialFontCss) || materialFontKey != textSize) {
            materialFontKey = textSize;
            materialFontCss = XiangjieDatabase.getInstance().getExplain(textSize);
        }

        //css字体
        return materialFontCss + buildFontFaceCss(context, word);
    }

    public static String getSynonymCss(Context context, String word) {
        int textSize = SettingsStore.getTextSize(context);
        if (TextUtils.isEmpty(synonymFontCss) || synonymFontKey != textSize) {
            synonymFontKey = textSize;
            synonymFontCss = AncientDatabase.getInstance().getText(textSize);
        }

        //css字体
        return synonymFontCss + buildFontFaceCss(context, word);
    }

    public static String getPhraseCss(Context context, String word) {
        int textSize = SettingsStore.getTextSize(context);
        if (TextUtils.isEmpty(phraseFontCss) || phraseFontKey != textSize) {
            phraseFontKey = textSize;
            phraseFontCss = CikuPackageState.getInstance().getText(textSize);
        }

        //css字体
        return phraseFontCss + buildFontFaceCss(context, word);
    }

    public static String getEtymologyCss(Context context, String word) {
        int textSize = SettingsStore.getTextSize(context);
        if (TextUtils.isEmpty(etymologyFontCss) || etymologyFontKey != textSize) {
            etymologyFontKey = textSize;
            etymologyFontCss = ShuowenDatabase.getInstance().getText(textSize);
        }

        //css字体
        return etymologyFontCss + buildFontFaceCss(context, word);
    }

    public static String getSenseCss(Context context, String word) {
        int textSize = SettingsStore.getTextSize(context);
        if (TextUtils.isEmpty(senseFontCss) || senseFontKey != textSize) {
            senseFontKey = textSize;
            senseFontCss = KangxiDatabase.getInstance().getText(textSize);
        }

        //css字体
        return senseFontCss + buildFontFaceCss(context, word);
    }

    public static String getExampleCss(Context context, String word) {
        int textSize = SettingsStore.getTextSize(context);
        if (TextUtils.isEmpty(exampleFontCss) || exampleFontKey != textSize) {
            exampleFontKey = textSize;
            exampleFontCss = SongbenDatabase.getInstance().getText(textSize);
        }

        //css字体
        return exampleFontCss + buildFontFaceCss(context, word);
    }

    public static String getIdiomCss(Context context, String word) {
        int textSize = SettingsStore.getTextSize(context);
        if (TextUtils.isEmpty(idiomFontCss) || idiomFontKey != textSize) {
            idiomFontKey = textSize;
            idiomFontCss = DialectDatabase.getInstance().getText(textSize);
        }

        //css字体
        return idiomFontCss + buildFontFaceCss(context, word);
    }

    /**
     * Returns an empty string when the typeface setting is off or the word is null or empty.
     * Otherwise the result is a set of style blocks: the base kkdict face, one face per extension
     * group needed, and a rule applying the combined font-family list to every element.
     */
    public static String buildFontFaceCss(Context context, String word) {
        String font = "";
        boolean shouldLoadFont = SettingsStore.isTypeface(context);
        if (shouldLoadFont && !TextUtils.isEmpty(word)) {
            boolean extA = false;
            boolean extB1 = false;
            // One flag per extension font; D, E and F share the font used for B2.
            boolean extDeeB2 = false;
            // Check which extension fonts the word's code points need
            for (int offset = 0; offset < word.length(); ) {
                // codePointAt and charCount step over a surrogate pair as one character, so
                // supplementary-plane characters are tested whole rather than as two halves.
                int c = word.codePointAt(offset);
                // The else-if chain sets at most one flag per code point. A code point outside all
                // the tested ranges sets nothing and relies on the base font.
                if (CjkCharacters.isCjkExtA(c)) {
                    extA = true;
                } else if (CjkCharacters.isCjkExtB1(c)) {
                    extB1 = true;
                } else if (CjkCharacters.isCjkExtB2(c) || CjkCharacters.isCjkExtD(c) || CjkCharacters.isCjkExtE(c) || CjkCharacters.isCjkExtF(c)) {
                    extDeeB2 = true;
                }
                offset += Character.charCount(c);
            }

            String fontPath = StorageUtils.getRootDir() + "font/" + FontPathManager.getInstance().getFontFile();
            String extAFontPath = StorageUtils.getRootDir() + "font/" + FontPathManager.getInstance().getExtAFontFile();
            String extB1FontPath = StorageUtils.getRootDir() + "font/" + FontPathManager.getInstance().getExtB1FontFile();
            String extB2FontPath = StorageUtils.getRootDir() + "font/" + FontPathManager.getInstance().getExtB2FontFile();
            String fontFaceCss = "<style>@font-face { \n    font-family: '" + "kkdict" + "'; \n    src: url('file:///" + fontPath + "');\n}</style>";
            if (extA) {
                fontFaceCss += "<style>@font-face { \n    font-family: '" + "kkdict_extenda" + "'; \n    src: url('file:///" + extAFontPath + "');\n}</style>";
            }
            if (extB1) {
                fontFaceCss += "<style>@font-face { \n    font-family: '" + "kkdict_extendb1" + "'; \n    src: url('file:///" + extB1FontPath + "');\n}</style>";
            }
            if (extDeeB2) {
                fontFaceCss += "<style>@font-face { \n    font-family: '" + "kkdict_extendb2cde" + "'; \n    src: url('file:///" + extB2FontPath + "');\n}</style>";
            }
            // The family list always starts with kkdict and then adds the needed extension
            // families in the fixed order A, B1, B2. Under CSS font matching, a character that
            // kkdict lacks falls to the next listed family. Example: a word with one Ext A and one
            // Ext D character yields kkdict,kkdict_extenda,kkdict_extendb2cde.
            fontFaceCss += "<style> *,body {\n    font-family: ";
            fontFaceCss += "kkdict";
            if (extA) {
                fontFaceCss += ",kkdict_extenda";
            }
            if (extB1) {
                fontFaceCss += ",kkdict_extendb1";
            }
            if (extDeeB2) {
                fontFaceCss += ",kkdict_extendb2cde";
            }
            fontFaceCss += ";}</style>";
            return fontFaceCss;
        }
        return font;
    }

}
