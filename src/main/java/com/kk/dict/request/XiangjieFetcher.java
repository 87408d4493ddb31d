/*
 * Looks up one XiangjieDatabase row by type and id per request: fetchRow packs reqId, type and
 * rowId into an Object array and submits it under TYPE_QUERY_ROW with the shared XiangjieRunner.
 * The runner unpacks the array by position, calls queryById and posts the row under the same
 * reqId. A null callback means no task.
 */
package com.kk.dict.request;

import android.os.Looper;

import com.kk.dict.db.xiangjie.XiangjieDatabase;
import com.kk.dict.db.xiangjie.XiangjieQuery.XiangjieRow;
import com.kk.dict.utils.LogUtils;

public class XiangjieFetcher extends TaskExecutor {
    // An instance with lazy initialization
    private static XiangjieFetcher instance;

    private XiangjieRunner runner = new XiangjieRunner();

    /**
     * Single type tag, matched by the one case in execute.
     */
    private final static int TYPE_QUERY_ROW = 1;

    /**
     * Get an instance of this Fetcher. If it does not exist, it will create a
     * new one.
     * 
     * @return The instance called.
     */
    public static XiangjieFetcher getInstance() {
        // Only logs off the main thread; the instance is still returned.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            LogUtils.error("This can only call by UI Thread!");
        }

        if (instance == null) {
            instance = new XiangjieFetcher();
        }
        return instance;
    }

    /**
     * rowId stays long so it boxes to the Long that buildRow casts from arg[2].
     */
    public void fetchRow(int reqId, int type, long rowId, ResultCallback l) {
        if (l != null) {
            Object[] arg = new Object[] {
                    reqId, type, rowId
            };
            submitTask(TYPE_QUERY_ROW, runner, arg, l);
        }
    }

    private class XiangjieRunner implements TaskRunner {
        @Override
        public void execute(Task task) {
            switch (task.type) {
                case TYPE_QUERY_ROW:
                    buildRow(task);
                    break;
                // Other types are logged and post nothing.
                default:
                    LogUtils.error(task.type);
                    break;
            }
        }

        private void buildRow(Task task) {
            Object[] arg = (Object[]) task.argument;
            int reqId = (Integer) arg[0];
            int type = (Integer) arg[1];
            long rowId = (Long) arg[2];

            XiangjieRow result = XiangjieDatabase.getInstance().queryById(type, rowId);

            postResult(reqId, task.result, result);
        }
    }

    private XiangjieFetcher() {
    }

}
