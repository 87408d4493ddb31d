/*
 * Queues phrase lookups in CizuLocalManager, either by numeric id or by text, and posts the
 * CiyuCizuInfo found to postResult with the caller's source value. Both public methods build a
 * three-slot array of source, key and uriFlag; they differ only in the type code and the key's
 * type. The handler picks its branch by type code and casts slot 1 to the matching type.
 */
package com.kk.dict.request;

import android.os.Looper;

import com.kk.dict.request.cizu.CizuLocalManager;
import com.kk.dict.request.cizu.CizuRecords.CiyuCizuInfo;
import com.kk.dict.utils.LogUtils;

public class PhraseLookup extends TaskExecutor {
    /**
     * The type code, not the array contents, tells the handler whether slot 1 holds an Integer id
     * or a String. A String sent under LOOKUP_BY_ID would fail the Integer cast.
     */
    private final static int LOOKUP_BY_ID = 1;
    private final static int LOOKUP_BY_TEXT = 2;

    private static PhraseLookup instance = null;

    private PhraseLookupHandler handler = new PhraseLookupHandler();

    private PhraseLookup() {

    }

    /**
     * Lazily creates the single instance; calls off the main thread are logged and still served.
     */
    public static PhraseLookup getInstance() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            LogUtils.log("This can only call by UI Thread!");
        }

        if (instance == null) {
            instance = new PhraseLookup();
        }

        return instance;
    }

    public void lookupPhraseById(int source, int phraseId, long uriFlag,
            ResultCallback callback) {
        if (null != callback) {
            Object argument[] = new Object[] {
                    source, phraseId, uriFlag
            };
            submitTask(LOOKUP_BY_ID, handler, argument, callback);
        }
    }

    public void lookupPhraseByText(int source, String word, long uriFlag,
            ResultCallback callback) {
        // As in lookupPhraseById, a null callback means no task is queued.
        if (null != callback) {
            Object argument[] = new Object[] {
                    source, word, uriFlag
            };
            submitTask(LOOKUP_BY_TEXT, handler, argument, callback);
        }
    }

    private class PhraseLookupHandler implements TaskRunner {
        @Override
        public void execute(Task task) {
            switch (task.type) {
                case LOOKUP_BY_ID:
                    handleById(task);
                    break;

                case LOOKUP_BY_TEXT:
                    handleByText(task);
                    break;

                default:
                    LogUtils.log(task.type);
                    break;
            }
        }

        private void handleById(Task task) {
            Object argument[] = (Object[]) task.argument;
            int source = (Integer)argument[0];
            int phraseId = (Integer)argument[1];
            long uriFlag = (Long)argument[2];
            
            CiyuCizuInfo result = CizuLocalManager.getInstance().getEntry(phraseId, uriFlag);
            postResult(source, task.result, result);
        }
        
        private void handleByText(Task task) {
            Object argument[] = (Object[]) task.argument;
            int source = (Integer)argument[0];
            String text = (String)argument[1];
            long uriFlag = (Long)argument[2];
            
            // Calls the String overload of getEntry; the static type given to text by the cast
            // above is what selects it.
            CiyuCizuInfo info = CizuLocalManager.getInstance().getEntry(text, uriFlag);
            postResult(source, task.result, info);
        }
    }

}
