/*
 * Lazily created singleton that hands a character id, request id and column flags to
 * XiangjieFetcher, which delivers the row to the given callback.
 */
package com.kk.dict.data;

import com.kk.dict.request.XiangjieFetcher;
import com.kk.dict.request.TaskExecutor.ResultCallback;

public class XiangjieLookup {
    private static XiangjieLookup instance;

    public static XiangjieLookup getInstance() {
        if (instance == null) {
            instance = new XiangjieLookup();
        }
        return instance;
    }

    private XiangjieLookup() {
    }

    public void lookupXiangjieById(int reqId, int id, long flags, ResultCallback l) {
        XiangjieFetcher.getInstance().fetchRow(reqId, id, flags, l);
    }
}
