package com.kk.dict.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kk.dict.user.CookieStore;
import com.kk.dict.user.account.UserInfo;
import com.kk.dict.user.account.UserManager;
import com.kk.dict.view.card.CardItem2;
import com.kk.dict.view.card.MomentCardItem;
import com.kk.dict.view.model.CardInfo;

import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Singleton Volley client for the moment card service. Each REQUEST_ constant maps to one
 * endpoint, and the data passed to OnHttpRequestListener has the type named in that constant's
 * comment.
 */
public class MomentHttpAsyncHelper {

    private static final String TAG = "MomentHttpAsyncHelper";

    /**
     * Listener statuses. These are separate from the server's own "status" value, which counts as
     * success only when it equals SERVER_OK.
     */
    public static final int STATUS_SUCCESS = 102;
    public static final int STATUS_FAILED = 103;

    /** 热门话题卡片, 数据为 ArrayList&lt;MomentTopicModel&gt; */
    public static final int REQUEST_TOPICS = 1;
    /** 按标签分页的字卡, 数据为 ArrayList&lt;MomentMineModel&gt; */
    public static final int REQUEST_MOMENTS = 2;
    /** 我赞过的字卡, 数据为 ArrayList&lt;MomentPraiseModel&gt; */
    public static final int REQUEST_PRAISE_LIST = 3;
    /** 我发布的字卡, 数据为 ArrayList&lt;MomentMineModel&gt; */
    public static final int REQUEST_MINE = 4;
    /** 发布字卡, 数据为服务器返回的原始 JSON 字符串 */
    public static final int REQUEST_PUBLISH = 5;
    /** 删除字卡, 数据为 Boolean */
    public static final int REQUEST_DELETE = 6;
    /** 点赞, 数据为 Boolean: true 已点赞, false 之前已赞过 (由调用方撤销) */
    public static final int REQUEST_PRAISE = 7;
    /** 我的消息, 数据为服务器返回的原始 JSON 字符串 */
    public static final int REQUEST_MESSAGES = 8;
    /** 撤销点赞, 数据为 Boolean */
    public static final int REQUEST_CANCEL_PRAISE = 9;
    /** 消息对应的字卡, 数据为 MomentMineModel */
    public static final int REQUEST_MESSAGE_DETAIL = 10;
    /** 修改字卡, 数据为 Boolean */
    public static final int REQUEST_UPDATE = 11;

    private static final String BASE_URL = "http://moment.kkdict.example/moment/";
    /**
     * Every list request asks for 30 items per page.
     */
    private static final int PAGE_SIZE = 30;
    private static final int TIMEOUT_MS = 15000;
    private static final int SERVER_OK = 200;
    /**
     * Joins word and pinyin into one "word" parameter, for example "word#pinyin".
     */
    private static final String WORD_SEPARATOR = "#";
    /**
     * Joins comment and signature into one "desc" parameter, for example "comment#&#&signature".
     */
    private static final String FIELD_SEPARATOR = "#&#&";

    public interface OnHttpRequestListener {
        void onHttpRequestResult(int status, int requestType, Object data);
    }

    private static MomentHttpAsyncHelper instance;

    private final Context appContext;
    private final RequestQueue requestQueue;
    /**
     * Main-looper handler used only to post the already-praised answer.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();

    /**
     * Keeps the application context, so the singleton holds no reference to an activity.
     */
    public static synchronized MomentHttpAsyncHelper getInstance(Context context) {
        if (instance == null) {
            instance = new MomentHttpAsyncHelper(context.getApplicationContext());
        }
        return instance;
    }

    private MomentHttpAsyncHelper(Context context) {
        appContext = context;
        // One queue serves every request, which lets cancelAll reach all of them through the tag.
        requestQueue = Volley.newRequestQueue(context);
    }

    /*********************************
     * 列表
     ********************************/

    public void requestTopics(String page, OnHttpRequestListener listener) {
        Map<String, String> params = buildParams();
        params.put("page", page);
        params.put("size", String.valueOf(PAGE_SIZE));
        send(Request.Method.GET, REQUEST_TOPICS, "topics.do", params, listener);
    }

    public void loadMoments(String page, String label, OnHttpRequestListener listener) {
        Map<String, String> params = buildParams();
        params.put("page", page);
        params.put("size", String.valueOf(PAGE_SIZE));
        // A null label is encoded as an empty value by UrlEncoded.
        params.put("label", label);
        send(Request.Method.GET, REQUEST_MOMENTS, "list.do", params, listener);
    }

