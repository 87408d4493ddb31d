/*
 * Persists one boolean in a private SharedPreferences file recording that a red dot was clicked.
 * It reads false until markRedDotClicked has stored true.
 */
package com.kk.dict.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class RedDotPrefs {

    //sp name
    public static final String PREFS_NAME = "style_reddot_click";

    //key
    public static final String KEY_RED_CLICKED = "red_clicked";

    public static void markRedDotClicked(Context context) {
        final SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_RED_CLICKED, true);
        // commit() writes synchronously, so the flag is on disk before this returns.
        editor.commit();
    }

    public static boolean isRedDotClicked(Context context) {
        final SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(KEY_RED_CLICKED, false);
    }
}
