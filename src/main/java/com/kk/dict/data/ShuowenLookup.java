/*
 * Lazily created singleton that hands a character id, request id and column flags to
 * ShuowenFetcher, which delivers the entry to the given callback.
 */
package com.kk.dict.data;

import com.kk.dict.request.ShuowenFetcher;
import com.kk.dict.request.TaskExecutor.ResultCallback;

public class ShuowenLookup {
    private static ShuowenLookup instance;

    public static ShuowenLookup getInstance() {
        if (instance == null) {
            instance = new ShuowenLookup();
        }
        return instance;
    }

    private ShuowenLookup() {
    }

    public void lookupShuowenById(int reqId, int id, long flags, ResultCallback l) {
        ShuowenFetcher.getInstance().fetchRecord(reqId, id, flags, l);
    }
}
