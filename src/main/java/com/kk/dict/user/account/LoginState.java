/*
 * Persists the login session and user profile in one private preferences file, and per-uid
 * account/password pairs in a second one, and keeps UserManager's cached UserInfo in step. A login
 * runs in this order: setUserType records the method, the server login happens, saveLoginResult
 * copies that method into login_state and stores uid, userId and token, and saveUserInfo stores
 * the profile, filling missing ids from the saved result. loadUserInfo rebuilds a UserInfo from
 * the same keys for UserManager. refreshState drops the cache and reloads cookies. syncUserInfo
 * posts the profile to the account server on a new thread.
 */
package com.kk.dict.user.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.kk.dict.net.ThirdPartyLoginRet;
import com.kk.dict.user.CookieStore;
import com.kk.dict.user.HttpClientUtil;
import com.kk.dict.utils.LogUtils;
import com.kk.dict.utils.ResultHolder;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class LoginState {

    /* getLoginState 的返回值：未登录 */
    public static final int STATE_LOGGED_OUT = -1;

    /* 登录方式（getUserType；登录后 getLoginState 也返回它） */
    public static final int USER_TYPE_NONE = 0;
    public static final int USER_TYPE_PHONE = 1;
    public static final int USER_TYPE_WEIXIN = 2;

    /**
     * PREFS_USER holds the current session and profile; PREFS_ACCOUNTS maps each uid to a JSON
     * string with the account and password.
     */
    private static final String PREFS_USER = "user_login_state";
    private static final String PREFS_ACCOUNTS = "user_login_accounts";

    private static final String KEY_LOGIN_STATE = "login_state";
    private static final String KEY_USER_TYPE = "user_type";
    private static final String KEY_UID = "uid";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_NICK_NAME = "nick_name";
    private static final String KEY_AVATAR_URL = "avatar_url";
    private static final String KEY_PHONE_NUMBER = "phone_number";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_BIRTHDAY = "birthday";
    private static final String KEY_GENDER = "gender";
    private static final String KEY_AGE = "age";
    private static final String KEY_SCHOOL_TYPE = "school_type";
    private static final String KEY_GRADE = "grade";
    private static final String KEY_PROVINCE = "province";
    private static final String KEY_CITY = "city";
    private static final String KEY_ORIGIN_ACCOUNT = "origin_account";
    private static final String KEY_ORIGIN_PASSWORD = "origin_password";

    /**
     * Field names inside the per-uid JSON stored in PREFS_ACCOUNTS.
     */
    private static final String ACCOUNT_KEY = "account";
    private static final String PASSWORD_KEY = "password";

    /* 账号服务器：修改用户资料 */
    private static final String UPDATE_USER_URL = "http://account.example/oauth/update_user.do";

    private static SharedPreferences userPrefs(Context context) {
        return context.getSharedPreferences(PREFS_USER, Context.MODE_PRIVATE);
    }

    private static SharedPreferences accountPrefs(Context context) {
        return context.getSharedPreferences(PREFS_ACCOUNTS, Context.MODE_PRIVATE);
    }

    /**
     * @return STATE_LOGGED_OUT (-1) 表示未登录；已登录时为登录方式 USER_TYPE_*
     */
    public static int getLoginState(Context context) {
        // Until saveLoginResult writes this key, the default -1 means logged out. Afterwards the
        // key holds the recorded user type, e.g. 2 after a Weixin login.
        return userPrefs(context).getInt(KEY_LOGIN_STATE, STATE_LOGGED_OUT);
    }

    /**
     * @return 登录方式 USER_TYPE_*
     */
    public static int getUserType(Context context) {
        return userPrefs(context).getInt(KEY_USER_TYPE, USER_TYPE_NONE);
    }

    /**
     * 记下这次登录所用的方式，登录成功（saveLoginResult）后成为登录状态
     */
    public static void setUserType(Context context, int userType) {
        // apply() writes to disk later, but the in-memory value changes at once, so a following
        // saveLoginResult in the same process reads the new type.
        userPrefs(context).edit().putInt(KEY_USER_TYPE, userType).apply();
    }

    /**
     * 重新读取保存的登录状态和 cookie（别的界面可能已登录或退出）
     */
    public static void refreshState(Context context) {
        // Cookies are reloaded, the cached user is dropped, and getUserInfo at once refills the
        // cache from preferences.
        CookieStore.loadCookie(context);
        UserManager.getInstance().reset();
        UserManager.getInstance().getUserInfo(context);
    }

    /**
     * 保存账号服务器登录接口的结果：uid、userId、token 和登录状态
     */
    public static void saveLoginResult(Context context, ThirdPartyLoginRet result) {
        // Only status 200 counts. A null result or any other status is logged and changes nothing.
        if (result == null || result.getStatus() != 200) {
            LogUtils.logInvalidCall();
            return;
        }
        SharedPreferences prefs = userPrefs(context);
        // The type recorded by setUserType becomes the login state; if none was recorded it is
        // USER_TYPE_NONE (0).
        int userType = prefs.getInt(KEY_USER_TYPE, USER_TYPE_NONE);
        // commit() writes synchronously, so the values are stored before the cached user is
        // patched. valueOf stores null as "".
        prefs.edit()
                .putInt(KEY_LOGIN_STATE, userType)
                .putString(KEY_UID, valueOf(result.getUid()))
                .putString(KEY_USER_ID, valueOf(result.getUserId()))
                .putString(KEY_TOKEN, valueOf(result.getToken()))
                .commit();

        // Patches the cached user in place, loading it from preferences first if there is no
        // cache, so holders of that object see the new ids.
        UserInfo user = UserManager.getInstance().getUserInfo(context);
        user.uid = valueOf(result.getUid());
        user.userId = valueOf(result.getUserId());
        user.token = valueOf(result.getToken());
    }

    /**
     * 这个 uid 是否在本机登录过（记有账号和密码）
     */
    public static boolean containsAccount(Context context, String uid) {
        // A null or empty uid is never looked up.
        if (TextUtils.isEmpty(uid)) {
            return false;
        }
        return accountPrefs(context).contains(uid);
    }

    /**
     * @return {账号, 密码}，没有记录时为 {"", ""}
     */
    public static String[] getAccountPair(Context context, String uid) {
        // Prefilled with "" so that every exit returns two non-null strings: empty uid, missing
        // entry, or JSON that fails to parse and leaves both slots "".
        String[] pair = new String[] {"", ""};
        if (TextUtils.isEmpty(uid)) {
            return pair;
        }
        String json = accountPrefs(context).getString(uid, null);
        if (TextUtils.isEmpty(json)) {
            return pair;
        }
        try {
            JSONObject obj = new JSONObject(json);
            pair[0] = obj.optString(ACCOUNT_KEY, "");
            pair[1] = obj.optString(PASSWORD_KEY, "");
        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }
        return pair;
    }

    /**
     * 保存用户资料，并让它成为当前用户；资料里没有的 uid、userId、token 取自已保存的登录结果。
     * 带有登录账号（originAccount）时按 uid 记下账号和密码。
     */
    public static void saveUserInfo(Context context, UserInfo info) {
        if (info == null) {
            LogUtils.logInvalidCall();
            return;
        }
        SharedPreferences prefs = userPrefs(context);
        // Fills gaps from the saved login result. E.g. a profile arriving with uid "" takes the
        // uid stored by saveLoginResult, while a non-empty uid in info replaces the stored one.
        // info itself is modified.
        if (TextUtils.isEmpty(info.uid)) {
            info.uid = prefs.getString(KEY_UID, "");
        }
        if (TextUtils.isEmpty(info.userId)) {
            info.userId = prefs.getString(KEY_USER_ID, "");
        }
        if (TextUtils.isEmpty(info.token)) {
            info.token = prefs.getString(KEY_TOKEN, "");
        }
        // Every profile field is overwritten. Null strings become "", and gender and age are
        // stored as ints.
        prefs.edit()
                .putString(KEY_UID, valueOf(info.uid))
                .putString(KEY_USER_ID, valueOf(info.userId))
                .putString(KEY_TOKEN, valueOf(info.token))
                .putString(KEY_USER_NAME, valueOf(info.userName))
                .putString(KEY_NICK_NAME, valueOf(info.nickName))
                .putString(KEY_AVATAR_URL, valueOf(info.avatarUrl))
                .putString(KEY_PHONE_NUMBER, valueOf(info.phoneNumber))
                .putString(KEY_EMAIL, valueOf(info.email))
                .putString(KEY_BIRTHDAY, valueOf(info.birthday))
                .putInt(KEY_GENDER, info.gender)
                .putInt(KEY_AGE, info.age)
                .putString(KEY_SCHOOL_TYPE, valueOf(info.schoolType))
                .putString(KEY_GRADE, valueOf(info.grade))
                .putString(KEY_PROVINCE, valueOf(info.province))
                .putString(KEY_CITY, valueOf(info.city))
                .putString(KEY_ORIGIN_ACCOUNT, valueOf(info.originAccount))
                .putString(KEY_ORIGIN_PASSWORD, valueOf(info.originPassword))
                .commit();

        // A pair is saved only when both uid and originAccount are non-empty; a null password is
        // stored as "". An earlier entry for the same uid is replaced.
        if (!TextUtils.isEmpty(info.uid) && !TextUtils.isEmpty(info.originAccount)) {
            try {
                JSONObject obj = new JSONObject();
                obj.put(ACCOUNT_KEY, info.originAccount);
                obj.put(PASSWORD_KEY, valueOf(info.originPassword));
                accountPrefs(context).edit().putString(info.uid, obj.toString()).commit();
            } catch (Exception e) {
                LogUtils.logError(e.toString());
            }
        }

        // The passed object itself becomes the cached user, so the caller's later changes to info
        // show through UserManager.
        UserManager.getInstance().setUserInfo(info);
    }

    /**
     * 把用户资料提交到账号服务器（在后台线程中进行）
     */
    public static void syncUserInfo(Context context, UserInfo info) {
        // A uid is required; an empty token is still sent, as "".
        if (info == null || TextUtils.isEmpty(info.uid)) {
            LogUtils.logInvalidCall();
            return;
        }
        // Cookies are loaded and the parameters copied from info on the calling thread, so edits
        // to info after this call do not change the request.
        CookieStore.loadCookie(context);
        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uid", valueOf(info.uid)));
        params.add(new BasicNameValuePair("token", valueOf(info.token)));
        params.add(new BasicNameValuePair("nickName", valueOf(info.nickName)));
        params.add(new BasicNameValuePair("gender", String.valueOf(info.gender)));
        params.add(new BasicNameValuePair("age", String.valueOf(info.age)));
        params.add(new BasicNameValuePair("schoolType", valueOf(info.schoolType)));
        params.add(new BasicNameValuePair("grade", valueOf(info.grade)));
        params.add(new BasicNameValuePair("province", valueOf(info.province)));
        params.add(new BasicNameValuePair("city", valueOf(info.city)));
        params.add(new BasicNameValuePair("birthday", valueOf(info.birthday)));
        params.add(new BasicNameValuePair("email", valueOf(info.email)));
        // The caller gets no result. Every failure (non-200 HTTP, empty body, a reply status other
        // than 200, an exception) is only logged.
        new Thread("SyncUserInfo") {
            @Override
            public void run() {
                try {
                    ResultHolder<String> result = new ResultHolder<String>(null);
                    int httpStatus = HttpClientUtil.httpPostEntity(UPDATE_USER_URL,
                            new UrlEncodedFormEntity(params, "UTF-8"), result);
                    if (httpStatus != 200 || TextUtils.isEmpty(result.value)) {
                        LogUtils.logErrorCode(httpStatus);
                        return;
                    }
                    // The reply's own status is checked apart from the HTTP status; a missing
                    // field reads as -1 and is logged.
                    int status = new JSONObject(result.value).optInt("status", -1);
                    if (status != 200) {
                        LogUtils.logErrorCode(status);
                    }
                } catch (Exception e) {
                    LogUtils.logError(e.toString());
                }
            }
        }.start();
    }

    /**
     * Called by UserManager when its cache is empty. Missing keys give "" strings, GENDER_UNKNOWN
     * and age 0, so a fresh install yields an empty profile rather than null.
     */
    static UserInfo loadUserInfo(Context context) {
        SharedPreferences prefs = userPrefs(context);
        UserInfo info = new UserInfo();
        info.uid = prefs.getString(KEY_UID, "");
        info.userId = prefs.getString(KEY_USER_ID, "");
        info.token = prefs.getString(KEY_TOKEN, "");
        info.userName = prefs.getString(KEY_USER_NAME, "");
        info.nickName = prefs.getString(KEY_NICK_NAME, "");
        info.avatarUrl = prefs.getString(KEY_AVATAR_URL, "");
        info.phoneNumber = prefs.getString(KEY_PHONE_NUMBER, "");
        info.email = prefs.getString(KEY_EMAIL, "");
        info.birthday = prefs.getString(KEY_BIRTHDAY, "");
        info.gender = prefs.getInt(KEY_GENDER, UserInfo.GENDER_UNKNOWN);
        info.age = prefs.getInt(KEY_AGE, 0);
        info.schoolType = prefs.getString(KEY_SCHOOL_TYPE, "");
        info.grade = prefs.getString(KEY_GRADE, "");
        info.province = prefs.getString(KEY_PROVINCE, "");
        info.city = prefs.getString(KEY_CITY, "");
        info.originAccount = prefs.getString(KEY_ORIGIN_ACCOUNT, "");
        info.originPassword = prefs.getString(KEY_ORIGIN_PASSWORD, "");
        return info;
    }

    /**
     * Applied to every string bound for preferences or request parameters, so null is never stored
     * or sent.
     */
    private static String valueOf(String value) {
        return value == null ? "" : value;
    }
}
