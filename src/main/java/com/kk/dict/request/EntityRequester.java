/*
 * Applies the DataRequester pattern to a single task type. requestEntities packs the request id,
 * character id and flags and submits them with the shared runner. The runner unpacks them, reads
 * the image groups for that character from ZyzxDatabase and posts the list back with the request
 * id. Calls made without a callback are dropped before queuing.
 */
package com.kk.dict.request;

import android.os.Looper;

import com.kk.dict.db.zyzx.ZyzxDatabase;
import com.kk.dict.utils.Entity;
import com.kk.dict.utils.LogUtils;

import java.util.List;

public class EntityRequester extends TaskExecutor {
    // An instance with lazy initialization
    private static EntityRequester instance;

    private EntityRunner runner = new EntityRunner();

    private final static int TYPE_ENTITIES = 1;

    /**
     * Get an instance of this requester. If it does not exist, it will create
     * a new one.
     * 
     * @return The instance called.
     */
    public static EntityRequester getInstance() {
        // Off the UI thread this only logs an error; the instance is still returned, and its lazy
        // creation below is not synchronized.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            LogUtils.error("This can only call by UI Thread!");
        }

        if (instance == null) {
            instance = new EntityRequester();
        }
        return instance;
    }

    public void requestEntities(int reqId, int ziId, long flags, ResultCallback l) {
        if (l != null) {
            // Packed as Integer, Integer, Long; buildEntities casts them back in this order.
            Object[] arg = new Object[] {
                    reqId, ziId, flags
            };
            submitTask(TYPE_ENTITIES, runner, arg, l);
        }
    }

    private class EntityRunner implements TaskRunner {
        @Override
        public void execute(Task task) {
            // Any other type is logged and gets no reply.
            switch (task.type) {
                case TYPE_ENTITIES:
                    buildEntities(task);
                    break;
                default:
                    LogUtils.error(task.type);
                    break;
            }
        }

        private void buildEntities(Task task) {
            Object[] arg = (Object[]) task.argument;
            int reqId = (Integer) arg[0];
            int ziId = (Integer) arg[1];
            long flags = (Long) arg[2];

            List<Entity.ImageGroup> result = ZyzxDatabase.getInstance().queryEntities(ziId, flags);
            postResult(reqId, task.result, result);
        }
    }

    /**
     * Private so that instances come only from getInstance.
     */
    private EntityRequester() {
    }
}
