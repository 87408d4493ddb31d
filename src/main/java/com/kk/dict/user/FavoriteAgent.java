/*
 * Runs a favorites sync for a user tag on a background thread and reports whether the upload
 * succeeded. addFavorite queues the request code, a context and the tag. The worker fetches the
 * remote snapshot through FavoriteSyncManager and passes its favorites to
 * NewWordDao.validateFavorites when one comes back. It then uploads all local favorites under the
 * tag and posts the boolean result to the callback.
 */
package com.kk.dict.user;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.kk.dict.provider.NewWordDao;
import com.kk.dict.utils.LogUtils;

public class FavoriteAgent extends AsyncAgent {
    private static final int ACTION_ADD = 1;

    private static FavoriteAgent instance;

    private FavoriteWorkThread workThread;

    public static FavoriteAgent getInstance(final Context context) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            LogUtils.warn("This can only call by UI Thread!");
        }
        if (instance == null) {
            instance = new FavoriteAgent(context);
        }
        return instance;
    }

    private FavoriteAgent(Context context) {
        super(context);
        workThread = new FavoriteWorkThread();
        workThread.start();
    }

    public void addFavorite(int requestCode, Context context, String tag, Callback callback) {
        // A request missing a callback, a context or a non-empty tag is dropped silently, and no
        // callback fires for it.
        if (callback != null && !TextUtils.isEmpty(tag) && context != null) {
            Object[] args = new Object[3];
            args[0] = requestCode;
            args[1] = context;
            args[2] = tag;
            workThread.enqueue(ACTION_ADD, args, callback);
        }
    }

    private class FavoriteWorkThread extends WorkThread {
        public FavoriteWorkThread() {
            super("AsyncFavoriteAgent WorkHandler");
        }

        @Override
        protected void dispatch(Task task) {
            switch (task.type) {
                case ACTION_ADD:
                    handleAdd(task);
                    break;

                default:
                    LogUtils.warnUnknownType(task.type);
                    break;
            }
        }

        private void handleAdd(Task task) {
            Object[] argArray = (Object[]) task.args;
            int requestCode = (Integer) argArray[0];
            Context context = (Context) argArray[1];
            String tag = (String) argArray[2];
            // The remote step runs before local favorites are read, so anything validateFavorites
            // changes is part of what gets uploaded. A null snapshot skips that step, but the
            // upload still runs.
            FavoriteSnapshot remoteSnapshot = FavoriteSyncManager.getInstance().fetchFavorites(context, tag);
            if (remoteSnapshot != null) {
                NewWordDao.validateFavorites(context, remoteSnapshot.favorites);
            }
            FavoriteSnapshot snapshot = new FavoriteSnapshot();
            snapshot.userId = tag;
            snapshot.favorites = NewWordDao.getAllFavorites(context);
            boolean success = FavoriteSyncManager.getInstance().uploadFavorites(snapshot);
            postResult(requestCode, task.callback, success);
        }
    }
}
