package com.kk.dict.provider;

/**
 * A request queued on a {@link WorkerThread}: the operation, its data and
 * the callback that gets the answer.
 */
public class WorkMessage {
	public int op;
	public Object data;
	public AsyncDictBase.DataCallback callback;

	public WorkMessage(int op, Object data, AsyncDictBase.DataCallback callback) {
		this.op = op;
		this.data = data;
		this.callback = callback;
	}
}
