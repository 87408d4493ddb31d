/*
 * On a background thread, fetches a share URL for a tag or uploads a share image under a tag
 * through ShareAvatarUploader, and returns the result to the caller's Callback. It follows the
 * same pattern as the other agents: one lazily created instance and one worker thread. Tasks are
 * queued with a request code and an argument array, dispatched by action code, and answered
 * through postResult in queue order.
 */
package com.kk.dict.user;

import android.content.Context;
import android.os.Looper;

import com.kk.dict.user.shareavatar.ShareAvatarUploader;
import com.kk.dict.utils.LogUtils;

public class ProtraitExtAgent extends AsyncAgent {
    private static final int ACTION_QUERY = 1;
    private static final int ACTION_QUERY_EXTRA = 2;

    private static ProtraitExtAgent instance;

    private ProtraitExtWorkThread workThread;

    /**
     * Later calls reuse the first instance whatever context they pass. A call off the main thread
     * is logged but not refused.
     */
    public static ProtraitExtAgent getInstance(final Context context) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            LogUtils.warn("This can only call by UI Thread!");
        }
        if (instance == null) {
            instance = new ProtraitExtAgent(context);
        }
        return instance;
    }

    private ProtraitExtAgent(Context context) {
        super(context);
        workThread = new ProtraitExtWorkThread();
        workThread.start();
    }

    public void queryProtraitExt(int requestCode, String tag, Callback callback) {
        if (callback != null) {
            Object[] args = new Object[2];
            args[0] = requestCode;
            args[1] = tag;
            workThread.enqueue(ACTION_QUERY, args, callback);
        }
    }

    public void queryProtraitExtPair(int requestCode, String photoPath, String tag, Callback callback) {
        if (callback != null) {
            // Here photoPath comes before tag, the reverse of ProtraitAgent's phone-then-photoPath
            // order. handleQueryPair reads the slots in this same order.
            Object[] args = new Object[3];
            args[0] = requestCode;
            args[1] = photoPath;
            args[2] = tag;
            workThread.enqueue(ACTION_QUERY_EXTRA, args, callback);
        }
    }

    private class ProtraitExtWorkThread extends WorkThread {
        public ProtraitExtWorkThread() {
            // ProtraitAgent's worker uses this same name, so the thread name alone does not tell
            // the two apart.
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
            String tag = (String) argArray[1];
            Object url = ShareAvatarUploader.getInstance().getShareUrl(tag);
            postResult(requestCode, callback, url);
        }

        private void handleQueryPair(Object args, Object callback) {
            Object[] argArray = (Object[]) args;
            int requestCode = (Integer) argArray[0];
            String photoPath = (String) argArray[1];
            String tag = (String) argArray[2];
            // Whatever uploadShareImage returns, null included, is posted as the callback value.
            Object url = ShareAvatarUploader.getInstance().uploadShareImage(photoPath, tag);
            postResult(requestCode, callback, url);
        }
    }
}
