/*
 * Keeps one cookie string in a static field and mirrors it in private SharedPreferences, so reads
 * after the first load come from memory.
 */
package com.kk.dict.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class CookieStore {
    private static final String PREFS_NAME = "cookie_save";
    private static final String KEY_COOKIE = "cookie";

    private static String cookie = "";

    public static void saveCookie(Context context, String cookieValue) {
        cookie = cookieValue;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_COOKIE, cookieValue);
        editor.apply();
    }

    public static String loadCookie(Context context) {
        // Storage is read only when the cached value is empty. After clearCookie, this read runs
        // again and yields an empty string.
        if (TextUtils.isEmpty(cookie)) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            cookie = prefs.getString(KEY_COOKIE, "");
        }
        return cookie;
    }

    /**
     * Returns the cache without touching storage, so the result is an empty string until
     * saveCookie or loadCookie has filled it.
     */
    public static String getCookie() {
        return cookie;
    }

    public static void clearCookie(Context context) {
        cookie = "";
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_COOKIE, "");
        editor.apply();
    }
}
