/*
 * On a background thread, looks up an avatar URL for a phone number or uploads a photo for one,
 * and passes AvatarUploader's return value to the caller's Callback. getInstance lazily creates
 * the single agent and starts its worker. queryProtrait and queryProtraitPair queue the request
 * code with their arguments, and dispatch routes each task by action code to the matching handler.
 * Tasks run one after another, so an upload delays any query queued behind it.
 */
package com.kk.dict.user;

import android.content.Context;
import android.os.Looper;

import com.kk.dict.user.avatar.AvatarUploader;
import com.kk.dict.utils.LogUtils;

public class ProtraitAgent extends AsyncAgent {
    private static final int ACTION_QUERY = 1;
    private static final int ACTION_QUERY_EXTRA = 2;

    private static ProtraitAgent instance;

    private ProtraitWorkThread workThread;

    /**
     * The first call fixes the agent for the process: results go to a handler bound to that call's
     * thread, and its context is the one kept. Calls off the main thread are only logged.
     */
    public static ProtraitAgent getInstance(final Context context) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            LogUtils.warn("This can only call by UI Thread!");
        }
        if (instance == null) {
            instance = new ProtraitAgent(context);
        }
        return instance;
    }

    private ProtraitAgent(Context context) {
        super(context);
        workThread = new ProtraitWorkThread();
        workThread.start();
    }

    public void queryProtrait(int requestCode, String phone, Callback callback) {
        // A request without a callback is not queued.
        if (callback != null) {
            Object[] args = new Object[2];
            args[0] = requestCode;
            args[1] = phone;
            workThread.enqueue(ACTION_QUERY, args, callback);
        }
    }

    public void queryProtraitPair(int requestCode, String phone, String photoPath, Callback callback) {
        if (callback != null) {
            // The array holds phone, then photoPath, matching the reads in handleQueryPair.
            Object[] args = new Object[3];
            args[0] = requestCode;
            args[1] = phone;
            args[2] = photoPath;
            workThread.enqueue(ACTION_QUERY_EXTRA, args, callback);
        }
    }

    private class ProtraitWorkThread extends WorkThread {
        public ProtraitWorkThread() {
            super("AsyncProtraitAgent WorkHandler");
        }

        @Override
        protected void dispatch(Task task) {
            switch (task.type) {
                case ACTION_QUERY:
                    handleQuery(task.args, task.callback);
                    break;
                case ACTION_QUERY_EXTRA:
                    handleQueryPair(task.args, task.callback);
                    break;
                default:
                    LogUtils.warnUnknownType(task.type);
                    break;
            }
        }

        private void handleQuery(Object args, Object callback) {
            Object[] argArray = (Object[]) args;
            int requestCode = (Integer) argArray[0];
            String phone = (String) argArray[1];
            // The value is handed to the callback unchanged, null included, as an Object the
            // caller must cast.
            Object url = AvatarUploader.getInstance().getAvatarUrl(phone);
            postResult(requestCode, callback, url);
        }

        private void handleQueryPair(Object args, Object callback) {
            Object[] argArray = (Object[]) args;
            int requestCode = (Integer) argArray[0];
            String phone = (String) argArray[1];
            String photoPath = (String) argArray[2];
            Object result = AvatarUploader.getInstance().uploadAvatar(phone, photoPath);
            postResult(requestCode, callback, result);
        }
    }
}
