/*
 * Runs MovieDatabase lookups through tasks: fetchRecord and hasRecord pack their keys into an
 * Object array and submit it under a type tag with the shared MovieRunner. The runner unpacks the
 * array by position, queries MovieDatabase and posts the result under the original reqId. Requests
 * with a null callback are dropped.
 */
package com.kk.dict.request;

import android.os.Looper;

import com.kk.dict.movie.MovieDatabase;
import com.kk.dict.movie.MovieTable;
import com.kk.dict.utils.LogUtils;

public class MovieFetcher extends TaskExecutor {
    // An instance with lazy initialization
    private static MovieFetcher instance;

    private MovieRunner runner = new MovieRunner();

    /**
     * Type tags read back by MovieRunner.execute; each maps to one build method.
     */
    private final static int TYPE_RECORD = 1;
    private final static int TYPE_HAS_RECORD = 2;

    /**
     * Get an instance of this Fetcher. If it does not exist, it will create a
     * new one.
     * 
     * @return The instance called.
     */
    public static MovieFetcher getInstance() {
        // Off the main thread this only logs; it still returns the instance.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            LogUtils.error("This can only call by UI Thread!");
        }

        if (instance == null) {
            instance = new MovieFetcher();
        }
        return instance;
    }

    /**
     * Array order is reqId, type, rowId; rowId stays long so it boxes to the Long that buildRecord
     * casts.
     */
    public void fetchRecord(int reqId, int type, long rowId, ResultCallback l) {
        if (l != null) {
            Object[] arg = new Object[] {
                    reqId, type, rowId
            };
            submitTask(TYPE_RECORD, runner, arg, l);
        }
    }

    /**
     * Posts the boolean from hasRecord for the given type; no row key is involved.
     */
    public void hasRecord(int reqId, int type, ResultCallback l) {
        if (l != null) {
            Object[] arg = new Object[] {
                    reqId, type
            };
            submitTask(TYPE_HAS_RECORD, runner, arg, l);
        }
    }

    private class MovieRunner implements TaskRunner {
        @Override
        public void execute(Task task) {
            switch (task.type) {
                case TYPE_RECORD:
                    buildRecord(task);
                    break;
                case TYPE_HAS_RECORD:
                    checkRecord(task);
                    break;
                // Unknown types are logged and produce no posted result.
                default:
                    LogUtils.error(task.type);
                    break;
            }
        }

        private void buildRecord(Task task) {
            Object[] arg = (Object[]) task.argument;
            int reqId = (Integer) arg[0];
            int type = (Integer) arg[1];
            long rowId = (Long) arg[2];

            MovieTable.MovieRecord result = MovieDatabase.getInstance().queryRecord(type, rowId);

            postResult(reqId, task.result, result);
        }

        private void checkRecord(Task task) {
            Object[] arg = (Object[]) task.argument;
            int reqId = (Integer) arg[0];
            int type = (Integer) arg[1];

            boolean result = MovieDatabase.getInstance().hasRecord(type);
            postResult(reqId, task.result, result);
        }
    }

    private MovieFetcher() {
    }

}
