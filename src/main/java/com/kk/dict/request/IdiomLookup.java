/*
 * Queues lookups of a single KangxiDatabase entry by id and posts the KangxiRecord to postResult
 * with the caller's source value. lookupIdiomById fixes the argument order as source, idiomId,
 * uriFlag, and handleById must read them back at the same positions.
 */
package com.kk.dict.request;

import android.os.Looper;

import com.kk.dict.data.kangxi.KangxiDatabase;
import com.kk.dict.data.kangxi.KangxiQuery.KangxiRecord;
import com.kk.dict.utils.LogUtils;

public class IdiomLookup extends TaskExecutor {
    private final static int LOOKUP_BY_ID = 1;

    private static IdiomLookup instance = null;

    private IdiomLookupHandler handler = new IdiomLookupHandler();

    private IdiomLookup() {

    }

    /**
     * Creates the instance on the first call. A call from a non-main thread is logged but not
     * blocked.
     */
    public static IdiomLookup getInstance() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            LogUtils.log("This can only call by UI Thread!");
        }

        if (instance == null) {
            instance = new IdiomLookup();
        }

        return instance;
    }

    public void lookupIdiomById(int source, int idiomId, long uriFlag,
            ResultCallback callback) {
        // A null callback drops the request before any task exists.
        if (null != callback) {
            Object argument[] = new Object[] {
                    source, idiomId, uriFlag
            };
            submitTask(LOOKUP_BY_ID, handler, argument, callback);
        }
    }

    private class IdiomLookupHandler implements TaskRunner {
        @Override
        public void execute(Task task) {
            switch (task.type) {
                case LOOKUP_BY_ID:
                    handleById(task);
                    break;

                // Any other type code is only logged and produces no result.
                default:
                    LogUtils.log(task.type);
                    break;
            }
        }

        private void handleById(Task task) {
            Object argument[] = (Object[]) task.argument;
            int source = (Integer)argument[0];
            int idiomId = (Integer)argument[1];
            long uriFlag = (Long)argument[2];
            
            KangxiRecord result = KangxiDatabase.getInstance().getEntry(idiomId, uriFlag);
            postResult(source, task.result, result);
        }
    }

}
