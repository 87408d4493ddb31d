/*
 * Process-wide singleton holding the cached current user. getUserInfo loads it lazily from
 * LoginState's preferences, setUserInfo replaces it after a save, and reset drops it so the next
 * read reloads. Every access to the cache is synchronized on the single instance.
 */
package com.kk.dict.user.account;

import android.content.Context;

public class UserManager {

    private static UserManager instance;

    private UserInfo userInfo;

    private UserManager() {
    }

    public static synchronized UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    public synchronized UserInfo getUserInfo(Context context) {
        if (userInfo == null) {
            userInfo = LoginState.loadUserInfo(context);
        }
        return userInfo;
    }

    /**
     * Alias that goes through the same lazy load.
     */
    public UserInfo getUser(Context context) {
        return getUserInfo(context);
    }

    synchronized void setUserInfo(UserInfo info) {
        userInfo = info;
    }

    /**
     * 丢掉缓存，下次 getUserInfo 重新从偏好设置读取
     */
    synchronized void reset() {
        userInfo = null;
    }
}
