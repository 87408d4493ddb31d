/*
 * Listener given to ResourceDownloader that records progress in DownloadTable and relays each
 * stage of a dictionary download as a local broadcast. Every callback reads the resource name,
 * casts task.tag to DictResourceHelper.DownloadOptions and copies upgrade and background into the
 * intent. Start saves the server's info, step stores the size fetched so far, before-install
 * closes the open database, and finish marks success or resets the stored size. DownloadSequencer
 * listens for the finished action to move on to the next resource.
 */
package com.kk.dict.download;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.kk.dict.data.ciku.CikuPackageState;
import com.kk.dict.request.cizu.CizuLocalManager;
import com.kk.dict.request.catalog.AccountManager2;
import com.kk.dict.dialect.DialectDatabase;
import com.kk.dict.ancient.AncientDatabase;
import com.kk.dict.data.kangxi.KangxiDatabase;
import com.kk.dict.movie.MovieDatabase;
import com.kk.dict.shuowen.ShuowenDatabase;
import com.kk.dict.songben.SongbenDatabase;
import com.kk.dict.voice.VoiceDatabase;
import com.kk.dict.db.xiangjie.XiangjieDatabase;
import com.kk.dict.db.zyzx.ZyzxDatabase;
import com.kk.dict.provider.DownloadTable;
import com.kk.dict.utils.LogUtils;
import com.kk.dict.utils.StorageUtils;
import com.kk.resource.ResourceDownloader;
import com.kk.resource.ResourceService;
import com.kk.resource.TaskStore;

public class DownloadEventBroadcaster implements ResourceDownloader.DownloadListener {

	/**
	 * Highest progress already reported by this instance. It starts at 0, and each
	 * DictResourceHelper.download call creates a new broadcaster, so the filter restarts with
	 * every download.
	 */
	private int lastStep;

	@Override
	public void onWaiting(TaskStore.Task task) {
		String resourceName = task.resName;

		DictResourceHelper.DownloadOptions downloadParam = (DictResourceHelper.DownloadOptions) task.tag;
		boolean upgrade = downloadParam.upgrade;
		boolean background = downloadParam.background;

		Intent broadcast = new Intent("com.kk.dict.action.broadcast_download_waiting");
		broadcast.putExtra("param_download_resname", resourceName);
		broadcast.putExtra("param_download_upgrade", upgrade);
		broadcast.putExtra("param_download_background", background);
		LocalBroadcastManager.getInstance(StorageUtils.appContext).sendBroadcast(broadcast);
	}

	@Override
	public void onStart(TaskStore.Task task, ResourceService.ResourceInfo serviceInfo) {
		String resourceName = task.resName;
		// Stores the server's version, url, size and checksum for this name; DownloadInfoStore
		// ignores a null serviceInfo.
		DownloadInfoStore.saveDownloadInfo(resourceName, serviceInfo);

		DictResourceHelper.DownloadOptions downloadParam = (DictResourceHelper.DownloadOptions) task.tag;
		boolean upgrade = downloadParam.upgrade;
		boolean background = downloadParam.background;

		Intent broadcast = new Intent("com.kk.dict.action.broadcast_download_start");
		broadcast.putExtra("param_download_resname", resourceName);
		broadcast.putExtra("param_download_upgrade", upgrade);
		broadcast.putExtra("param_download_background", background);
		LocalBroadcastManager.getInstance(StorageUtils.appContext).sendBroadcast(broadcast);
	}

	@Override
	public void onStep(TaskStore.Task task, final int progress) {
		// Only a rise in progress is acted on. After 10, a second 10 or a 9 is dropped, and a
		// first report of 0 is dropped too, so the table write and broadcast happen once per new
		// value.
		if (progress > lastStep) {
			lastStep = progress;
		} else {
			return;
		}

		String resourceName = task.resName;

		// Persisting the size here is what DictResourceHelper.download later reads as the amount
		// already fetched.
		DownloadTable.updateLocalDownloadedSize(StorageUtils.appContext, resourceName, task.downloadedSize);

		DictResourceHelper.DownloadOptions downloadParam = (DictResourceHelper.DownloadOptions) task.tag;
		boolean upgrade = downloadParam.upgrade;
		boolean background = downloadParam.background;

		Intent broadcast = new Intent("com.kk.dict.action.broadcast_download_step");
		broadcast.putExtra("param_download_resname", resourceName);
		broadcast.putExtra("param_download_step", progress);
		broadcast.putExtra("param_download_upgrade", upgrade);
		broadcast.putExtra("param_download_background", background);
		LocalBroadcastManager.getInstance(StorageUtils.appContext).sendBroadcast(broadcast);
	}

