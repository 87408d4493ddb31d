/*
 * Base for agents that move blocking work onto a background thread and return each result to a
 * callback. A subclass creates one WorkThread, queues Task objects on it with enqueue, and
 * implements dispatch. The thread takes tasks one at a time in FIFO order and calls postResult,
 * which wraps the value in a Result and sends it to this agent's CallbackHandler.
 */
package com.kk.dict.user;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class AsyncAgent {
    protected static final int MSG_RESULT = 0;

    protected Context context;
    protected Handler handler;

    /**
     * This must run on a thread with a Looper: CallbackHandler relies on Handler's no-argument
     * constructor, which binds to the current thread's Looper and throws if there is none.
     */
    protected AsyncAgent(Context context) {
        this.context = context.getApplicationContext();
        // Results are delivered to callbacks on the thread that created the agent
        this.handler = new CallbackHandler(this);
    }

    public interface Callback {
        void onResult(int requestCode, Object value);
    }

    /**
     * args is an Object[] laid out by each subclass, and callback is stored untyped and cast back
     * to Callback when the result is delivered.
     */
    protected static class Task {
        int type;
        Object args;
        Object callback;

        Task(int type, Object args, Object callback) {
            this.type = type;
            this.args = args;
            this.callback = callback;
        }
    }

    protected static class Result {
        int code;
        Object callback;
        Object value;
    }

    /**
     * This is an inner class, so postResult reaches the handler of the agent that created the
     * thread.
     */
    protected abstract class WorkThread extends Thread {
        protected BlockingQueue<Task> taskQueue;

        protected WorkThread(String name) {
            super(name);
            taskQueue = new LinkedBlockingQueue<>();
        }

        protected void enqueue(int type, Object args, Object callback) {
            Task task = new Task(type, args, callback);
            // The LinkedBlockingQueue has no capacity limit here, so add neither blocks the caller
            // nor fails for lack of room.
            taskQueue.add(task);
        }

        protected void postResult(int requestCode, Object callback, Object value) {
            Result result = new Result();
            result.code = requestCode;
            result.callback = callback;
            result.value = value;
            Message msg = new Message();
            msg.what = MSG_RESULT;
            msg.obj = result;
            handler.sendMessage(msg);
        }

        @Override
        public void run() {
            while (true) {
                try {
                    // take blocks until a task arrives, and an interrupt while waiting ends the
                    // loop and the thread.
                    Task task = taskQueue.take();
                    dispatch(task);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }

        protected abstract void dispatch(Task task);
    }
}
