/*
 * Records looked-up words in the history folder, and starts a sync only for logged-in users, using
 * request tokens taken from the singleton's hashCode.
 */
package com.kk.dict.user.sync;

import android.content.Context;
import android.text.TextUtils;

import com.kk.dict.user.account.LoginState;
import com.kk.sync.DataManager;

public class HistoryManager {

    private static HistoryManager instance;

    private final Context context;
    private final int addToken;
    private final int syncToken;

    public static synchronized HistoryManager getInstance(Context context) {
        if (instance == null) {
            instance = new HistoryManager(context);
        }
        return instance;
    }

    private HistoryManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        int base = hashCode();
        addToken = base + 0;
        syncToken = base + 1;
        // Queues creation of the default folders, history included, on first use.
        SyncUtils.ensureDefaultFolders(this.context);
    }

    /**
     * 记一条历史
     * @param word 查询的字词
     * @param pinyin 拼音（没有时为 ""）
     * @param frequency 字频
     * @param type 字词类型，见 WordItem
     */
    public void addHistory(String word, String pinyin, int frequency, int type) {
        if (TextUtils.isEmpty(word)) {
            return;
        }
        // The word itself is the item key, so repeated look-ups of one word share a key in the
        // history folder.
        WordItem history = new WordItem(word, DataManager.FOLDER_HISTORY);
        // create supplies the content, with the word as the name and the pinyin as the
        // description; the key, the folder and the time set by the constructor stay as built here.
        history.copyFrom(WordItem.create(word, pinyin, frequency, type));
        DataManager.getInstance(context).addItem(addToken, history);
    }

    /**
     * 把历史（和其他收藏）同步到服务器；未登录时历史只留在本机
     */
    public void sync() {
        if (LoginState.getLoginState(context) == LoginState.STATE_LOGGED_OUT) {
            return;
        }
        DataManager.getInstance(context).sync(syncToken);
    }
}
