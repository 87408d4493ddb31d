/*
 * Wraps VoiceDatabase pinyin lookups in tasks: each public method packs reqId and its keys into an
 * Object array and submits it under a type tag with the shared VoiceRunner. The runner unpacks the
 * array by position, queries VoiceDatabase and posts the result under the same reqId. Three
 * request kinds exist: one voice entry for a pinyin and word, a check for one pinyin, and a check
 * over a list of pinyins. A null callback means no task is submitted.
 */
package com.kk.dict.request;

import android.os.Looper;

import com.kk.dict.utils.LogUtils;
import com.kk.dict.voice.VoiceDatabase;
import com.kk.dict.voice.VoiceQuery.VoiceEntry;

import java.util.ArrayList;

public class PinyinVoiceFetcher extends TaskExecutor {
    // An instance with lazy initialization
    private static PinyinVoiceFetcher instance;

    private VoiceRunner runner = new VoiceRunner();

    private final static int TYPE_QUERY_ENTRY = 1;
    private final static int TYPE_HAS_PINYIN = 2;
    private final static int TYPE_HAS_ALL = 3;

    /**
     * Get an instance of this Fetcher. If it does not exist, it will create a
     * new one.
     * 
     * @return The instance called.
     */
    public static PinyinVoiceFetcher getInstance() {
        // Off the main thread this only logs and still returns the instance.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            LogUtils.error("This can only call by UI Thread!");
        }

        if (instance == null) {
            instance = new PinyinVoiceFetcher();
        }
        return instance;
    }

    /**
     * Array order is reqId, pinyin, wordId; buildEntry casts arg[2] to Long, so wordId must stay a
     * long.
     */
    public void fetchEntry(int reqId, String pinyin, long wordId, ResultCallback l) {
        if (l != null) {
            Object[] arg = new Object[] {
                    reqId, pinyin, wordId
            };
            submitTask(TYPE_QUERY_ENTRY, runner, arg, l);
        }
    }

    public void hasPinyin(int reqId, String pinyin, ResultCallback l) {
        if (l != null) {
            Object[] arg = new Object[] {
                    reqId, pinyin
            };
            submitTask(TYPE_HAS_PINYIN, runner, arg, l);
        }
    }

    /**
     * The list reference itself goes into the array, not a copy, so buildHasAll queries whatever
     * the list holds when it runs; changing the list after this call changes the query.
     */
    public void hasAll(int reqId, ArrayList<String> pinyins, ResultCallback l) {
        if (l != null) {
            Object[] arg = new Object[] {
                    reqId, pinyins
            };
            submitTask(TYPE_HAS_ALL, runner, arg, l);
        }
    }

    private class VoiceRunner implements TaskRunner {
        @Override
        public void execute(Task task) {
            switch (task.type) {
                case TYPE_QUERY_ENTRY:
                    buildEntry(task);
                    break;
                case TYPE_HAS_PINYIN:
                    buildHasPinyin(task);
                    break;
                case TYPE_HAS_ALL:
                    buildHasAll(task);
                    break;
                // Unknown types are only logged and no result is posted.
                default:
                    LogUtils.error(task.type);
                    break;
            }
        }

        private void buildHasAll(Task task) {
            Object[] arg = (Object[]) task.argument;
            int reqId = (Integer) arg[0];
            // Unchecked cast: only the ArrayList class is checked at runtime, not the element
            // type.
            ArrayList<String> pinyins = (ArrayList<String>) arg[1];

            boolean result = VoiceDatabase.getInstance().hasAll(pinyins);
            postResult(reqId, task.result, result);
        }

        private void buildEntry(Task task) {
            Object[] arg = (Object[]) task.argument;
            int reqId = (Integer) arg[0];
            String pinyin = (String) arg[1];
            long wordId = (Long) arg[2];

            VoiceEntry result = VoiceDatabase.getInstance().queryEntry(pinyin, wordId);

            postResult(reqId, task.result, result);
        }

        private void buildHasPinyin(Task task) {
            Object[] arg = (Object[]) task.argument;
            int reqId = (Integer) arg[0];
            String pinyin = (String) arg[1];

            boolean result = VoiceDatabase.getInstance().hasPinyin(pinyin);
            postResult(reqId, task.result, result);
        }
    }

    private PinyinVoiceFetcher() {
    }

}
