/*
 * Singleton client for the account server's avatar endpoints, keyed by phone number. Both requests
 * send the phone with a token made by hashing TOKEN_SALT followed by the phone. Both pass the
 * server's JSON reply to parseUrl, which yields the avatar address or null. Each call waits on the
 * calling thread until its request returns.
 */
package com.kk.dict.user.avatar;

import android.text.TextUtils;

import com.kk.dict.user.CookieStore;
import com.kk.dict.user.HttpClientUtil;
import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.utils.LogUtils;
import com.kk.dict.utils.ResultHolder;

import org.json.JSONObject;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class AvatarUploader {

    private static final String UPLOAD_URL = "http://account.example/oauth/upload_avatar.do";
    private static final String QUERY_URL = "http://account.example/oauth/avatar.do";
    private static final String TOKEN_SALT = "TOKEN_SALT_PLACEHOLDER";

    private static AvatarUploader instance;

    private AvatarUploader() {
    }

    public static synchronized AvatarUploader getInstance() {
        if (instance == null) {
            instance = new AvatarUploader();
        }
        return instance;
    }

    /**
     * 账号（手机号）的头像地址
     */
    public Object getAvatarUrl(String phone) {
        // An empty phone returns null without any request.
        if (TextUtils.isEmpty(phone)) {
            LogUtils.logInvalidCall();
            return null;
        }
        // Only the phone is URL-encoded; the hashed token is inserted as it is.
        String url = QUERY_URL + "?phone=" + encode(phone) + "&token=" + token(phone);
        ResultHolder<String> result = new ResultHolder<String>(null);
        int httpStatus = HttpClientUtil.httpGetString(url, result);
        // A non-200 HTTP status gives null; a 200 reply is still checked by parseUrl against its
        // own status.
        if (httpStatus != 200) {
            LogUtils.logErrorCode(httpStatus);
            return null;
        }
        return parseUrl(result.value);
    }

    /**
     * 上传 photoPath 的图片作为账号（手机号）的头像
     * @return 上传后头像的地址
     */
    public Object uploadAvatar(String phone, String photoPath) {
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(photoPath)) {
            LogUtils.logInvalidCall();
            return null;
        }
        File photo = new File(photoPath);
        // The path must name an existing regular file; a directory or a missing path is logged and
        // gives null.
        if (!photo.isFile()) {
            LogUtils.logInvalidValue(photoPath);
            return null;
        }
        // LinkedHashMap keeps the form fields in insertion order, phone before token.
        Map<String, String> fields = new LinkedHashMap<String, String>();
        fields.put("phone", phone);
        fields.put("token", token(phone));
        // The image goes under the form field "avatar", and the stored cookie is sent with the
        // request.
        String response = MultipartPost.post(UPLOAD_URL, fields, "avatar", photo, CookieStore.getCookie());
        return parseUrl(response);
    }

    /**
     * 应答 {"status":200,"message":"...","data":"头像地址"}
     */
    private static String parseUrl(String response) {
        // Null covers an empty reply, a status other than 200 (a missing status counts as -1), an
        // empty data field and unparsable JSON; callers cannot tell these apart.
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(response);
            if (json.optInt("status", -1) != 200) {
                LogUtils.logErrorCode(json.optInt("status", -1));
                return null;
            }
            String url = json.optString("data", "");
            return TextUtils.isEmpty(url) ? null : url;
        } catch (Exception e) {
            LogUtils.logError(e.toString());
            return null;
        }
    }

    private static String token(String phone) {
        // getBytes uses the platform default charset, which is UTF-8 on Android.
        return GlobalUtils.md5((TOKEN_SALT + phone).getBytes());
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this fallback of the raw value is not expected to run.
            return value;
        }
    }
}
