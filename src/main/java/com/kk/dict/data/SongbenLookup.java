/*
 * Lazily created singleton that hands a character id, request id and column flags to
 * SongbenFetcher, which delivers the entry to the given callback.
 */
package com.kk.dict.data;

import com.kk.dict.request.SongbenFetcher;
import com.kk.dict.request.TaskExecutor.ResultCallback;

public class SongbenLookup {
    private static SongbenLookup instance;

    public static SongbenLookup getInstance() {
        if (instance == null) {
            instance = new SongbenLookup();
        }
        return instance;
    }

    private SongbenLookup() {
    }

    public void lookupSongbenById(int reqId, int id, long flags, ResultCallback l) {
        SongbenFetcher.getInstance().fetchEntry(reqId, id, flags, l);
    }
}
