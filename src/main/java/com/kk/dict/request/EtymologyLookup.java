/*
 * Queues lookups of a single AncientDatabase entry by id and hands the resulting AncientRecord to
 * postResult with the caller's source value. lookupEtymologyById packs source, id and uriFlag into
 * an array, and the handler unpacks it by position, so the two orders must match.
 */
package com.kk.dict.request;

import android.os.Looper;

import com.kk.dict.ancient.AncientDatabase;
import com.kk.dict.ancient.AncientQuery.AncientRecord;
import com.kk.dict.utils.LogUtils;

public class EtymologyLookup extends TaskExecutor {
	private final static int LOOKUP_BY_ID = 1;

	private static EtymologyLookup instance = null;

	private EtymologyLookupHandler handler = new EtymologyLookupHandler();

	private EtymologyLookup() {

	}

	/**
	 * Creates the instance on first use. A call off the main thread is only logged and still
	 * returns it.
	 */
	public static EtymologyLookup getInstance() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			LogUtils.log("This can only call by UI Thread!");
		}

		if (instance == null) {
			instance = new EtymologyLookup();
		}

		return instance;
	}

    public void lookupEtymologyById(int source, int etymoId, long uriFlag,
            ResultCallback callback) {
        // A null callback means no task is submitted at all.
        if (null != callback) {
            Object argument[] = new Object[] {
                    source, etymoId, uriFlag
            };
            submitTask(LOOKUP_BY_ID, handler, argument, callback);
        }
    }

	private class EtymologyLookupHandler implements TaskRunner {
		@Override
		public void execute(Task task) {
			switch (task.type) {
			case LOOKUP_BY_ID:
				handleById(task);
				break;

			// Unknown type codes are logged and post no result.
			default:
				LogUtils.log(task.type);
				break;
			}
		}

		private void handleById(Task task) {
            Object argument[] = (Object[]) task.argument;
            int source = (Integer)argument[0];
            int etymoId = (Integer)argument[1];
            long uriFlag = (Long)argument[2];

            AncientRecord result = AncientDatabase.getInstance().getEntry(etymoId, uriFlag);
			
			postResult(source, task.result, result);
		}
	}

}