    public void requestPraiseList(int page, OnHttpRequestListener listener) {
        Map<String, String> params = buildParams();
        params.put("page", String.valueOf(page));
        params.put("size", String.valueOf(PAGE_SIZE));
        send(Request.Method.GET, REQUEST_PRAISE_LIST, "praised.do", params, listener);
    }

    public void requestMineCards(int page, OnHttpRequestListener listener) {
        Map<String, String> params = buildParams();
        params.put("page", String.valueOf(page));
        params.put("size", String.valueOf(PAGE_SIZE));
        send(Request.Method.GET, REQUEST_MINE, "mine.do", params, listener);
    }

    /**
     * 首页卡片只显示最新的一张
     */
    public void requestMineMoments(int page, OnHttpRequestListener listener) {
        requestMineCards(page, listener);
    }

    public void requestMessages(int page, OnHttpRequestListener listener) {
        Map<String, String> params = buildParams();
        params.put("page", String.valueOf(page));
        params.put("size", String.valueOf(PAGE_SIZE));
        send(Request.Method.GET, REQUEST_MESSAGES, "messages.do", params, listener);
    }

    public void requestMessageDetail(String wid, OnHttpRequestListener listener) {
        Map<String, String> params = buildParams();
        params.put("wid", wid);
        send(Request.Method.GET, REQUEST_MESSAGE_DETAIL, "detail.do", params, listener);
    }

    /*********************************
     * 发布 / 修改 / 删除
     ********************************/

    public void publishMoment(CardInfo card, OnHttpRequestListener listener) {
        Map<String, String> params = buildParams();
        putCard(params, card);
        send(Request.Method.POST, REQUEST_PUBLISH, "publish.do", params, listener);
    }

    public void updateMoment(CardInfo card, String wid, OnHttpRequestListener listener) {
        Map<String, String> params = buildParams();
        params.put("wid", wid);
        putCard(params, card);
        send(Request.Method.POST, REQUEST_UPDATE, "update.do", params, listener);
    }

    public void deleteMoment(String wid, OnHttpRequestListener listener) {
        Map<String, String> params = buildParams();
        params.put("wid", wid);
        send(Request.Method.POST, REQUEST_DELETE, "delete.do", params, listener);
    }

    /*********************************
     * 点赞
     ********************************/

    public void praise(CardItem2 card, OnHttpRequestListener listener) {
        // Both card types reduce to wid and praiseByMe. Null values become "".
        praise(toText(card.getWid()), toText(card.getPraiseByMe()), listener);
    }

    public void praise(MomentCardItem card, OnHttpRequestListener listener) {
        praise(toText(card.getWid()), toText(card.getPraiseByMe()), listener);
    }

    /**
     * 我的字卡页的点赞, 与 praise 相同
     */
    public void requestPraise(MomentCardItem card, OnHttpRequestListener listener) {
        praise(card, listener);
    }

    public void cancelPraise(CardItem2 card, OnHttpRequestListener listener) {
        cancelPraise(toText(card.getWid()), listener);
    }

    public void cancelPraise(MomentCardItem card, OnHttpRequestListener listener) {
        cancelPraise(toText(card.getWid()), listener);
    }

    /**
     * 取消所有未完成的请求 (页面退出时)
     */
    public void cancelAll() {
        requestQueue.cancelAll(TAG);
    }

    /*********************************
     * 私有方法
     ********************************/

