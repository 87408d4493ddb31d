package com.kk.dict.provider;

import android.content.Context;

public abstract class AsyncDictBase {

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
