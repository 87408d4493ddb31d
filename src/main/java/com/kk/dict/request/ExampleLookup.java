/*
 * Queues lookups of a single DialectDatabase entry by id and posts the DialectRecord back with the
 * caller's source value. lookupExampleById packs source, exampId and uriFlag into an array in that
 * order, and handleById reads them back at the same positions. A change to either side needs the
 * same change on the other.
 */
package com.kk.dict.request;

import android.os.Looper;

import com.kk.dict.dialect.DialectDatabase;
import com.kk.dict.dialect.DialectQuery.DialectRecord;
import com.kk.dict.utils.LogUtils;

public class ExampleLookup extends TaskExecutor {
    private final static int LOOKUP_BY_ID = 1;

    private static ExampleLookup instance = null;

    private ExampleLookupHandler handler = new ExampleLookupHandler();

    private ExampleLookup() {

    }

    /**
     * Lazily creates the shared instance; a call from another thread only logs a message.
     */
    public static ExampleLookup getInstance() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            LogUtils.log("This can only call by UI Thread!");
        }

        if (instance == null) {
            instance = new ExampleLookup();
        }

        return instance;
    }

    public void lookupExampleById(int source, int exampId, long uriFlag,
            ResultCallback callback) {
        // Nothing is queued without a callback.
        if (null != callback) {
            Object argument[] = new Object[] {
                    source, exampId, uriFlag
            };
            submitTask(LOOKUP_BY_ID, handler, argument, callback);
        }
    }

    private class ExampleLookupHandler implements TaskRunner {
        @Override
        public void execute(Task task) {
            switch (task.type) {
                case LOOKUP_BY_ID:
                    handleById(task);
                    break;

                default:
                    LogUtils.log(task.type);
                    break;
            }
        }

        private void handleById(Task task) {
            Object argument[] = (Object[]) task.argument;
            int source = (Integer)argument[0];
            int exampId = (Integer)argument[1];
            // The cast holds because the method parameter is a long. Changing that parameter to
            // int would box an Integer here and throw ClassCastException.
            long uriFlag = (Long)argument[2];
            
            DialectRecord result = DialectDatabase.getInstance().getEntry(exampId, uriFlag);
            postResult(source, task.result, result);
        }
    }

}
