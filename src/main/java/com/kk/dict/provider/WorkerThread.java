package com.kk.dict.provider;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.kk.dict.utils.LogUtils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Base for a single worker thread. Requests run one at a time, in the order they were posted, and
 * answers are delivered through a Handler on the main looper.
 */
public abstract class WorkerThread extends Thread {
	private static final int MSG_RESULT = 1;

	private final BlockingQueue<WorkMessage> queue = new LinkedBlockingQueue<WorkMessage>();
	private final Handler resultHandler = new ResultHandler();

	public WorkerThread(String name) {
		super(name);
		// Daemon, so a worker blocked in take() does not keep the process alive.
		setDaemon(true);
	}

	/**
	 * Queues a request.
	 * 
	 * @param op the operation
	 * @param data its data
	 * @param callback gets the answer on the main thread; may be null when no
	 *            answer is wanted
	 */
	public void post(int op, Object data, AsyncDictBase.DataCallback callback) {
		// The queue is unbounded, so this never blocks the caller. The request waits until run()
		// takes it.
		queue.add(new WorkMessage(op, data, callback));
	}

	/**
	 * Does the work of one request on this thread.
	 */
	protected abstract void handle(WorkMessage msg);

	/**
	 * Hands an answer to the callback on the main thread; nothing happens when
	 * the callback is null.
	 */
	protected void sendResult(int requestId, Object callback, Object result) {
		// With a null callback no Message is built, so a request with no listener posts nothing to
		// the main thread.
		if (callback == null) {
			return;
		}
		Message message = resultHandler.obtainMessage(MSG_RESULT);
		message.arg1 = requestId;
		message.obj = new Object[] { callback, result };
		resultHandler.sendMessage(message);
	}

	@Override
	public void run() {
		while (true) {
			WorkMessage msg;
			try {
				msg = queue.take();
			} catch (InterruptedException e) {
				// An interrupt ends the loop. Requests still queued are left unhandled.
				break;
			}
			try {
				handle(msg);
			} catch (RuntimeException e) {
				// keep the worker alive for the remaining requests
				LogUtils.logError(e.toString());
			}
		}
	}

	/**
	 * Bound to the main looper, so onResult always runs on the main thread, whichever thread
	 * called sendResult.
	 */
	private static class ResultHandler extends Handler {
		ResultHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_RESULT) {
				Object[] pair = (Object[]) msg.obj;
				((AsyncDictBase.DataCallback) pair[0]).onResult(msg.arg1, pair[1]);
			}
		}
	}
}
