/*
 * Downloads a fixed list of dictionary resources one at a time in the background. init checks the
 * auto-download setting and the network, registers a receiver for the download-finished broadcast,
 * and calls downloadNext, which starts the first resource from currentIndex on that is missing or
 * has an update. Each successful finish for the resource at currentIndex advances the index and
 * repeats the scan. The finish of movie, or a failed setting or network check, sets
 * downloadDisabled and ends the chain.
 */
package com.kk.dict.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.kk.dict.provider.SettingsStore;
import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.utils.LogUtils;
import com.kk.dict.utils.NetworkUtils;

/**
 * <p>词典资源按顺序下载</p>
 */
public class DownloadSequencer {

	/**
	 * Order of automatic downloads; resources not listed here, such as kangxi or the font, are
	 * never fetched by this class.
	 */
	private static final String[] resourceNames = new String[] {
		"xiangjie",
		"voice",
		"datum",
		"ciku",
		"guhanyu",
		"movie",
	};

	private static Context appContext;
	private static boolean downloadDisabled;
	/**
	 * Index into resourceNames of the resource being waited for; it changes only when a download
	 * starts or a matching finish arrives.
	 */
	private static int currentIndex;
	private static DownloadFinishReceiver receiver;

	// 初始化下载
	public static void init(Context context) {
		appContext = context;

		// 检查下载开放
		if (!SettingsStore.isAutoDownload(appContext)) {
			downloadDisabled = true;
			return;
		}

		// 检查网络
		if (!NetworkUtils.isWifiConnected(appContext)
			&& !NetworkUtils.isMobileConnected(appContext)) {
			downloadDisabled = true;
			return;
		}

		registerFinishReceiver();

		downloadNext();
	}

	private static void registerFinishReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.kk.dict.action.broadcast_download_finished");

		receiver = new DownloadFinishReceiver();
		LocalBroadcastManager.getInstance(appContext).registerReceiver(receiver, intentFilter);
	}

	public static void stop() {
		if (receiver != null) {
			LocalBroadcastManager.getInstance(appContext).unregisterReceiver(receiver);
		}
	}

	// 根据映射数组的顺序逐个下载
	private static void downloadNext() {
		// 检查下载开放
		if (!SettingsStore.isAutoDownload(appContext)) {
			downloadDisabled = true;
			return;
		}

		// 检查网络
		if (!NetworkUtils.isWifiConnected(appContext)
			&& !NetworkUtils.isMobileConnected(appContext)) {
			downloadDisabled = true;
			return;
		}

		// 检查SD卡和空间
		if (!GlobalUtils.isSdCardMounted()
			|| !GlobalUtils.hasEnoughSpaceFor(resourceNames[currentIndex], appContext)) {
			return;
		}

		// Skips resources that are already downloading, and those whose file exists with no newer
		// server version. If every remaining resource is in place, nothing starts and currentIndex
		// stays where it was.
		for (int i = currentIndex; i < resourceNames.length; i++) {
			String resToDown = resourceNames[i];

			if (DictResourceHelper.isDownloading(resToDown)) {
				continue;
			}

			boolean needsUpdate = DictResourceHelper.hasUpdate(appContext, resToDown);
			if ((!DictResourceHelper.isDownloaded(resToDown)) || needsUpdate) {
				currentIndex = i;

				DictResourceHelper.download(appContext, resToDown, true);

				return;
			}
		}
	}

	private static class DownloadFinishReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (downloadDisabled) {
				return;
			}

			// 检查网络
			if (!NetworkUtils.isWifiConnected(appContext)
				&& !NetworkUtils.isMobileConnected(appContext)) {
				downloadDisabled = true;
				return;
			}

			if (!intent.getAction().equals("com.kk.dict.action.broadcast_download_finished")) {
				return;
			}

			boolean result = intent.getBooleanExtra("param_download_result", false);
			// A failed download does not advance the index, so the chain waits and no further
			// resource starts from here.
			if (!result) {
				return;
			}

			String resNameFinished = intent.getStringExtra("param_download_resname");
			// A finish for any resource other than the awaited one changes nothing, even if it
			// succeeded.
			if (resNameFinished.equals(resourceNames[currentIndex])) {
				if (resNameFinished.equals("xiangjie")) {
					currentIndex++;
					downloadNext();
				} else if (resNameFinished.equals("voice")) {
					currentIndex++;
					downloadNext();
				} else if (resNameFinished.equals("datum")) {
					currentIndex++;
					downloadNext();
				} else if (resNameFinished.equals("ciku")) {
					currentIndex++;
					downloadNext();
				} else if (resNameFinished.equals("guhanyu")) {
					currentIndex++;
					downloadNext();
				} else if (resNameFinished.equals("movie")) {
					downloadDisabled = true;
				} else {
					LogUtils.logUnknown(resNameFinished);
				}
			}
		}
	}

}
