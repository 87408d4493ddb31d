/*
 * Downloads a skin image over HTTP into the skin directory and returns its local path, or "" on
 * any failure. A file already present, non-empty and decodable as an image is reused without a
 * network call. Otherwise the body goes to a .tmp file next to the target and is checked with a
 * bounds-only decode. Only then is it renamed to the target name, so a partial or non-image
 * download is not kept.
 */
package com.kk.dict.download.skin;

import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.kk.dict.stats.Analytics;
import com.kk.dict.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SkinDownloader {

    private static final String TAG = "SkinDownloader";
    private static final int TIMEOUT_MS = 30000;
    private static final int BUFFER_SIZE = 8192;

    private static SkinDownloader instance;

    public static synchronized SkinDownloader getInstance() {
        if (instance == null) {
            instance = new SkinDownloader();
        }
        return instance;
    }

    private SkinDownloader() {
    }

    public String getSkinDir() {
        return StorageUtils.getRootPath() + "skin/";
    }

    /**
     * @param url 皮肤图片地址
     * @param name 皮肤标识 (样式 id), 用作本地文件名
     * @return 下载好的图片路径, 失败时为空串
     */
    public String downloadSkin(String url, String name) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        File dir = new File(getSkinDir());
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "cannot create skin dir " + dir);
            return "";
        }
        // A cached target is returned only when it decodes as an image; an empty or broken file
        // falls through and is downloaded again.
        File target = new File(dir, buildFileName(url, name));
        if (target.exists() && target.length() > 0 && isImage(target)) {
            return target.getAbsolutePath();
        }
        File temp = new File(dir, target.getName() + ".tmp");
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        // Set only when the rename succeeds; whenever it is false, the finally block deletes the
        // temp file, covering both the early returns inside try and exceptions.
        boolean done = false;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("GET");
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "download " + url + " failed: http " + code);
                return "";
            }
            in = conn.getInputStream();
            out = new FileOutputStream(temp);
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
            out.close();
            // Closing first leaves the written bytes complete before isImage decodes them, and
            // nulling the stream keeps the finally block from closing it again.
            out = null;
            if (!isImage(temp)) {
                Log.e(TAG, "download " + url + ": not an image");
                return "";
            }
            // The old target is deleted before the rename; if the rename then fails, the method
            // returns "" and the temp file is removed as well.
            if (target.exists()) {
                target.delete();
            }
            done = temp.renameTo(target);
            return done ? target.getAbsolutePath() : "";
        } catch (Exception e) {
            // Frame 0 is this method at the line that creates the Throwable, so the report points
            // at this catch block, not at the line that threw.
            StackTraceElement trace = new Throwable().getStackTrace()[0];
            Analytics.reportError(trace.getFileName() + ":" + trace.getLineNumber(), e.toString(),
                    "error_report_other", "error_report_other_skin");
            return "";
        } finally {
            closeQuietly(in);
            closeQuietly(out);
            if (conn != null) {
                conn.disconnect();
            }
            if (!done && temp.exists()) {
                temp.delete();
            }
        }
    }

    /**
     * Takes the last path segment without its query string and prefixes the name. Example:
     * .../img/blue.png?v=3 with name 12 gives 12_blue.png. A url ending in '/' gives an empty
     * segment, so skin.png is used.
     */
    private static String buildFileName(String url, String name) {
        String fileName = url.substring(url.lastIndexOf('/') + 1);
        int query = fileName.indexOf('?');
        if (query >= 0) {
            fileName = fileName.substring(0, query);
        }
        if (TextUtils.isEmpty(fileName)) {
            fileName = "skin.png";
        }
        return TextUtils.isEmpty(name) ? fileName : name + "_" + fileName;
    }

    /**
     * inJustDecodeBounds reads only the header; outWidth and outHeight are -1 when the file can't
     * be decoded, so both must be positive.
     */
    private static boolean isImage(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        return options.outWidth > 0 && options.outHeight > 0;
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                // ignore
            }
        }
    }
}
