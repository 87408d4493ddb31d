/*
 * Downloads a skin from a URL on a background thread and reports SkinDownloader's result to the
 * caller's Callback. Callers use the single lazily created instance. downloadSkin queues the
 * request code, the URL and the md5 string. The worker handles one download at a time in queue
 * order, so a second request waits until the first finishes.
 */
package com.kk.dict.user;

import android.content.Context;
import android.os.Looper;

import com.kk.dict.download.skin.SkinDownloader;
import com.kk.dict.utils.LogUtils;

public class SkinDownloadAgent extends AsyncAgent {
    private static final int ACTION_DOWNLOAD = 1;

    private static SkinDownloadAgent instance;

    private SkinDownloadWorkThread workThread;

    /**
     * Only the first call's context and thread are used to build the agent, and calls off the main
     * thread are logged but not blocked.
     */
    public static SkinDownloadAgent getInstance(final Context context) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            LogUtils.warn("This can only call by UI Thread!");
        }
        if (instance == null) {
            instance = new SkinDownloadAgent(context);
        }
        return instance;
    }

    private SkinDownloadAgent(Context context) {
        super(context);
        workThread = new SkinDownloadWorkThread();
        workThread.start();
    }

    public void downloadSkin(int requestCode, String url, String md5, Callback callback) {
        // Without a callback nothing is queued and no download starts.
        if (callback != null) {
            Object[] args = new Object[3];
            args[0] = requestCode;
            args[1] = url;
            args[2] = md5;
            workThread.enqueue(ACTION_DOWNLOAD, args, callback);
        }
    }

    private class SkinDownloadWorkThread extends WorkThread {
        public SkinDownloadWorkThread() {
            super("AsyncSkinDownloadAgent WorkHandler");
        }

        @Override
        protected void dispatch(Task task) {
            switch (task.type) {
                case ACTION_DOWNLOAD:
                    handleDownload(task.args, task.callback);
                    break;
                default:
                    LogUtils.warnUnknownType(task.type);
                    break;
            }
        }

        private void handleDownload(Object args, Object callback) {
            Object[] argArray = (Object[]) args;
            int requestCode = (Integer) argArray[0];
            String url = (String) argArray[1];
            String md5 = (String) argArray[2];
            // The md5 string is passed through unchanged, and the result object goes to the
            // callback as it is, null included.
            Object result = SkinDownloader.getInstance().downloadSkin(url, md5);
            postResult(requestCode, callback, result);
        }
    }
}
