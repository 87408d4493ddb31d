/*
 * Working replacement for the app maker's resource library com.kk.resource, which no registry serves.
 * ResourceService asks the resource server what it has for a package: the newest version, its
 * size, md5 and download url (GET http://res.kkdict.example/resource/info.do, answered with JSON).
 */
package com.kk.resource;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;

public class ResourceService {

    private static final String TAG = "ResourceService";

    static final String INFO_URL = "http://res.kkdict.example/resource/info.do";
    static final int TIMEOUT_MS = 15000;

    /** What the server says about a package. */
    public static class ResourceInfo {
        public String resName;
        public int version;
        public String userVersion;
        public int supportVersion;
        public String updateContent;
        public String url;
        public int size;
        public String md5;
    }

    /**
     * Blocking: call it off the main thread. Returns null when the server cannot be reached or
     * has no package of that name.
     */
    public static ResourceInfo queryResourceInfo(Context context, String owner, String secret,
            String resName, int currentVersion, int category) {
        HttpURLConnection conn = null;
        try {
            String url = INFO_URL + "?app=" + URLEncoder.encode(owner, "UTF-8")
                    + "&name=" + URLEncoder.encode(resName, "UTF-8")
                    + "&version=" + currentVersion
                    + "&category=" + category
                    + "&sign=" + md5Hex((owner + resName + currentVersion + secret).getBytes("UTF-8"));
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            in.close();
            JSONObject json = new JSONObject(bytes.toString("UTF-8"));
            ResourceInfo info = new ResourceInfo();
            info.resName = json.optString("resName", resName);
            info.version = json.optInt("version");
            info.userVersion = json.optString("userVersion", String.valueOf(info.version));
            info.supportVersion = json.optInt("supportVersion");
            info.updateContent = json.optString("updateContent", "");
            info.url = json.optString("url", "");
            info.size = json.optInt("size");
            info.md5 = json.optString("md5", "");
            if (info.url.length() == 0) {
                return null;
            }
            return info;
        } catch (Exception e) {
            Log.w(TAG, "query of " + resName + " failed", e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    static String md5Hex(byte[] data) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        digest.update(data);
        return toHex(digest.digest());
    }

    static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
