/*
 * Fetches one ShuowenDatabase record per request: fetchRecord packs reqId, type and rowId into an
 * Object array and submits it under TYPE_RECORD with the shared ShuowenRunner. The runner unpacks
 * the array by position, calls queryRecord and posts the record under the same reqId. A null
 * callback skips submission.
 */
package com.kk.dict.request;

import android.os.Looper;

import com.kk.dict.shuowen.ShuowenDatabase;
import com.kk.dict.shuowen.ShuowenTable;
import com.kk.dict.utils.LogUtils;

public class ShuowenFetcher extends TaskExecutor {
    // An instance with lazy initialization
    private static ShuowenFetcher instance;

    private ShuowenRunner runner = new ShuowenRunner();

    /**
     * The only type this runner handles.
     */
    private final static int TYPE_RECORD = 1;

    /**
     * Get an instance of this Fetcher. If it does not exist, it will create a
     * new one.
     * 
     * @return The instance called.
     */
    public static ShuowenFetcher getInstance() {
        // The thread check only logs; the instance is returned either way.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            LogUtils.error("This can only call by UI Thread!");
        }

        if (instance == null) {
            instance = new ShuowenFetcher();
        }
        return instance;
    }

    /**
     * rowId must stay long: buildRecord casts arg[2] to Long, and an int would box to Integer.
     */
    public void fetchRecord(int reqId, int type, long rowId, ResultCallback l) {
        if (l != null) {
            Object[] arg = new Object[] {
                    reqId, type, rowId
            };
            submitTask(TYPE_RECORD, runner, arg, l);
        }
    }

    private class ShuowenRunner implements TaskRunner {
        @Override
        public void execute(Task task) {
            switch (task.type) {
                case TYPE_RECORD:
                    buildRecord(task);
                    break;
                // Any other type is logged and no result is posted.
                default:
                    LogUtils.error(task.type);
                    break;
            }
        }

        private void buildRecord(Task task) {
            Object[] arg = (Object[]) task.argument;
            int reqId = (Integer) arg[0];
            int type = (Integer) arg[1];
            long rowId = (Long) arg[2];

            ShuowenTable.ShuowenRecord result = ShuowenDatabase.getInstance().queryRecord(type, rowId);

            postResult(reqId, task.result, result);
        }
    }

    private ShuowenFetcher() {
    }

}
