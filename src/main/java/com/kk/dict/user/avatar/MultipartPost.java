package com.kk.dict.user.avatar;

import android.text.TextUtils;

import com.kk.dict.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Writes a multipart/form-data POST by hand: every text field first, then exactly one file part.
 */
public class MultipartPost {

    private static final int TIMEOUT_MS = 30000;
    private static final String LINE_END = "\r\n";
    private static final String TWO_HYPHENS = "--";

    private MultipartPost() {
    }

    /**
     * Returns the response body decoded as UTF-8. Returns null on any status other than 200 or on
     * any exception. fields may be null; fileField and file must not be.
     */
    public static String post(String urlString, Map<String, String> fields, String fileField,
                              File file, String cookie) {
        // The boundary is "----kkdict" plus the current millis. It must not occur in any field
        // value or in the file bytes.
        String boundary = "----kkdict" + System.currentTimeMillis();
        HttpURLConnection conn = null;
        InputStream fileIn = null;
        try {
            conn = (HttpURLConnection) new URL(urlString).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            if (!TextUtils.isEmpty(cookie)) {
                conn.setRequestProperty("Cookie", cookie);
            }

            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            if (fields != null) {
                for (Map.Entry<String, String> field : fields.entrySet()) {
                    out.writeBytes(TWO_HYPHENS + boundary + LINE_END);
                    // writeBytes keeps only the low byte of each char, so field names must be
                    // ASCII. Values and the file name go through UTF-8 instead.
                    out.writeBytes("Content-Disposition: form-data; name=\"" + field.getKey() + "\"" + LINE_END);
                    out.writeBytes("Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END);
                    // A null value is sent as an empty part.
                    out.write((field.getValue() == null ? "" : field.getValue()).getBytes("UTF-8"));
                    out.writeBytes(LINE_END);
                }
            }
            out.writeBytes(TWO_HYPHENS + boundary + LINE_END);
            out.write(("Content-Disposition: form-data; name=\"" + fileField + "\"; filename=\""
                    + file.getName() + "\"" + LINE_END).getBytes("UTF-8"));
            out.writeBytes("Content-Type: " + contentType(file.getName()) + LINE_END + LINE_END);
            fileIn = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = fileIn.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Line end before the boundary, as the part delimiter requires.
            out.writeBytes(LINE_END);
            // The final boundary carries two trailing hyphens, which ends the body.
            out.writeBytes(TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END);
            out.flush();
            // The body must be fully written and closed before getResponseCode sends the request.
            out.close();

            int httpCode = conn.getResponseCode();
            if (httpCode != HttpURLConnection.HTTP_OK) {
                LogUtils.logErrorCode(httpCode);
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Reuses the file buffer for the response.
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            in.close();
            return bytes.toString("UTF-8");
        } catch (Exception e) {
            LogUtils.logError(e.toString());
            return null;
        } finally {
            // Runs on every path, so the file is closed even when the upload fails.
            if (fileIn != null) {
                try {
                    fileIn.close();
                } catch (Exception e) {
                    LogUtils.logError(e.toString());
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Picked from the extension, case-insensitive. For example "A.JPG" gives image/jpeg. Unknown
     * extensions fall back to application/octet-stream.
     */
    private static String contentType(String fileName) {
        String name = fileName.toLowerCase();
        if (name.endsWith(".png")) {
            return "image/png";
        } else if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (name.endsWith(".gif")) {
            return "image/gif";
        } else if (name.endsWith(".webp")) {
            return "image/webp";
        }
        return "application/octet-stream";
    }
}
