/*
 * Lazily created singleton that passes a character id and request id to MovieFetcher, whose answer
 * (whether the stroke movie package holds that character) reaches the given callback.
 */
package com.kk.dict.data;

import com.kk.dict.request.MovieFetcher;
import com.kk.dict.request.TaskExecutor.ResultCallback;

public class MovieStateRequester {
    private static MovieStateRequester instance;

    public static MovieStateRequester getInstance() {
        if (instance == null) {
            instance = new MovieStateRequester();
        }
        return instance;
    }

    private MovieStateRequester() {
    }

    /**
     * Result: Boolean, whether the stroke movie package has the character.
     */
    public void requestMovieState(int reqId, int id, ResultCallback l) {
        MovieFetcher.getInstance().hasRecord(reqId, id, l);
    }
}
