/*
 * Turns ResourceDeleter callbacks into local broadcasts so UI code can follow a deletion. Each
 * callback builds an Intent with its own action and puts the resource name under the shared
 * param_delete_param extra. It then sends the Intent through LocalBroadcastManager bound to
 * StorageUtils.appContext, which must already be set when a deletion reports back.
 */
package com.kk.dict.download;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.kk.dict.utils.StorageUtils;
import com.kk.resource.ResourceDeleter;

public class DeleteEventBroadcaster implements ResourceDeleter.DeleteListener {

	@Override
	public void onWaiting(String resourceName) {
		Intent broadcast = new Intent("com.kk.dict.action.broadcast_delete_waiting");
		broadcast.putExtra("param_delete_param", resourceName);
		LocalBroadcastManager.getInstance(StorageUtils.appContext).sendBroadcast(broadcast);
	}

	@Override
	public void onStart(String resourceName) {
		Intent broadcast = new Intent("com.kk.dict.action.broadcast_delete_start");
		broadcast.putExtra("param_delete_param", resourceName);
		LocalBroadcastManager.getInstance(StorageUtils.appContext).sendBroadcast(broadcast);
	}

	@Override
	public void onFinished(String resourceName, boolean result) {
		Intent broadcast = new Intent("com.kk.dict.action.broadcast_delete_finished");
		broadcast.putExtra("param_delete_param", resourceName);
		// Only the finished event carries the boolean outcome that the deleter reports.
		broadcast.putExtra("param_delete_result", result);
		LocalBroadcastManager.getInstance(StorageUtils.appContext).sendBroadcast(broadcast);
	}

}
