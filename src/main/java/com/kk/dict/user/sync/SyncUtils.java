/*
 * Shared helpers for the sync code: error classification, rotating folder icon numbers, URL
 * encoding, creating the default history and word-list folders once, and ordering items by time.
 * Its state lives in the "user_sync" preferences, the same file DictSyncManager uses with
 * different keys.
 */
package com.kk.dict.user.sync;

import android.content.Context;
import android.content.SharedPreferences;

import com.kk.dict.R;
import com.kk.dict.utils.LogUtils;
import com.kk.sync.DataManager;
import com.kk.sync.Item;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Comparator;

public class SyncUtils {

    /* 收藏夹图标编号在 ICON_FIRST ~ ICON_LAST 之间轮换（与 NewWordDao 的 iconNo 相同） */
    public static final int ICON_FIRST = 10;
    public static final int ICON_LAST = 14;

    private static final String PREFS_NAME = "user_sync";
    private static final String KEY_LAST_ICON = "last_icon";
    private static final String KEY_DEFAULT_FOLDERS = "default_folders_added";

    /**
     * Both default-folder additions share this request token.
     */
    private static final int REQUEST_ADD_FOLDER = 0x5f01;

    /**
     * 同步失败的原因是账号（未登录）或服务器上的数据格式不能识别
     */
    public static boolean isLoginError(int code) {
        return code == DataManager.ERROR_NOT_LOGGED_IN || code == DataManager.ERROR_BAD_DATA;
    }

    /**
     * 新建收藏夹用的下一个图标编号
     */
    public static int nextIcon(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // With nothing saved, the default ICON_LAST gives 15, which wraps to ICON_FIRST, so
        // successive calls return 10, 11, 12, 13, 14, then 10 again. A stored value outside the
        // range also restarts at 10.
        int icon = prefs.getInt(KEY_LAST_ICON, ICON_LAST) + 1;
        if (icon < ICON_FIRST || icon > ICON_LAST) {
            icon = ICON_FIRST;
        }
        prefs.edit().putInt(KEY_LAST_ICON, icon).apply();
        return icon;
    }

    public static String urlEncode(String text) {
        if (text == null) {
            return "";
        }
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogUtils.logError(e.toString());
            return text;
        }
    }

    /**
     * 第一次使用时在收藏中建好“历史记录”和“生词本”两个收藏夹
     */
    public static void ensureDefaultFolders(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The flag makes this a no-op after the first run; resetDefaultFolders clears it after a
        // discard.
        if (prefs.getBoolean(KEY_DEFAULT_FOLDERS, false)) {
            return;
        }
        long now = System.currentTimeMillis();
        FavoriteItem history = new FavoriteItem(DataManager.FOLDER_HISTORY);
        history.name = context.getString(R.string.user_folder_history);
        history.time = now;
        history.icon = ICON_FIRST;
        FavoriteItem wordlist = new FavoriteItem(DataManager.FOLDER_MY_WORDLIST);
        wordlist.name = context.getString(R.string.user_folder_my_wordlist);
        wordlist.time = now;
        wordlist.icon = ICON_FIRST;
        DataManager dataManager = DataManager.getInstance(context);
        dataManager.addItem(REQUEST_ADD_FOLDER, history);
        dataManager.addItem(REQUEST_ADD_FOLDER, wordlist);
        // The flag is written once both additions are queued, not when DataManager finishes them.
        prefs.edit().putBoolean(KEY_DEFAULT_FOLDERS, true).apply();
    }

    /**
     * 收藏的数据被清空后，下次 ensureDefaultFolders 重新建默认收藏夹
     */
    static void resetDefaultFolders(Context context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_DEFAULT_FOLDERS, false).apply();
    }

    public static class SyncItemComparator implements Comparator<Item> {
        private final boolean ascending;

        public SyncItemComparator(boolean ascending) {
            this.ascending = ascending;
        }

        @Override
        public int compare(Item lhs, Item rhs) {
            // Compares with < and == instead of subtracting, so a large time difference cannot
            // overflow an int result; descending order negates the result.
            int result = lhs.time < rhs.time ? -1 : (lhs.time == rhs.time ? 0 : 1);
            return ascending ? result : -result;
        }
    }
}
