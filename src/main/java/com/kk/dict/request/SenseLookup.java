/*
 * Queues lookups in CikuPackageState, by id or by text, and posts the CizuInfo returned to
 * postResult with the caller's source value. Each public method packs source, key and uriFlag into
 * a three-slot array. The handler dispatches on the type code and casts slot 1 to Integer or
 * String to match, so a key sent under the wrong type code throws ClassCastException.
 */
package com.kk.dict.request;

import android.os.Looper;

import com.kk.dict.data.ciku.CikuPackageState;
import com.kk.dict.request.ciku.CizuData.CizuInfo;
import com.kk.dict.utils.LogUtils;

public class SenseLookup extends TaskExecutor {
    private final static int LOOKUP_BY_ID = 1;
    private final static int LOOKUP_BY_TEXT = 2;

    private static SenseLookup instance = null;

	private SenseLookupHandler handler = new SenseLookupHandler();

    private SenseLookup() {

    }

    /**
     * The first call creates the instance; calls off the main thread are only logged.
     */
    public static SenseLookup getInstance() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            LogUtils.log("This can only call by UI Thread!");
        }

        if (instance == null) {
            instance = new SenseLookup();
        }

        return instance;
    }

    public void lookupSenseById(int source, int senseId, long uriFlag,
            ResultCallback callback) {
        // Without a callback the lookup is skipped entirely.
        if (null != callback) {
            Object argument[] = new Object[] {
                    source, senseId, uriFlag
            };
            submitTask(LOOKUP_BY_ID, handler, argument, callback);
        }
    }

    public void lookupSenseByText(int source, String word, long uriFlag,
            ResultCallback callback) {
        if (null != callback) {
            Object argument[] = new Object[] {
                    source, word, uriFlag
            };
            submitTask(LOOKUP_BY_TEXT, handler, argument, callback);
        }
    }

	private class SenseLookupHandler implements TaskRunner {
		@Override
		public void execute(Task task) {
			switch (task.type) {
			case LOOKUP_BY_ID:
				handleById(task);
				break;

			case LOOKUP_BY_TEXT:
				handleByText(task);
				break;

			// Unknown type codes are logged and post nothing.
			default:
				LogUtils.log(task.type);
				break;
			}
		}

		private void handleById(Task task) {
			Object argument[] = (Object[]) task.argument;
            int source = (Integer)argument[0];
            int senseId = (Integer)argument[1];
            long uriFlag = (Long)argument[2];
            
            CizuInfo result = CikuPackageState.getInstance().getEntry(senseId, uriFlag);
			postResult(source, task.result, result);
		}
		
        private void handleByText(Task task) {
            Object argument[] = (Object[]) task.argument;
            int source = (Integer)argument[0];
            String text = (String)argument[1];
            long uriFlag = (Long)argument[2];
            
            // The static type of text selects the String overload of getEntry, not the overload
            // that handleById reaches with an int.
            CizuInfo info = CikuPackageState.getInstance().getEntry(text, uriFlag);
            postResult(source, task.result, info);
        }
    }

}
