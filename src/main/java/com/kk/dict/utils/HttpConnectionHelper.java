/*
 * Applies shared request settings to an HttpURLConnection: no caching, a 30-second read timeout,
 * form-encoded UTF-8 headers and the stored cookie when one exists. It must run before the
 * connection is opened, because headers cannot be set afterwards.
 */
package com.kk.dict.utils;

import android.text.TextUtils;

import com.kk.dict.user.CookieStore;

import java.net.HttpURLConnection;

public class HttpConnectionHelper {

    private static final int READ_TIMEOUT_MS = 30000;

    public static void configure(HttpURLConnection conn) {
        conn.setUseCaches(false);
        conn.setReadTimeout(READ_TIMEOUT_MS);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        conn.setRequestProperty("Accept-Charset", "UTF-8");
        String cookie = CookieStore.getCookie();
        if (!TextUtils.isEmpty(cookie)) {
            conn.setRequestProperty("Cookie", cookie);
        }
    }
}
