/*
 * Runs account lookups and account updates off the calling thread and hands each result back
 * through a Callback. Callers share one lazily created instance that owns a single worker thread.
 * queryAccount and updateAccount pack a request code and their argument into an array and queue
 * it. The worker unpacks each task by action type, calls AccountManager2, and returns the value
 * with the same request code through postResult, one request at a time in queue order.
 */
package com.kk.dict.user;

import android.content.Context;
import android.os.Looper;

import com.kk.dict.request.catalog.AccountManager2;
import com.kk.dict.user.account.UserInfo;
import com.kk.dict.utils.LogUtils;

public class AccountAgent extends AsyncAgent {
    /**
     * Action codes only need to differ within this agent, because each agent's worker dispatches
     * only the tasks queued on it.
     */
    private static final int ACTION_QUERY = 1;
    private static final int ACTION_UPDATE = 2;

    private static AccountAgent instance;

    private AccountWorkThread workThread;

    /**
     * Only the context from the first call is used, and later calls get the existing instance
     * whatever they pass. A call off the main thread is logged but still goes ahead.
     */
    public static AccountAgent getInstance(final Context context) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            LogUtils.warn("This can only call by UI Thread!");
        }
        if (instance == null) {
            instance = new AccountAgent(context);
        }
        return instance;
    }

    private AccountAgent(Context context) {
        super(context);
        workThread = new AccountWorkThread();
        workThread.start();
    }

    public void queryAccount(int requestCode, String uid, Callback callback) {
        // Without a callback the request is dropped and nothing is queued, since there is nowhere
        // to deliver the result.
        if (callback != null) {
            Object[] args = new Object[2];
            args[0] = requestCode;
            args[1] = uid;
            workThread.enqueue(ACTION_QUERY, args, callback);
        }
    }

    public void updateAccount(int requestCode, UserInfo user, Callback callback) {
        if (callback != null) {
            Object[] args = new Object[2];
            args[0] = requestCode;
            args[1] = user;
            workThread.enqueue(ACTION_UPDATE, args, callback);
        }
    }

    private class AccountWorkThread extends WorkThread {
        public AccountWorkThread() {
            super("AsyncAccountAgent WorkHandler");
        }

        @Override
        protected void dispatch(Task task) {
            switch (task.type) {
                case ACTION_QUERY:
                    handleQuery(task.args, task.callback);
                    break;

                case ACTION_UPDATE:
                    handleUpdate(task.args, task.callback);
                    break;

                default:
                    LogUtils.warnUnknownType(task.type);
                    break;
            }
        }

        private void handleQuery(Object args, Object callback) {
            Object[] argArray = (Object[]) args;
            int requestCode = (Integer) argArray[0];
            String uid = (String) argArray[1];
            Object user = AccountManager2.getInstance().queryAccount(uid);
            postResult(requestCode, callback, user);
        }

        private void handleUpdate(Object args, Object callback) {
            Object[] argArray = (Object[]) args;
            int requestCode = (Integer) argArray[0];
            UserInfo userInfo = (UserInfo) argArray[1];
            // The boolean is boxed, so the callback receives a Boolean as its value.
            boolean success = AccountManager2.getInstance().updateAccount(userInfo);
            postResult(requestCode, callback, success);
        }
    }
}
