/*
 * Ties the locally stored favorites to the logged-in account. A caller first asks startSync
 * whether local data belongs to another account, then calls connect. When local data is to be
 * dropped, connect lists the local items and DiscardListener deletes them. Then bindUser hands the
 * uid to DataManager, saves it as the connected uid and optionally starts a sync. pendingUid and
 * pendingDeferSync carry the choice across that asynchronous list request.
 */
package com.kk.dict.user.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.kk.dict.user.CookieStore;
import com.kk.dict.user.account.LoginState;
import com.kk.dict.user.account.UserInfo;
import com.kk.dict.user.account.UserManager;
import com.kk.dict.utils.LogUtils;
import com.kk.sync.DataManager;
import com.kk.sync.Item;
import com.kk.sync.SyncListenerBase;

import java.util.ArrayList;

public class DictSyncManager {

    private static final String PREFS_NAME = "user_sync";
    /* 本机收藏所属的账号 uid */
    private static final String KEY_CONNECTED_UID = "connected_uid";

    private static DictSyncManager instance;

    private final Context context;
    /**
     * These request tokens are derived from this instance's hashCode, so DiscardListener can tell
     * replies to its own list request from replies to other callers.
     */
    private final int listToken;
    private final int deleteToken;
    private final int syncToken;

    /* 等着清掉本机收藏后再接上的账号，及是否随后同步 */
    private String pendingUid;
    private boolean pendingDeferSync;

    public static synchronized DictSyncManager getInstance(Context context) {
        if (instance == null) {
            instance = new DictSyncManager(context);
        }
        return instance;
    }

    private DictSyncManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        int base = hashCode();
        listToken = base + 0;
        deleteToken = base + 1;
        syncToken = base + 2;
        // Registered once here, since the singleton is built once.
        DataManager.getInstance(this.context).addListener(new DiscardListener());
        SyncUtils.ensureDefaultFolders(this.context);
    }

    /**
     * 刚登录时调用
     * @return true 表示本机的收藏不属于这个账号，要先问用户是否保留，再 connect(保留, false)；
     *         false 表示不用问（未登录、正在同步或收藏本来就是这个账号的），直接 connect
     */
    public boolean startSync() {
        String uid = currentUid();
        if (TextUtils.isEmpty(uid)) {
            return false;
        }
        DataManager dataManager = DataManager.getInstance(context);
        if (dataManager.isSyncing() || dataManager.isMigrating()) {
            return false;
        }
        // With no connected uid stored, the non-empty uid never matches the default, so the first
        // login on a device also asks.
        return !uid.equals(getConnectedUid());
    }

    /**
     * 把收藏接到当前登录的账号上
     * @param keepLocalData 本机原有的收藏（属于别的账号或未登录时的）是否并入这个账号
     * @param deferSync true 时只接上账号，留到下次同步；false 时马上同步
     */
    public void connect(boolean keepLocalData, boolean deferSync) {
        String uid = currentUid();
        if (TextUtils.isEmpty(uid)) {
            LogUtils.logInvalidState();
            return;
        }
        // Keeping local data, or reconnecting the same account, binds at once; only a discard for
        // a different account goes through the list-and-delete path.
        if (!keepLocalData && !uid.equals(getConnectedUid())) {
            // 先清掉本机的收藏，清完（DiscardListener）再接上账号
            pendingUid = uid;
            pendingDeferSync = deferSync;
            DataManager.getInstance(context).requestList(listToken);
            return;
        }
        bindUser(uid, deferSync);
    }

    private void bindUser(String uid, boolean deferSync) {
        DataManager dataManager = DataManager.getInstance(context);
        dataManager.setUser(uid, CookieStore.loadCookie(context));
        // Storing the uid is what makes a later startSync for the same account return false.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_CONNECTED_UID, uid).apply();
        // Recreates the default folders if a discard has just reset their flag.
        SyncUtils.ensureDefaultFolders(context);
        if (!deferSync) {
            dataManager.sync(syncToken);
        }
    }

    /**
     * Returns null when logged out, which callers treat the same as an empty uid.
     */
    private String currentUid() {
        if (LoginState.getLoginState(context) == LoginState.STATE_LOGGED_OUT) {
            return null;
        }
        UserInfo user = UserManager.getInstance().getUserInfo(context);
        return user.uid;
    }

    private String getConnectedUid() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(KEY_CONNECTED_UID, "");
    }

    private class DiscardListener extends SyncListenerBase {
        @Override
        public void onListLoaded(int token, int result, ArrayList<Item> items) {
            // Ignores list replies for other tokens, and any reply when no discard is pending.
            if (token != listToken || pendingUid == null) {
                return;
            }
            String uid = pendingUid;
            // Cleared before deleting, so a repeated reply cannot start a second discard.
            pendingUid = null;
            // result 0 is taken as success; on any other result, or a null list, nothing is
            // deleted but the account is still bound.
            if (result == 0 && items != null) {
                DataManager dataManager = DataManager.getInstance(context);
                for (Item entry : items) {
                    dataManager.delete(deleteToken, entry);
                }
                SyncUtils.resetDefaultFolders(context);
            }
            // DataManager 按顺序处理请求：接上账号时以上删除都已完成
            bindUser(uid, pendingDeferSync);
        }
    }
}
