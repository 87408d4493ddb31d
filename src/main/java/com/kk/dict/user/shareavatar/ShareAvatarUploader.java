/*
 * Uploads a local image under a given name to the share image service, and looks up the address of
 * an image already uploaded under a name. Both paths end in parseUrl, which accepts only a JSON
 * reply whose status is 200 and whose data holds a non-empty address. Every failure becomes null.
 * The class is a lazily created singleton with no mutable state.
 */
package com.kk.dict.user.shareavatar;

import android.text.TextUtils;

import com.kk.dict.user.CookieStore;
import com.kk.dict.user.HttpClientUtil;
import com.kk.dict.user.avatar.MultipartPost;
import com.kk.dict.utils.LogUtils;
import com.kk.dict.utils.ResultHolder;

import org.json.JSONObject;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class ShareAvatarUploader {

    private static final String UPLOAD_URL = "http://share.example/image/upload.do";
    private static final String QUERY_URL = "http://share.example/image/url.do";

    private static ShareAvatarUploader instance;

    private ShareAvatarUploader() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized ShareAvatarUploader getInstance() {
        if (instance == null) {
            instance = new ShareAvatarUploader();
        }
        return instance;
    }

    /**
     * 已上传的图片 name 的地址
     */
    public Object getShareUrl(String name) {
        if (TextUtils.isEmpty(name)) {
            LogUtils.logInvalidCall();
            return null;
        }
        ResultHolder<String> result = new ResultHolder<String>(null);
        // The name is URL-encoded into the query string, so "a b" is sent as name=a+b; the
        // response body lands in result.value.
        int httpStatus = HttpClientUtil.httpGetString(QUERY_URL + "?name=" + encode(name), result);
        // A transport status other than 200 stops here; a 200 reply can still fail inside parseUrl
        // on its JSON status.
        if (httpStatus != 200) {
            LogUtils.logErrorCode(httpStatus);
            return null;
        }
        return parseUrl(result.value);
    }

    /**
     * 以 name 为名上传 imagePath 的图片
     * @return 图片的地址
     */
    public Object uploadShareImage(String name, String imagePath) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(imagePath)) {
            LogUtils.logInvalidCall();
            return null;
        }
        File image = new File(imagePath);
        // isFile rejects both a missing path and a directory.
        if (!image.isFile()) {
            LogUtils.logInvalidValue(imagePath);
            return null;
        }
        Map<String, String> fields = new LinkedHashMap<String, String>();
        fields.put("name", name);
        // The name travels as a form field and the file as the part named "image", with the stored
        // cookie attached.
        String response = MultipartPost.post(UPLOAD_URL, fields, "image", image, CookieStore.getCookie());
        return parseUrl(response);
    }

    /**
     * 应答 {"status":200,"message":"...","data":"图片地址"}
     */
    private static String parseUrl(String response) {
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
            // A missing or empty data field yields null rather than an empty address.
            return TextUtils.isEmpty(url) ? null : url;
        } catch (Exception e) {
            // A body that is not a JSON object lands here and also yields null.
            LogUtils.logError(e.toString());
            return null;
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this fallback to the raw value is not
            // expected to run.
            return value;
        }
    }
}