    private void praise(String wid, String praiseByMe, final OnHttpRequestListener listener) {
        // Already praised ("1"): no request is sent. FALSE is posted to the main thread, so the
        // listener never runs inside this call.
        if ("1".equals(praiseByMe)) {
            // 已经赞过: 告诉调用方, 由它撤销
            handler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(listener, STATUS_SUCCESS, REQUEST_PRAISE, Boolean.FALSE);
                }
            });
            return;
        }
        Map<String, String> params = buildParams();
        params.put("wid", wid);
        send(Request.Method.POST, REQUEST_PRAISE, "praise.do", params, listener);
    }

    private void cancelPraise(String wid, OnHttpRequestListener listener) {
        Map<String, String> params = buildParams();
        params.put("wid", wid);
        send(Request.Method.POST, REQUEST_CANCEL_PRAISE, "unpraise.do", params, listener);
    }

    private Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<String, String>();
        UserInfo user = UserManager.getInstance().getUserInfo(appContext);
        // With no user, kkuid and token are left out and the server sees an anonymous request.
        if (user != null) {
            params.put("kkuid", toText(user.userId));
            params.put("token", toText(user.token));
        }
        return params;
    }

    private static void putCard(Map<String, String> params, CardInfo card) {
        String word = toText(card.getWord());
        String pinyin = toText(card.getPinyin());
        // Empty pinyin sends the word alone, with no separator.
        params.put("word", TextUtils.isEmpty(pinyin) ? word : word + WORD_SEPARATOR + pinyin);
        String comment = toText(card.getComment());
        String signature = toText(card.getSignature());
        // Empty signature sends the comment alone.
        params.put("desc", TextUtils.isEmpty(signature) ? comment : comment + FIELD_SEPARATOR + signature);
        // The card type is sent as "vstatus".
        params.put("vstatus", String.valueOf(card.getType()));
    }

    private void send(int method, final int requestType, String path, final Map<String, String> params,
                      final OnHttpRequestListener listener) {
        String url = BASE_URL + path;
        if (method == Request.Method.GET) {
            // GET parameters go in the query string. For POST, MomentRequest.getParams puts the
            // same map in the form body.
            url = url + "?" + UrlEncoded.encode(params);
        }
        // Logs only base URL and path. The query string, which carries the token, is left out.
        Log.d(TAG, "request " + requestType + ": " + BASE_URL + path);
        MomentRequest request = new MomentRequest(method, url, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleResponse(requestType, response, listener);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "request " + requestType + " failed: " + error);
                handleFailure(requestType, listener);
            }
        });
        // The tag is what cancelAll matches.
        request.setTag(TAG);
        request.setShouldCache(false);
        // 15 s timeout with zero retries, so a timed-out request fails once and is not sent again.
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    private void handleResponse(int requestType, String response, OnHttpRequestListener listener) {
        JSONObject json;
        int status;
        try {
            json = new JSONObject(response);
            // A missing "status" becomes -1, which never equals SERVER_OK. Unparsable JSON fails
            // before the switch.
            status = json.optInt("status", -1);
        } catch (Exception e) {
            Log.e(TAG, "bad response for " + requestType + ": " + response);
            handleFailure(requestType, listener);
            return;
        }
        // Only 200 from the server counts as success.
        boolean ok = (status == SERVER_OK);
        try {
            switch (requestType) {
                case REQUEST_TOPICS:
                    deliverList(listener, requestType, ok, json,
                            new TypeToken<ArrayList<MomentTopicModel>>() {}.getType());
                    break;
                case REQUEST_MOMENTS:
                case REQUEST_MINE:
                    deliverList(listener, requestType, ok, json,
                            new TypeToken<ArrayList<MomentMineModel>>() {}.getType());
                    break;
                case REQUEST_PRAISE_LIST:
                    deliverList(listener, requestType, ok, json,
                            new TypeToken<ArrayList<MomentPraiseModel>>() {}.getType());
                    break;
                case REQUEST_PUBLISH:
                case REQUEST_MESSAGES:
                    // 调用方自己解析 status / data
                    deliver(listener, STATUS_SUCCESS, requestType, response);
                    break;
                case REQUEST_MESSAGE_DETAIL:
                    // Detail needs both status 200 and a "data" object. Either one missing gives
                    // STATUS_FAILED with null.
                    JSONObject data = json.optJSONObject("data");
                    if (ok && data != null) {
                        deliver(listener, STATUS_SUCCESS, requestType,
                                gson.fromJson(data.toString(), MomentMineModel.class));
                    } else {
                        deliver(listener, STATUS_FAILED, requestType, null);
                    }
                    break;
                case REQUEST_PRAISE:
                    if (ok) {
                        deliver(listener, STATUS_SUCCESS, requestType, Boolean.TRUE);
                    } else {
                        // 点赞没有成功, 界面保持原状
                        LogUtils.logWarning("praise failed: " + json.optString("message"));
                    }
                    break;
                case REQUEST_DELETE:
                case REQUEST_CANCEL_PRAISE:
                case REQUEST_UPDATE:
                    // The data Boolean always matches the status: TRUE with success, FALSE with
                    // failure.
                    deliver(listener, ok ? STATUS_SUCCESS : STATUS_FAILED, requestType, Boolean.valueOf(ok));
                    break;
                default:
                    LogUtils.logUnknownValue(requestType);
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, "parse response for " + requestType + " failed: " + e);
            handleFailure(requestType, listener);
        }
    }

    /**
     * With status 200, a missing or JSON null "data" gives an empty list and success. Any other
     * status gives null and STATUS_FAILED.
     */
    private void deliverList(OnHttpRequestListener listener, int requestType, boolean ok, JSONObject json, Type type) {
        Object list = null;
        if (ok) {
            Object data = json.opt("data");
            list = (data == null || data == JSONObject.NULL) ? new ArrayList<Object>() : gson.fromJson(data.toString(), type);
        }
        deliver(listener, list != null ? STATUS_SUCCESS : STATUS_FAILED, requestType, list);
    }

    private void handleFailure(int requestType, OnHttpRequestListener listener) {
        if (requestType == REQUEST_PRAISE) {
            // 点赞的回调把数据当作 Boolean 结果, 失败时不回调, 界面保持原状
            return;
        }
        deliver(listener, STATUS_FAILED, requestType, null);
    }

    /**
     * A null listener is allowed; the result is simply dropped.
     */
    private static void deliver(OnHttpRequestListener listener, int status, int requestType, Object data) {
        if (listener != null) {
            listener.onHttpRequestResult(status, requestType, data);
        }
    }

    /**
     * Null becomes "", so parameters never carry the text "null".
     */
    private static String toText(Object value) {
        return value == null ? "" : value.toString();
    }

    private static class MomentRequest extends Request<String> {
        private final Map<String, String> params;
        private final Response.Listener<String> listener;

        MomentRequest(int method, String url, Map<String, String> params,
                      Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(method, url, errorListener);
            this.params = params;
            this.listener = listener;
        }

        @Override
        protected Map<String, String> getParams() {
            // GET parameters are already in the URL. Returning null keeps the body empty.
            return getMethod() == Method.POST ? params : null;
        }

        @Override
        public Map<String, String> getHeaders() {
            Map<String, String> headers = new HashMap<String, String>();
            // Read on every request, so the current login cookie is sent.
            String cookie = CookieStore.getCookie();
            if (!TextUtils.isEmpty(cookie)) {
                headers.put("Cookie", cookie);
            }
            return headers;
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            String body;
            try {
                // Charset comes from Content-Type, defaulting to UTF-8. If decoding fails, the
                // platform default is used.
                body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            } catch (Exception e) {
                body = new String(response.data);
            }
            return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
        }

        @Override
        protected void deliverResponse(String response) {
            listener.onResponse(response);
        }
    }

    private static class UrlEncoded {
        static String encode(Map<String, String> params) {
            StringBuilder sb = new StringBuilder();
            try {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // {page=1, size=30} gives "page=1&size=30" or "size=30&page=1". Order follows
                    // HashMap iteration, not insertion.
                    if (sb.length() > 0) {
                        sb.append('&');
                    }
                    sb.append(java.net.URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(java.net.URLEncoder.encode(toText(entry.getValue()), "UTF-8"));
                }
            } catch (java.io.UnsupportedEncodingException e) {
                LogUtils.logError(e.toString());
            }
            return sb.toString();
        }
    }

    /*********************************
     * 服务器返回的数据
     ********************************/

    public static class MomentTopicModel extends MomentMineModel {
    }

    /**
     * Filled by Gson by field name, so each field must match its JSON key. Renaming a field leaves
     * it null. Every value is kept as a String.
     */
    public static class MomentMineModel {
        private String wid;
        private String kkuid;
        private String nickname;
        private String word;
        private String desc;
        private String praise;
        private String praiseByMe;
        private String vstatus;
        private String createTime;

        public String getWid() {
            return wid;
        }

        public String getKkuid() {
            return kkuid;
        }

        public String getNickname() {
            return nickname;
        }

        public String getWord() {
            return word;
        }

        public String getDesc() {
            return desc;
        }

        public String getPraise() {
            return praise;
        }

        public String getPraiseByMe() {
            return praiseByMe;
        }

        public String getVstatus() {
            return vstatus;
        }

        public String getCreateTime() {
            return createTime;
        }
    }

    /**
     * Also filled by Gson by field name. The key spelling "targetKKuid" must match the server.
     */
    public static class MomentPraiseModel {
        private String targetWid;
        private String targetKKuid;
        private String word;
        private String desc;
        private String praise;
        private String createTime;

        public String getTargetWid() {
            return targetWid;
        }

        public String getTargetKKuid() {
            return targetKKuid;
        }

        public String getWord() {
            return word;
        }

        public String getDesc() {
            return desc;
        }

        public String getPraise() {
            return praise;
        }

        public String getCreateTime() {
            return createTime;
        }
    }

    public static class MomentMessageModel {
        private String wid;
        private String content;
        private String time;

        public String getWid() {
            return wid;
        }

        public String getContent() {
            return content;
        }

        public String getTime() {
            return time;
        }
    }
}
