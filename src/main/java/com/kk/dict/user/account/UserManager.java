package com.kk.dict.user.account;

import android.content.Context;

/**
 * 当前用户：第一次使用时从偏好设置读出（LoginState），之后界面读写的都是同一个 UserInfo 对象，
 * 修改后由 LoginState.saveUserInfo 写回。未登录时是一个各项为空的 UserInfo。
 */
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
