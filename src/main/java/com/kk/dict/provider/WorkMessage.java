/*
 * Carries one unit of work: an operation code, its argument and the callback that receives the
 * answer.
 */
package com.kk.dict.provider;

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