	@Override
	public void onPaused(TaskStore.Task task) {
		String resourceName = task.resName;

		DictResourceHelper.DownloadOptions downloadParam = (DictResourceHelper.DownloadOptions) task.tag;
		boolean upgrade = downloadParam.upgrade;
		boolean background = downloadParam.background;

		Intent broadcast = new Intent("com.kk.dict.action.broadcast_download_paused");
		broadcast.putExtra("param_download_resname", resourceName);
		// A pause is reported with result false, under the same extra key the finished broadcast
		// uses for its outcome.
		broadcast.putExtra("param_download_result", false);
		broadcast.putExtra("param_download_upgrade", upgrade);
		broadcast.putExtra("param_download_background", background);
		LocalBroadcastManager.getInstance(StorageUtils.appContext).sendBroadcast(broadcast);
	}

	/**
	 * Cancellation sends no broadcast and changes no table row.
	 */
	@Override
	public void onCancelled(TaskStore.Task task) {
	}

	@Override
	public void onBeforeInstall(TaskStore.Task task) {
		// Closes the resource's database before installation, so it no longer has its file open
		// while the new one is put in place; unknown names are only logged.
		clearResource(task.resName);
	}

	@Override
	public void onFinished(TaskStore.Task task, boolean result) {
		String resourceName = task.resName;

		// On success patchUpdate is set to true. On failure the stored size goes back to 0 and
		// patchUpdate to false, so the next download starts from the beginning instead of
		// continuing.
		if (result) {
			DownloadTable.updatePatchUpdate(StorageUtils.appContext, resourceName, true);
		} else {
			DownloadTable.updateLocalDownloadedSize(StorageUtils.appContext, resourceName, 0);
			DownloadTable.updatePatchUpdate(StorageUtils.appContext, resourceName, false);
		}

		DictResourceHelper.DownloadOptions downloadParam = (DictResourceHelper.DownloadOptions) task.tag;
		boolean upgrade = downloadParam.upgrade;
		boolean background = downloadParam.background;

		Intent broadcast = new Intent("com.kk.dict.action.broadcast_download_finished");
		broadcast.putExtra("param_download_resname", resourceName);
		broadcast.putExtra("param_download_result", result);
		broadcast.putExtra("param_download_upgrade", upgrade);
		broadcast.putExtra("param_download_background", background);
		LocalBroadcastManager.getInstance(StorageUtils.appContext).sendBroadcast(broadcast);
	}

	private void clearResource(String resourceName) {
		if (resourceName.equals("xiangjie")) {
			XiangjieDatabase.getInstance().close();
		} else if (resourceName.equals("voice")) {
			VoiceDatabase.getInstance().close();
		} else if (resourceName.equals("datum")) {
			AccountManager2.getInstance().close();
		} else if (resourceName.equals("ciku")) {
			CikuPackageState.getInstance().close();
		} else if (resourceName.equals("guhanyu")) {
			AncientDatabase.getInstance().close();
		} else if (resourceName.equals("movie")) {
			MovieDatabase.getInstance().close();
		} else if (resourceName.equals("ciku_full")) {
			CizuLocalManager.getInstance().close();
		} else if (resourceName.equals("kangxi")) {
			KangxiDatabase.getInstance().close();
		} else if (resourceName.equals("shuowen")) {
			ShuowenDatabase.getInstance().close();
		} else if (resourceName.equals("songben")) {
			SongbenDatabase.getInstance().close();
		} else if (resourceName.equals("fangyan")) {
			DialectDatabase.getInstance().close();
		} else if (resourceName.equals("zyzx")) {
			ZyzxDatabase.getInstance().close();
		} else {
			LogUtils.logUnknown(resourceName);
		}
	}

}
