package com.kk.dict.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import com.kk.dict.stats.Analytics;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Looks a word up on the search server on a worker thread and hands the result to the listener on
 * the main thread.
 */
public class OnlineSearcher {

    private static final String TAG = "OnlineSearcher";
    private static final String SEARCH_URL = "http://search.kkdict.example/cizu/search.do";
    private static final int TIMEOUT_MS = 15000;

    public static final int CODE_FOUND = 200;
    /**
     * This is also the code a result keeps when the request fails, the status is not 200 or the
     * body has no "code".
     */
    public static final int CODE_NOT_FOUND = -200;

    public interface OnSearchDetailListener {
        void onSearchDetail(int state, SearchDetailResult result);
    }

    public static class SearchDetailResult {
        public int code;
        public String text;
        public String word;
        public String pinyin;
        public String explanation;
        public String zhujie;
        public String tongyici;
        public String fanyici;
        public String css;
        public String header;
        public String content;

        @Override
        public String toString() {
            return "SearchDetailResult{code=" + code + ", word=" + word + ", pinyin=" + pinyin
                    + ", explanation=" + explanation + ", tongyici=" + tongyici
                    + ", fanyici=" + fanyici + "}";
        }
    }

    /**
     * This is bound to the main looper, so the listener always runs on the UI thread, whichever
     * thread finished the request.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public OnlineSearcher() {
    }

    /**
     * @param textSize 字号档位 (SettingsStore.getTextSize), 服务器按它返回对应的 css
     */
    public void search(Context context, String word, int textSize, OnSearchDetailListener listener) {
        startSearch(context, word, textSize, listener);
    }

    public void searchOnline(Context context, String word, int textSize, OnSearchDetailListener listener) {
        startSearch(context, word, textSize, listener);
    }

    private void startSearch(final Context context, final String word, final int textSize,
                             final OnSearchDetailListener listener) {
        Log.d(TAG, "search: " + word);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final SearchDetailResult result = new SearchDetailResult();
                result.text = word;
                result.word = word;
                // Preset so that a failed request reaches the listener as not found, with text and
                // word still holding the query.
                result.code = CODE_NOT_FOUND;
                // state is the HTTP status, or -1 when the request or the parsing threw; the other
                // fields are filled only for status 200 with a body code of CODE_FOUND.
                final int state = request(word, textSize, result);
                // Records only whether the HTTP status was 200, not whether the word was found.
                Analytics.onEventWithParam(context, "network_request", "network_request_online_search_key",
                        String.valueOf(state == HttpURLConnection.HTTP_OK));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onSearchDetail(state, result);
                        }
                    }
                });
            }
        }, "OnlineSearcher").start();
    }

    private int request(String word, int textSize, SearchDetailResult result) {
        HttpURLConnection conn = null;
        try {
            // The word is URL-encoded as UTF-8; style carries the text size step so the server
            // returns css for that size.
            String url = SEARCH_URL + "?word=" + URLEncoder.encode(word, "UTF-8") + "&style=" + textSize;
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("GET");
            int httpCode = conn.getResponseCode();
            // A non-200 status becomes the state without the body being read, and result.code
            // stays CODE_NOT_FOUND.
            if (httpCode != HttpURLConnection.HTTP_OK) {
                return httpCode;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
            reader.close();
            // Malformed JSON throws here, so the request reports -1.
            parse(sb.toString(), result);
            return httpCode;
        } catch (Exception e) {
            Log.e(TAG, "search " + word + " failed: " + e);
            return -1;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void parse(String json, SearchDetailResult result) throws Exception {
        JSONObject object = new JSONObject(json);
        result.code = object.optInt("code", CODE_NOT_FOUND);
        // Any code other than CODE_FOUND leaves every other field as preset.
        if (result.code != CODE_FOUND) {
            return;
        }
        // The server's form of the word replaces the query when given, in both word and text.
        String word = object.optString("word", result.word);
        result.word = word;
        result.text = word;
        result.pinyin = object.optString("pinyin", "");
        result.zhujie = object.optString("zhujie", "");
        result.tongyici = object.optString("tongyici", "");
        result.fanyici = object.optString("fanyici", "");
        result.css = object.optString("css", "");
        result.explanation = object.optString("explanation", "");
        // With no plain explanation, one is made from zhujie with its HTML markup dropped and the
        // ends trimmed.
        if (TextUtils.isEmpty(result.explanation)) {
            result.explanation = Html.fromHtml(result.zhujie).toString().trim();
        }
        result.header = result.css;
        result.content = object.optString("content", "");
        // With no content from the server, the page is assembled here from the fields above.
        if (TextUtils.isEmpty(result.content)) {
            result.content = buildContent(result);
        }
    }

    /**
     * Builds an HTML fragment: the word as heading, pinyin if any, zhujie as is, then tongyici and
     * fanyici paragraphs, each only when non-empty.
     */
    private static String buildContent(SearchDetailResult result) {
        StringBuilder sb = new StringBuilder();
        sb.append("<h2>").append(result.word).append("</h2>");
        if (!TextUtils.isEmpty(result.pinyin)) {
            sb.append("<p class=\"pinyin\">").append(result.pinyin).append("</p>");
        }
        sb.append(result.zhujie);
        if (!TextUtils.isEmpty(result.tongyici)) {
            sb.append("<p class=\"tongyici\">").append(result.tongyici).append("</p>");
        }
        if (!TextUtils.isEmpty(result.fanyici)) {
            sb.append("<p class=\"fanyici\">").append(result.fanyici).append("</p>");
        }
        return sb.toString();
    }
}
