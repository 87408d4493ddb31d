/*
 * Relays font download events from ResourceDownloader to the app as local broadcasts. Each
 * broadcast carries the resource name and the upgrade and background options taken from the task's
 * tag. Download state is also written to DownloadTable: the downloaded size on progress, and a
 * patch-update flag when the download ends.
 */
package com.kk.dict.download;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.kk.dict.provider.DownloadTable;
import com.kk.dict.utils.StorageUtils;
import com.kk.resource.ResourceDownloader;
import com.kk.resource.ResourceService;
import com.kk.resource.TaskStore;

public class FontDownloadListener implements ResourceDownloader.DownloadListener {

	/**
	 * Highest progress this listener has broadcast; onStep drops any value not above it, e.g.
	 * after 40, a report of 40 or 35 sends nothing and writes nothing.
	 */
	private int lastStep;

	@Override
	public void onWaiting(TaskStore.Task task) {
		send("com.kk.dict.action.broadcast_download_waiting", task);
	}

	@Override
	public void onStart(TaskStore.Task task, ResourceService.ResourceInfo serviceInfo) {
		DownloadInfoStore.saveDownloadInfo(task.resName, serviceInfo);

		send("com.kk.dict.action.broadcast_download_start", task);
	}

	@Override
	public void onStep(TaskStore.Task task, final int progress) {
		if (progress > lastStep) {
			lastStep = progress;
		} else {
			return;
		}

		DownloadTable.updateLocalDownloadedSize(StorageUtils.appContext, task.resName, task.downloadedSize);

		Intent broadcast = build("com.kk.dict.action.broadcast_download_step", task);
		broadcast.putExtra("param_download_step", progress);
		LocalBroadcastManager.getInstance(StorageUtils.appContext).sendBroadcast(broadcast);
	}

	@Override
	public void onPaused(TaskStore.Task task) {
		Intent broadcast = build("com.kk.dict.action.broadcast_download_paused", task);
		broadcast.putExtra("param_download_result", false);
		LocalBroadcastManager.getInstance(StorageUtils.appContext).sendBroadcast(broadcast);
	}

	@Override
	public void onCancelled(TaskStore.Task task) {
	}

	@Override
	public void onBeforeInstall(TaskStore.Task task) {
		// 字体文件由 FontPathManager 按路径读取，安装前无需关闭
	}

	@Override
	public void onFinished(TaskStore.Task task, boolean result) {
		// On failure the stored size is reset to 0 along with the flag; on success only the flag
		// is set, and the size stays as onStep last wrote it.
		if (result) {
			DownloadTable.updatePatchUpdate(StorageUtils.appContext, task.resName, true);
		} else {
			DownloadTable.updateLocalDownloadedSize(StorageUtils.appContext, task.resName, 0);
			DownloadTable.updatePatchUpdate(StorageUtils.appContext, task.resName, false);
		}

		Intent broadcast = build("com.kk.dict.action.broadcast_download_finished", task);
		broadcast.putExtra("param_download_result", result);
		LocalBroadcastManager.getInstance(StorageUtils.appContext).sendBroadcast(broadcast);
	}

	private void send(String action, TaskStore.Task task) {
		LocalBroadcastManager.getInstance(StorageUtils.appContext).sendBroadcast(build(action, task));
	}

	private Intent build(String action, TaskStore.Task task) {
		// The cast requires every task handled here to carry a FontDownloadOptions tag; any other
		// tag throws ClassCastException, and a null tag throws NullPointerException.
		FontResourceHelper.FontDownloadOptions downloadParam = (FontResourceHelper.FontDownloadOptions) task.tag;

		Intent broadcast = new Intent(action);
		broadcast.putExtra("param_download_resname", task.resName);
		broadcast.putExtra("param_download_upgrade", downloadParam.upgrade);
		broadcast.putExtra("param_download_background", downloadParam.background);
		return broadcast;
	}
}
