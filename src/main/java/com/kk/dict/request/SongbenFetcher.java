/*
 * Fetches one SongbenDatabase entry per request: fetchEntry packs reqId, type and rowId into an
 * Object array and submits it under TYPE_ENTRY with the shared SongbenRunner. The runner unpacks
 * the array by position, calls queryEntry and posts the entry under the same reqId. Without a
 * callback nothing is submitted.
 */
package com.kk.dict.request;

import android.os.Looper;

import com.kk.dict.songben.SongbenDatabase;
import com.kk.dict.songben.SongbenQuery;
import com.kk.dict.utils.LogUtils;

public class SongbenFetcher extends TaskExecutor {
    // An instance with lazy initialization
    private static SongbenFetcher instance;

    private SongbenRunner runner = new SongbenRunner();

    /**
     * Sole type tag; execute has no other case.
     */
    private final static int TYPE_ENTRY = 1;

    /**
     * Get an instance of this Fetcher. If it does not exist, it will create a
     * new one.
     * 
     * @return The instance called.
     */
    public static SongbenFetcher getInstance() {
        // Calling off the main thread only logs an error.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            LogUtils.error("This can only call by UI Thread!");
        }

        if (instance == null) {
            instance = new SongbenFetcher();
        }
        return instance;
    }

    /**
     * Position and boxed type matter: buildEntry reads arg[1] as Integer and arg[2] as Long.
     */
    public void fetchEntry(int reqId, int type, long rowId, ResultCallback l) {
        if (l != null) {
            Object[] arg = new Object[] {
                    reqId, type, rowId
            };
            submitTask(TYPE_ENTRY, runner, arg, l);
        }
    }

    private class SongbenRunner implements TaskRunner {
        @Override
        public void execute(Task task) {
            switch (task.type) {
                case TYPE_ENTRY:
                    buildEntry(task);
                    break;
                // Unknown types are logged only; no result reaches a callback.
                default:
                    LogUtils.error(task.type);
                    break;
            }
        }

        private void buildEntry(Task task) {
            Object[] arg = (Object[]) task.argument;
            int reqId = (Integer) arg[0];
            int type = (Integer) arg[1];
            long rowId = (Long) arg[2];

            SongbenQuery.SongbenEntry result = SongbenDatabase.getInstance().queryEntry(type, rowId);

            postResult(reqId, task.result, result);
        }
    }

    private SongbenFetcher() {
    }

}
