/*
 * Lazily loads custom typefaces into static fields and applies them to TextViews. When the
 * typeface setting is on, a view whose trimmed text is a single character gets a font picked by
 * that character's CJK extension block. Other views get the default custom font. When the setting
 * is off, views revert to the system font. A failed load is reported and leaves its field null, so
 * the next call retries, and setTypeface(null) falls back to the system font. Null views are
 * reported and skipped.
 */
package com.kk.dict.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.TextView;

import com.kk.dict.font.FontPathManager;
import com.kk.dict.provider.SettingsStore;
import com.kk.dict.stats.Analytics;

/**
 * Manages custom typeface.
 *
 */
public class TypefaceUtils {

    /**
     * Process-wide cache shared by all callers, filled by loadTypefaces. Null until a load
     * succeeds.
     */
    private static Typeface mediumTypeface;
    private static Typeface serifTypeface;
    private static Typeface symbolTypeface;

    private static Typeface defaultTypeface;

    /**
     * Loaded from app assets by loadRadicalTypeface only, independently of the four file-based
     * fonts.
     */
    private static Typeface radicalTypeface; // for radicals

    /**
     * Applies custom typeface based on preference.
     *
     * @param context
     * @param textViews
     */
    public static void applyTypeface(Context context, TextView... textViews) {
        // The setting is read on every call, so a change takes effect the next time views are
        // styled.
        if (SettingsStore.isTypeface(context)) {
            // If enabled, apply custom typeface
            applyTypefaceToViews(textViews);
        } else {
            // If disabled, use system default
            for (final TextView textView : textViews) {
                if (textView == null) {
                    DebugUtils.reportNullView();
                } else {
                    // A null typeface restores the platform default font.
                    textView.setTypeface(null);
                }
            }
        }
    }

    /**
     * Applies custom typeface as bold based on preference.
     *
     * @param context
     * @param textViews
     */
    public static void applyBoldTypeface(Context context, TextView... textViews) {
        if (SettingsStore.isTypeface(context)) {
            // If enabled, apply custom typeface
            applyBoldTypefaceToViews(textViews);
        } else {
            // If disabled, use system default
            for (final TextView textView : textViews) {
                if (textView == null) {
                    DebugUtils.reportNullView();
                } else {
                    // With a null family, this sets the system default font in normal weight,
                    // undoing any earlier bold styling.
                    textView.setTypeface(null, Typeface.NORMAL);
                }
            }
        }
    }

    /**
     * Applies radical typeface.
     *
     * @param context
     * @param textViews
     */
    public static void applyRadicalTypeface(Context context, TextView... textViews) {
        // Applied regardless of the typeface setting. If loading failed, radicalTypeface is null
        // and views get the system font.
        loadRadicalTypeface(context);
        for (final TextView textView : textViews) {
            if (textView == null) {
                DebugUtils.reportNullView();
            } else {
                textView.setTypeface(radicalTypeface);
            }
        }
    }

    /**
     * 加载并获取： 默认字体
     *
     * @return
     */
    public static Typeface getDefaultTypeface() {
        // These getters return null when the corresponding font file could not be loaded.
        loadTypefaces();
        return defaultTypeface;
    }

    /**
     * 加载并获取： medium 字体
     *
     * @return
     */
    public static Typeface getMediumTypeface() {
        loadTypefaces();
        return mediumTypeface;
    }

    /**
     * 加载并获取： serif 字体
     *
     * @return
     */
    public static Typeface getSerifTypeface() {
        loadTypefaces();
        return serifTypeface;
    }

    /**
     * 加载并获取： symbol 字体
     *
     * @return
     */
    public static Typeface getSymbolTypeface() {
        loadTypefaces();
        return symbolTypeface;
    }

    /**
     * 单个字符时按其所在区块选择字体，否则使用默认字体
     *
     * @param textViews
     */
    private static void applyTypefaceToViews(TextView... textViews) {
        loadTypefaces();
        for (final TextView textView : textViews) {

            if (textView == null) {
                DebugUtils.reportNullView();
            } else {
                // Trimming makes a single character with surrounding spaces count as one, so it
                // gets block-specific styling.
                final String text = textView.getText().toString().trim();
                // A view with empty text but a hint is still styled, so the hint uses the custom
                // font.
                if (TextUtils.isEmpty(text) && TextUtils.isEmpty(textView.getHint())) {
                    continue;
                }

                // A supplementary character, such as one from Extension B, is two Java chars. The
                // count must therefore be in code points for the block checks below to apply to
                // it.
                if (GlobalUtils.getCodePointCount(text) == 1) {

                    int codePoint = GlobalUtils.getFirstCodePoint(text);
                    // Tested in order: Extension A uses medium, B1 uses serif, B2/D/E/F use the
                    // symbol font, and anything else uses default.
                    if (CjkCharacters.isCjkExtA(codePoint)) {
                        textView.setTypeface(mediumTypeface);
                    } else if (CjkCharacters.isCjkExtB1(codePoint)) {
                        textView.setTypeface(serifTypeface);
                    } else if (CjkCharacters.isCjkExtB2(codePoint)
                            || CjkCharacters.isCjkExtD(codePoint)
                            || CjkCharacters.isCjkExtE(codePoint)
                            || CjkCharacters.isCjkExtF(codePoint)) {
                        textView.setTypeface(symbolTypeface);
                    } else {
                        textView.setTypeface(defaultTypeface);
                    }
                } else {
                    textView.setTypeface(defaultTypeface);
                }
            }
        }
    }

