/*
 * Static helpers that each make one HTTP request and split the outcome in two: the return value is
 * the status code, and the body goes into the caller's ResultHolder only on a 200. Three helpers
 * use HttpURLConnection, and the entity post uses the Apache client with the cookie held in memory
 * by CookieStore. Any exception is reported to Analytics and swallowed. The method then returns -1
 * if it failed before a status arrived, or the status it had already read.
 */
package com.kk.dict.user;

import com.kk.dict.stats.Analytics;
import com.kk.dict.utils.HttpConnectionHelper;
import com.kk.dict.utils.ResultHolder;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EntityUtils;

public class HttpClientUtil {

    /**
     * This is used as the connect timeout only: 30000 ms is 30 seconds.
     */
    private static final int TIMEOUT_MS = 30000;

    public static int httpGetString(String url, ResultHolder<String> result) {
        // The code stays -1 unless getResponseCode returns, so -1 means the URL could not be
        // parsed or the request failed before a status came back.
        int httpCode = -1;

        try {
            URL obj = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) obj.openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setRequestMethod("GET");

            httpCode = conn.getResponseCode();
            if (httpCode == HttpURLConnection.HTTP_OK) {
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(conn.getInputStream(), "UTF-8"));
                String line;
                StringBuffer response = new StringBuffer();

                // readLine drops line terminators, so a body with the lines "a" and "b" is stored
                // as "ab".
                while((line = in.readLine()) != null) {
                    response.append(line);
                }

                String resString = response.toString();
                // The holder must be non-null here, because this method does not check it the way
                // the post helpers do.
                result.value = resString;
            }
        } catch (Exception e) {
            // Element 0 of a new Throwable's trace is this method at the line that created it, so
            // the report names this catch block's location rather than where the exception arose.
            StackTraceElement ste = new Throwable().getStackTrace()[0];
            Analytics.reportError(ste.getFileName() + ":" + ste.getLineNumber(), e.toString(),
                    "error_report_other", "error_report_other_user");

        }

        return httpCode;
    }

    public static int httpGetBytes(String urlString, ResultHolder<ByteArrayBuffer> result) {
        int httpCode = -1;
        try {
            URL url = new URL(urlString);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setRequestMethod("GET");

            httpCode = conn.getResponseCode();
            if (httpCode == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                byte[] buffer = new byte[1024];
                int read = 0;
                // The buffer starts empty and grows as chunks are appended. A read may return
                // fewer than 1024 bytes, so a 2500-byte body might arrive as 1024, 1024 and 452.
                ByteArrayBuffer baf = new ByteArrayBuffer(0);
                while ((read = is.read(buffer)) != -1) {
                    baf.append(buffer, 0, read);
                }

                // The bytes are copied into a buffer sized to the exact length, since the growing
                // buffer's backing array may be larger than the data it holds.
                ByteArrayBuffer entity = new ByteArrayBuffer(baf.length());
                entity.append(baf.buffer(), 0, baf.length());

                result.value = entity;
            }
        } catch (Exception e) {
            StackTraceElement ste = new Throwable().getStackTrace()[0];
            Analytics.reportError(ste.getFileName() + ":" + ste.getLineNumber(), e.toString(),
                    "error_report_other", "error_report_other_user");
        }
        return httpCode;
    }

    public static int httpPostString(String urlString, String data, ResultHolder<String> result) {
        int httpCode = -1;

        try {
            URL obj = new URL(urlString);
            HttpURLConnection conn = (HttpURLConnection) obj.openConnection();
            HttpConnectionHelper.configure(conn);
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);

            DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
            // writeBytes sends only the low eight bits of each char, so data must already be
            // single-byte text, such as URL-encoded form fields.
            wr.writeBytes(data);
            wr.flush();
            wr.close();

            httpCode = conn.getResponseCode();
            // A null holder is allowed: the request is still sent and the status returned, but the
            // body is not read.
            if(result!=null) {
                if (httpCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(conn.getInputStream(), "UTF-8"));
                    String line;
                    StringBuffer response = new StringBuffer();

                    while ((line = in.readLine()) != null) {
                        response.append(line);
                    }
                    String resString = response.toString();
                    result.value = resString;
                }
            }

        } catch (Exception e) {
            StackTraceElement ste = new Throwable().getStackTrace()[0];
            Analytics.reportError(ste.getFileName() + ":" + ste.getLineNumber(), e.toString(),
                    "error_report_other", "error_report_other_user");
        }

        return httpCode;
    }

    public static int httpPostEntity(String urlString, HttpEntity data, ResultHolder<String> result) {
        int httpCode = -1;

        try {
            HttpPost httpPost = new HttpPost(urlString);
            httpPost.setEntity(data);

            // getCookie reads only the in-memory cache, so this header is empty unless CookieStore
            // has saved or loaded a cookie earlier in the process.
            httpPost.addHeader("Cookie", CookieStore.getCookie());

            BasicHttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MS);

            DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            httpCode = httpResponse.getStatusLine().getStatusCode();
            if (httpCode == HttpURLConnection.HTTP_OK) {
                HttpEntity httpEntity = httpResponse.getEntity();
                // The entity is read on every 200, even when no holder was passed to receive it.
                String resString = EntityUtils.toString(httpEntity, "UTF-8");
                if(result!=null) {
                    result.value = resString;
                }
            }
        } catch (Exception e) {
            StackTraceElement ste = new Throwable().getStackTrace()[0];
            Analytics.reportError(ste.getFileName() + ":" + ste.getLineNumber(), e.toString(),
                    "error_report_other", "error_report_other_user");

        }
        return httpCode;
    }
}
