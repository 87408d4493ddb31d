/*
 * Holds the reply to a third-party login: a status code, a message and a nested user record, all
 * parsed from JSON by Gson. It also carries a cookie that the HTTP layer sets separately from the
 * JSON. The flat accessors such as getUid reach into the nested record and return null when it is
 * absent, so callers need no null check of their own.
 */
package com.kk.dict.net;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class ThirdPartyLoginRet {

    private int status;
    private String message;
    private UserData data;
    /**
     * transient makes Gson skip this field in both directions; its value comes from a response
     * header, not from the JSON body.
     */
    private transient String cookie;

    public static class UserData {
        public String uid;
        public String userId;
        public String token;
        public String nickName;
        public String avatarUrl;
        public String gender;
        public String phoneNumber;
    }

    /**
     * 解析服务器返回的 JSON, 格式不对时返回 null
     */
    public static ThirdPartyLoginRet fromJson(String json) {
        // Only a syntax error is caught and turned into null; Gson also returns null for null or
        // empty input, so callers must treat null as "no usable reply".
        try {
            return new Gson().fromJson(json, ThirdPartyLoginRet.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public UserData getData() {
        return data;
    }

    public void setData(UserData data) {
        this.data = data;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public String getUid() {
        return data == null ? null : data.uid;
    }

    public String getUserId() {
        return data == null ? null : data.userId;
    }

    public String getToken() {
        return data == null ? null : data.token;
    }

    public String getNickName() {
        return data == null ? null : data.nickName;
    }

    public String getAvatarUrl() {
        return data == null ? null : data.avatarUrl;
    }

    public String getGender() {
        return data == null ? null : data.gender;
    }

    public String getPhoneNumber() {
        return data == null ? null : data.phoneNumber;
    }
}