    /**
     * Uses the same block-to-font mapping as applyTypefaceToViews, with Typeface.BOLD as the
     * style.
     */
    private static void applyBoldTypefaceToViews(TextView... textViews) {
        loadTypefaces();
        for (final TextView textView : textViews) {

            if (textView == null) {
                DebugUtils.reportNullView();
            } else {
                final String text = textView.getText().toString().trim();
                if (TextUtils.isEmpty(text) && TextUtils.isEmpty(textView.getHint())) {
                    continue;
                }

                if (GlobalUtils.getCodePointCount(text) == 1) {

                    int codePoint = GlobalUtils.getFirstCodePoint(text);
                    if (CjkCharacters.isCjkExtA(codePoint)) {
                        textView.setTypeface(mediumTypeface, Typeface.BOLD);
                    } else if (CjkCharacters.isCjkExtB1(codePoint)) {
                        textView.setTypeface(serifTypeface, Typeface.BOLD);
                    } else if (CjkCharacters.isCjkExtB2(codePoint)
                            || CjkCharacters.isCjkExtD(codePoint)
                            || CjkCharacters.isCjkExtE(codePoint)
                            || CjkCharacters.isCjkExtF(codePoint)) {
                        textView.setTypeface(symbolTypeface, Typeface.BOLD);
                    } else {
                        textView.setTypeface(defaultTypeface, Typeface.BOLD);
                    }
                } else {
                    textView.setTypeface(defaultTypeface, Typeface.BOLD);
                }
            }
        }
    }

    /**
     * Loads radical typeface.
     *
     * @param context
     */
    private static void loadRadicalTypeface(Context context) {
        // Loads once and keeps the result. On failure the field stays null and the next call tries
        // again.
        if (radicalTypeface == null) {
            try {
                radicalTypeface = Typeface.createFromAsset(context.getAssets(),
                        "font/radicals.ttf");
            } catch (Exception e) {
                StackTraceElement stack = new Throwable().getStackTrace()[0];
                Analytics.reportError(stack.getFileName() + ":" + stack.getLineNumber(), e.toString(),
                        "error_report_other", "error_report_other_utils");
            }
        }
    }

    /**
     * Loads custom typefaces.
     */
    private static void loadTypefaces() {
        // Each font is loaded in its own try, so one missing file does not stop the others. The
        // file name is appended directly to the base dir with no separator inserted.
        if (defaultTypeface == null) {
            try {
                defaultTypeface = Typeface.createFromFile(FontPathManager.getInstance().getBaseDir() + FontPathManager.getInstance().getDefaultFontFile());
            } catch (Exception e) {
                StackTraceElement stack = new Throwable().getStackTrace()[0];
                Analytics.reportError(stack.getFileName() + ":" + stack.getLineNumber(), e.toString(),
                        "error_report_other", "error_report_other_utils");
            }
        }

        if (mediumTypeface == null) {
            try {
                mediumTypeface = Typeface.createFromFile(FontPathManager.getInstance().getBaseDir() + FontPathManager.getInstance().getMediumFontFile());
            } catch (Exception e) {
                StackTraceElement stack = new Throwable().getStackTrace()[0];
                Analytics.reportError(stack.getFileName() + ":" + stack.getLineNumber(), e.toString(),
                        "error_report_other", "error_report_other_utils");
            }
        }

        if (serifTypeface == null) {
            try {
                serifTypeface = Typeface.createFromFile(FontPathManager.getInstance().getBaseDir() + FontPathManager.getInstance().getSerifFontFile());
            } catch (Exception e) {
                StackTraceElement stack = new Throwable().getStackTrace()[0];
                Analytics.reportError(stack.getFileName() + ":" + stack.getLineNumber(), e.toString(),
                        "error_report_other", "error_report_other_utils");
            }
        }

        if (symbolTypeface == null) {
            try {
                symbolTypeface = Typeface.createFromFile(FontPathManager.getInstance().getBaseDir() + FontPathManager.getInstance().getSymbolFontFile());
            } catch (Exception e) {
                StackTraceElement stack = new Throwable().getStackTrace()[0];
                Analytics.reportError(stack.getFileName() + ":" + stack.getLineNumber(), e.toString(),
                        "error_report_other", "error_report_other_utils");
            }
        }
    }

}
