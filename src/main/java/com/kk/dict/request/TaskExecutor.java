package com.kk.dict.request;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.kk.dict.utils.LogUtils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Runs submitted tasks one at a time on a single daemon thread that starts on the first submit.
 * postResult hands results back on the main thread.
 */
public abstract class TaskExecutor {

    public interface ResultCallback {
        void onResult(int reqId, Object result);
    }

    protected interface TaskRunner {
        void execute(Task task);
    }

    protected static class Task {
        public int type;
        public Object argument;
        public ResultCallback result;
        TaskRunner runner;

        Task(int type, TaskRunner runner, Object argument, ResultCallback result) {
            this.type = type;
            this.runner = runner;
            this.argument = argument;
            this.result = result;
        }
    }

    private static final int MSG_RESULT = 1;

    private final BlockingQueue<Task> taskQueue = new LinkedBlockingQueue<Task>();
    private final Handler resultHandler = new ResultHandler();
    private WorkerThread workerThread;

    protected void submitTask(int type, TaskRunner runner, Object argument, ResultCallback callback) {
        // The task is queued before the thread check. A worker started just afterwards still takes
        // it, and order is kept.
        taskQueue.add(new Task(type, runner, argument, callback));
        // Locked so that two concurrent first submits start only one worker.
        synchronized (this) {
            if (workerThread == null) {
                // The thread takes the subclass name. Every instance of the subclass gets the same
                // name.
                workerThread = new WorkerThread(getClass().getSimpleName());
                workerThread.start();
            }
        }
    }

    /**
     * The message is posted even when callback is null; ResultHandler then drops it.
     */
    protected void postResult(int reqId, ResultCallback callback, Object result) {
        Message msg = resultHandler.obtainMessage(MSG_RESULT);
        msg.arg1 = reqId;
        msg.obj = new Object[] {
                callback, result
        };
        resultHandler.sendMessage(msg);
    }

    private class WorkerThread extends Thread {
        WorkerThread(String name) {
            super(name);
            setDaemon(true);
        }

        @Override
        public void run() {
            while (true) {
                Task task;
                try {
                    task = taskQueue.take();
                } catch (InterruptedException e) {
                    // workerThread is not cleared here, so later submits queue tasks without
                    // starting a new worker.
                    break;
                }
                try {
                    task.runner.execute(task);
                } catch (RuntimeException e) {
                    // keep the worker alive for the remaining tasks
                    LogUtils.logError(e.toString());
                }
            }
        }
    }

    private static class ResultHandler extends Handler {
        ResultHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_RESULT) {
                Object[] pair = (Object[]) msg.obj;
                ResultCallback callback = (ResultCallback) pair[0];
                // A null callback means the result is discarded.
                if (callback != null) {
                    callback.onResult(msg.arg1, pair[1]);
                }
            }
        }
    }
}
