/*
 * Singleton client for the news server. fetchHomeFeed and getAdList request a page of HomeFeed
 * items from two endpoints, and getBannerList requests the carousel; each call adds the app's
 * channel as a query parameter. Every call goes through httpGet on the calling thread and is
 * parsed with one shared Gson instance. Any transport, parse or status failure is logged and
 * returned as null, so callers need only a null check.
 */
package com.kk.dict.user.model;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.kk.dict.user.HttpClientUtil;
import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.utils.LogUtils;
import com.kk.dict.utils.ResultHolder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class NewsApi {

    private static final String HOST = "http://news.kkdict.example";
    /* 首页卡片上的资讯 */
    private static final String HOME_FEED_URL = HOST + "/news/home_feed.do";
    /* 发现页的资讯和推广列表 */
    private static final String LIST_URL = HOST + "/news/list.do";
    /* 发现页的轮播图 */
    private static final String BANNER_URL = HOST + "/news/banner.do";

    private static NewsApi instance;

    /**
     * One Gson instance serves every call made through the singleton.
     */
    private final Gson gson = new Gson();

    private NewsApi() {
    }

    public static synchronized NewsApi getInstance() {
        if (instance == null) {
            instance = new NewsApi();
        }
        return instance;
    }

    /**
     * 首页卡片的资讯，第 page 页（从 1 开始），每页 size 条
     */
    public HomeFeed fetchHomeFeed(int page, int size, Context context) {
        // Example: page 1, size 10 and channel "abc" give HOME_FEED_URL +
        // "?page=1&size=10&channel=abc". Page and size are not checked.
        String url = HOME_FEED_URL + "?page=" + page + "&size=" + size + "&channel=" + encode(GlobalUtils.getChannel(context));
        return getFeed(url);
    }

    /**
     * 发现页的资讯和推广列表，第 page 页（从 1 开始），每页 size 条
     */
    public HomeFeed getAdList(int page, int size, Context context) {
        String url = LIST_URL + "?page=" + page + "&size=" + size + "&channel=" + encode(GlobalUtils.getChannel(context));
        return getFeed(url);
    }

    /**
     * 轮播图
     * @param type 轮播位置（发现页为 2）
     */
    public BannerResponse getBannerList(Context context, int type) {
        // A type parameter selects the carousel position; it is sent as an integer without
        // checking.
        String url = BANNER_URL + "?type=" + type + "&channel=" + encode(GlobalUtils.getChannel(context));
        String json = httpGet(url);
        if (json == null) {
            return null;
        }
        try {
            BannerResponse response = gson.fromJson(json, BannerResponse.class);
            // Banner replies carry their code in status, whereas feed replies use statusCode. A
            // reply without the field parses as 0 and is rejected.
            if (response == null || response.status != 200) {
                LogUtils.logErrorCode(response == null ? -1 : response.status);
                return null;
            }
            return response;
        } catch (JsonParseException e) {
            LogUtils.logError(e.toString());
            return null;
        }
    }

    private HomeFeed getFeed(String url) {
        String json = httpGet(url);
        if (json == null) {
            return null;
        }
        try {
            HomeFeed feed = gson.fromJson(json, HomeFeed.class);
            // A 200 reply with no items list is rejected as well, so callers get null rather than
            // an empty feed.
            if (feed == null || feed.statusCode != 200 || feed.items == null) {
                LogUtils.logErrorCode(feed == null ? -1 : feed.statusCode);
                return null;
            }
            return feed;
        } catch (JsonParseException e) {
            LogUtils.logError(e.toString());
            return null;
        }
    }

    private static String httpGet(String url) {
        ResultHolder<String> result = new ResultHolder<String>(null);
        int httpStatus = HttpClientUtil.httpGetString(url, result);
        // An empty body is treated like an HTTP error; the logged code is the HTTP status, even
        // 200 when only the body was empty.
        if (httpStatus != 200 || TextUtils.isEmpty(result.value)) {
            LogUtils.logErrorCode(httpStatus);
            return null;
        }
        return result.value;
    }

    private static String encode(String value) {
        try {
            // A null channel becomes "", so the URL ends with "channel=" rather than
            // "channel=null".
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
