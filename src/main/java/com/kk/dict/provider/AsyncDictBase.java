package com.kk.dict.provider;

import android.content.Context;

/**
 * Base of the asynchronous database front ends: the database work runs on a
 * worker thread ({@link WorkerThread}) and each answer is handed to the
 * caller's {@link DataCallback} on the main thread.
 */
public abstract class AsyncDictBase {

	/**
	 * Receives the answer of a request on the main thread.
	 */
	public interface DataCallback {
		/**
		 * @param requestId the id the caller passed with the request
		 * @param result the answer (its type depends on the request)
		 */
		void onResult(int requestId, Object result);
	}

	protected Context context;

	protected AsyncDictBase(Context context) {
		this.context = context.getApplicationContext();
	}
}
