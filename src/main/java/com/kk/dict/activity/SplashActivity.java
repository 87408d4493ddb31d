/*
 * Launch screen that shows either a first-run guide view or the regular splash view, and may show
 * a splash ad. Meanwhile it makes sure the dictionary and material databases on storage match the
 * copies bundled in the assets. Work starts 300 ms after onCreate through SplashHandler, which
 * runs on the main thread. DatabaseUpdateThread checks and copies the files in the background and
 * reports back only through handler messages, so every view change happens on the main thread. The
 * ad loader calls back through the SplashAdListener methods, and the resumed flag links an ad
 * dismissed while paused to the next onResume.
 */
package com.kk.dict.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.dict.R;
import com.kk.dict.chardb.DictDatabase;
import com.kk.dict.data.material.MaterialDatabase;
import com.kk.dict.provider.SettingsStore;
import com.kk.dict.service.NotificationHelper;
import com.kk.dict.stats.Analytics;
import com.kk.dict.utils.FileChecksum;
import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.utils.LogUtils;
import com.kk.dict.utils.SyncAccountUtils;
import com.kk.dict.view.SplashGuildView;
import com.kk.dict.view.SplashView;
import com.kk.kkads.ads.splash.SplashAdLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.guard.entry.EntryPoint;

public class SplashActivity extends BaseActivity implements
		SplashAdLoader.SplashAdListener {

	/**
	 * Intent extra key; a non-empty value is handed as a search key to whichever splash view is
	 * shown.
	 */
	public static final String INPUT_SEARCH_KEY = "input_search";
	private static final long SPLASH_DELAY_MS = 300;
	private static final int MSG_SDCARD_NOT_FOUND = 1;
	private static final int MSG_SDCARD_FULL = 2;
	private static final int MSG_SDCARD_REBOOT = 3;
	private static final int MSG_UPDATE_START = 4;
	private static final int MSG_UPDATE_DONE = 5;
	/**
	 * Codes for SplashHandler: 1 to 3 report storage failures, 4 and 5 bracket a database update,
	 * and 6 starts the splash.
	 */
	private static final int MSG_START_SPLASH = 6;

	private String inputSearch;
	private ViewGroup contentView;
	private ViewGroup splashContainer;
	private LinearLayout lineSplashContainer;
	private TextView skipView;
	private SplashView splashView;
	private SplashGuildView guildView;
	private SplashHandler splashHandler;
	/**
	 * Set on the main thread by any of the three failure messages and read when MSG_UPDATE_DONE
	 * arrives. The worker posts failure messages before its final done message, so the flag is
	 * already set when completion is shown.
	 */
	private boolean hasError;

	/**
	 * Each .db asset has a matching .info asset whose text readExpectedCrc parses as the expected
	 * checksum.
	 */
	private final static String ZIDIAN_DB_FILE = "zidian_full.db";
	private final static String ZIDIAN_INFO_FILE = "zidian_full.info";
	private final static String MATERIAL_DB_FILE = "material.db";
	private final static String MATERIAL_INFO_FILE = "material.info";
	
	/**
	 * A missing key means first launch, because isFirstLaunch defaults to true.
	 */
	private static final String FIRST_LAUNCH_KEY = "isFirst1";
	private static final String PREFS_NAME = "share";
	
	/**
	 * True between onResume and onPause. onAdDismissed also sets it while the activity is paused,
	 * so the next onResume calls onResumeSplash.
	 */
	private boolean resumed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		EntryPoint.art(this);
		NotificationHelper.init(getApplicationContext());

		inputSearch = getIntent().getStringExtra(INPUT_SEARCH_KEY);
		setContentView(R.layout.activity_splash);
		contentView = (ViewGroup) findViewById(R.id.content_view);

		splashContainer = (ViewGroup) findViewById(R.id.splash_container);
		lineSplashContainer = (LinearLayout) findViewById(R.id.line_splash_container);
		skipView = (TextView) findViewById(R.id.skip_view);

		splashHandler = new SplashHandler();
		// The splash is not built here; initSplash runs from the handler after 300 ms.
		splashHandler.sendEmptyMessageDelayed(MSG_START_SPLASH,
				SPLASH_DELAY_MS);
	}

	@Override
	protected void onResume() {
		super.setDarkStatusBar(false);
		super.onResume();

		Analytics.onEvent(this, "splash_resume");

		// On a normal resume after onPause the flag is false and nothing extra happens. It is true
		// only if onAdDismissed set it while paused, and then the pending splash finish runs now.
		if (resumed) {
			onResumeSplash();
		}

		resumed = true;
	}

	@Override
	protected void onPause() {
		super.onPause();

		resumed = false;
	}

	@Override
	protected void onStop() {
		// Only on API levels below 14 does stopping this screen post the notification, and only
		// when that setting is enabled.
		if (Build.VERSION.SDK_INT < 14) {
			if (SettingsStore.isOpenNotificationBar(this)) {
				NotificationHelper.showNotification(this);
			}
		}
		super.onStop();
	}

	private void initSplash() {
		// The flag is cleared before the guide view is built, so an interrupted first run still
		// will not show the guide again. Only the regular splash path loads an ad.
		if (isFirstLaunch(this)) {
			setFirstLaunch(false);
			guildView = new SplashGuildView(this);
			if (inputSearch != null && !inputSearch.isEmpty()) {
				guildView.setKeyFromDistribute(inputSearch);
			}

			contentView.addView(guildView);
		} else {
			splashView = new SplashView(this);
			if (inputSearch != null && !inputSearch.isEmpty()) {
				splashView.setKeyFromDistribute(inputSearch);
			}
			contentView.addView(splashView);
			loadSplashAd();
		}

		// Without mounted storage, no copy is attempted. The not-found message is queued before
		// done, so hasError is already true when completion is reported.
		if (!GlobalUtils.isSdCardMounted()) {
			splashHandler.sendEmptyMessage(MSG_SDCARD_NOT_FOUND);
			splashHandler.sendEmptyMessage(MSG_UPDATE_DONE);

			Analytics.onEventWithParam(this, "splash_update_database2",
					"splash_key_result", Environment.getExternalStorageState());
		} else {
			new DatabaseUpdateThread().start();
		}

		// Runs whichever branch was taken above, including when storage is missing.
		SyncAccountUtils.createSyncAccount(SplashActivity.this);
	}

	public static boolean isFirstLaunch(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, 0);
		boolean isFirst = sp.getBoolean(FIRST_LAUNCH_KEY, true);
		return isFirst;
	}

	private void setFirstLaunch(boolean first) {
		SharedPreferences sp = getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(FIRST_LAUNCH_KEY, first);
		// commit writes synchronously, so the cleared flag is persisted before the views are
		// built.
		editor.commit();
	}

	private void loadSplashAd() {
		// The activity is passed as the listener, so results arrive through the onAd callbacks
		// below.
		new SplashAdLoader(
				SplashActivity.this, splashContainer,
				skipView, "zidian", "YOUR_AD_APP_ID",
				getAdSlotId(), "YOUR_AD_PLACEMENT_ID",
				GlobalUtils.getChannel(this), this, 5000);
	}

	// Picks the splash ad slot for the install channel
	private String getAdSlotId() {
		// Matching is exact and case-sensitive on the channel string; any channel not listed gets
		// the default slot.
		return GlobalUtils.getChannel(this).equals("huawei") ? "YOUR_HUAWEI_SPLASH_SLOT_ID"
				: GlobalUtils.getChannel(this).equals("nearme") ? "YOUR_NEARME_SPLASH_SLOT_ID"
						: GlobalUtils.getChannel(this).equals("xiaomi") ? "YOUR_XIAOMI_SPLASH_SLOT_ID"
								: GlobalUtils.getChannel(this).equals("vivo") ? "YOUR_VIVO_SPLASH_SLOT_ID"
										: GlobalUtils.getChannel(this).equals("meizu") ? "YOUR_MEIZU_SPLASH_SLOT_ID"
												: GlobalUtils.getChannel(this).equals("360") ? "YOUR_360_SPLASH_SLOT_ID"
														: GlobalUtils.getChannel(
																this)
																.equals("baidu") ? "YOUR_BAIDU_SPLASH_SLOT_ID"
																: GlobalUtils
																		.getChannel(
																				this)
																		.equals("aliy") ? "YOUR_ALIY_SPLASH_SLOT_ID"
																		: "YOUR_DEFAULT_SPLASH_SLOT_ID";
	}

	/**
	 * When resumed, this hides the skip label and marks the splash data ready; otherwise it only
	 * sets the flag.
	 */
	private void onResumeSplash() {
		if (resumed) {
			skipView.setVisibility(View.GONE);
			if (splashView != null) {
				splashView.markDataReady();
			}
		} else {
			resumed = true;
		}
	}

	// 以下是闪屏实现的各个回调函数
	@Override
	public void onAdLoaded() {
		// INVISIBLE rather than GONE keeps the views' layout space while the ad container covers
		// them.
		if (guildView != null) {
			guildView.setVisibility(View.INVISIBLE);
		}
		if (splashView != null) {
			splashView.setVisibility(View.INVISIBLE);
		}
		splashContainer.setVisibility(View.VISIBLE);

		lineSplashContainer.setVisibility(View.VISIBLE);

		// The countdown label starts at 5 seconds, and onAdTick then replaces it as time runs
		// down.
		skipView.setText(String.format(
				getResources().getString(R.string.splash_click_to_skip_format),
				5));
		skipView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAdFailed(int code) {
		// With no ad, the regular splash view is marked ready right away; the guide view gets no
		// such call.
		if (splashView != null) {
			splashView.markDataReady();
		}
	}

	@Override
	public void onAdDismissed() {
		// If the activity is paused when the ad ends, only the flag is set, and onResume finishes
		// this work on return.
		if (resumed) {
			skipView.setVisibility(View.GONE);
			lineSplashContainer.setVisibility(View.GONE);

			if (splashView != null) {
				splashView.markDataReady();
			}
		} else {
			resumed = true;
		}
	}

	@Override
	public void onAdPresent() {
	}

	@Override
	public void onAdTick(long millisUntilFinished) {
		// Remaining time is rounded to the nearest second, for example 3400 ms → 3.4 → 3 and 3500
		// ms → 3.5 → 4.
		skipView.setText(String.format(
				getResources().getString(R.string.splash_click_to_skip_format),
				Math.round(millisUntilFinished / 1000f)));
	}

	@Override
	public void onDownload(String fullScreenUrl) {
		GlobalUtils.downloadFile(this, fullScreenUrl);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes every key press, including back, so default key handling never
		// runs on this screen.
		org.guard.entry.ExitHandler.handle(getApplicationContext(), this, 6);

		return true;
	}

	/**
	 * Created in onCreate on the main thread, so messages posted by the worker thread are handled
	 * there. Each case updates the guide view if present, otherwise the splash view.
	 */
	private class SplashHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SDCARD_NOT_FOUND:
				hasError = true;
				if (guildView != null) {
					guildView.setFailedPrompt(R.string.splash_open_failed);
					guildView.setFailedReason(R.string.splash_sdcard_notfound);
				} else if (splashView != null) {
					splashView.setFailedPrompt(R.string.splash_open_failed);
					splashView.setFailedReason(R.string.splash_sdcard_notfound);
				}
				break;

			case MSG_SDCARD_FULL:
				hasError = true;
				if (guildView != null) {
					guildView.setFailedPrompt(R.string.splash_update_failed);
					guildView.setFailedReason(R.string.splash_sdcard_full);
				} else if (splashView != null) {
					splashView.setFailedPrompt(R.string.splash_update_failed);
					splashView.setFailedReason(R.string.splash_sdcard_full);
				}
				break;

			case MSG_SDCARD_REBOOT:
				hasError = true;
				if (guildView != null) {
					guildView.setFailedPrompt(R.string.splash_update_failed);
					guildView.setFailedReason(R.string.splash_sdcard_reboot);
				} else if (splashView != null) {
					splashView.setFailedPrompt(R.string.splash_update_failed);
					splashView.setFailedReason(R.string.splash_sdcard_reboot);
				}
				break;

			case MSG_UPDATE_START:
				if (guildView != null) {
					guildView.startUpdate();
				} else if (splashView != null) {
					splashView.setIsUpdating(true);
				}
				break;

			case MSG_UPDATE_DONE:
				if (guildView != null) {
					// The splash view has its updating flag cleared before completion is set; the
					// guide view only receives completion.
					guildView.setUpdateComplete(hasError);
				} else if (splashView != null) {
					splashView.setIsUpdating(false);
					splashView.setUpdateComplete(hasError);
				}
				break;

			case MSG_START_SPLASH:
				initSplash();
				break;

			default:
				// Unknown codes are only logged.
				LogUtils.logUnhandled(msg.what);
				break;
			}
		}
	}

	private class DatabaseUpdateThread extends Thread {
		@Override
		public void run() {
			super.run();

			// Waits 500 ms before checking the database files.
			GlobalUtils.sleep(500);

			// Maps an asset name to its destination path for each database that is missing or
			// whose checksum differs from its info asset; an empty map means nothing needs
			// copying.
			Map<String, String> dbMap = new HashMap<String, String>();
			{
				// zidian
				DictDatabase dd = DictDatabase.getInstance();
				if (!dd.exists()) {
					dbMap.put(
							ZIDIAN_DB_FILE, dd.getDirectory() + dd.getFileName());
				} else if (dd.getChecksum() != readExpectedCrc(ZIDIAN_INFO_FILE)) {
					// The open database is closed before its file is replaced.
					dd.close();
					dbMap.put(
							ZIDIAN_DB_FILE, dd.getDirectory() + dd.getFileName());
				}
			}

			{
				MaterialDatabase md = MaterialDatabase.getInstance();
				if (!md.exists()) {
					dbMap.put(MATERIAL_DB_FILE, md.getDirectory()
							+ md.getFileName());
				} else if (md.getChecksum() != readExpectedCrc(MATERIAL_INFO_FILE)) {
					md.close();
					dbMap.put(MATERIAL_DB_FILE, md.getDirectory()
							+ md.getFileName());
				}
			}

			// MSG_UPDATE_START is sent only when something will be copied. MSG_UPDATE_DONE follows
			// in every case, after copying has finished or failed.
			if (dbMap.size() > 0) {
				splashHandler.sendEmptyMessage(MSG_UPDATE_START);

				copyDatabases(dbMap);
			}

			splashHandler.sendEmptyMessage(MSG_UPDATE_DONE);
		}

		private void deleteDatabaseFiles() {
			// Only debug builds remove the two database files; otherwise nothing happens.
			if (LogUtils.isDebug()) {
				DictDatabase dd = DictDatabase.getInstance();
				String dbpath = dd.getDirectory() + dd.getFileName();
				File db = new File(dbpath);
				if (db.exists()) {
					db.delete();
				}

				MaterialDatabase md = MaterialDatabase.getInstance();
				String materialPath = md.getDirectory() + md.getFileName();
				File materialDb = new File(materialPath);
				if (materialDb.exists()) {
					materialDb.delete();
				}
			}
		}

		/**
		 * Reads the whole info asset, sized by available(), and parses it as a long. On
		 * IOException it reports the error and returns 0.
		 */
		private long readExpectedCrc(String crcPath) {
			long crc = 0;
			byte[] buffer;
			try {
				InputStream in = getAssets().open(crcPath);
				buffer = new byte[in.available()];
				in.read(buffer);
				in.close();

				crc = Long.parseLong(new String(buffer));
			} catch (IOException e) {

				// Frame 0 of a fresh Throwable is the current method, so the report names this
				// file and line.
				StackTraceElement rootCause = new Throwable().getStackTrace()[0];

				Analytics.reportError(
						rootCause.getFileName() + ":"
								+ rootCause.getLineNumber(), e.toString(),
						"error_report_activity",
						"error_report_activity_key");
			}
			return crc;
		}

		private boolean copyDatabases(Map<String, String> dbPathsMap) {
			// Needs at least 64 × 1,048,576 = 67,108,864 bytes of cache space; otherwise it posts
			// the storage-full prompt and copies nothing.
			if (GlobalUtils.getCacheAvailableSpace(SplashActivity.this) < 64 * 1048576) {
				splashHandler.sendEmptyMessage(MSG_SDCARD_FULL);
				Analytics.onEventWithParam(SplashActivity.this,
						"splash_update_database2", "splash_key_result",
						"splash_value_sdcard_full");
				return false;
			}

			// HashMap iteration order is not fixed, so either database may be copied first.
			for (String assetPath : dbPathsMap.keySet()) {
				String dstPath = dbPathsMap.get(assetPath);

				// Each copy gets one retry. After a second failure, the reboot prompt is posted
				// and any remaining entries are skipped.
				if (!copyDatabase(assetPath, dstPath)) {
					// retry for one time
					if (copyDatabase(assetPath, dstPath)) {
						continue;
					}

					splashHandler.sendEmptyMessage(MSG_SDCARD_REBOOT);
					return false;
				}
			}

			Analytics.onEventWithParam(SplashActivity.this,
					"splash_update_database2", "splash_key_result",
					"splash_value_succ");
			return true;
		}

		private boolean copyDatabase(String assetPath, String dstPath) {
			File dstFile = new File(dstPath);
			// The existing file is removed first. If a plain delete fails, the rename-then-delete
			// fallback is tried, and if both fail the copy is abandoned.
			if (dstFile.exists()) {
				if (!dstFile.delete() && !deleteFile(dstFile)) {
					Analytics.onEventWithParam(SplashActivity.this,
							"splash_update_database2", "splash_key_result",
							"splash_value_update_delete_error");
					return false;
				}
			}

			try {
				BufferedInputStream buffin = new BufferedInputStream(
						getAssets().open(assetPath), 1024 * 256);
				BufferedOutputStream buffout = new BufferedOutputStream(
						new FileOutputStream(dstFile), 1024 * 64);
				int len;
				byte[] buffer = new byte[1024 * 64];
				// read returns -1 at end of stream, which ends the loop.
				while ((len = buffin.read(buffer)) > 0) {
					buffout.write(buffer, 0, len);
				}
				buffin.close();
				buffout.close();
			} catch (IOException e) {
				Analytics.onEventWithParam(SplashActivity.this,
						"splash_update_database2", "splash_key_result",
						"splash_value_update_exception");

				StackTraceElement rootCause = new Throwable().getStackTrace()[0];

				Analytics.reportError(
						rootCause.getFileName() + ":"
								+ rootCause.getLineNumber(), e.toString(),
						"error_report_activity",
						"error_report_activity_key");

				// The partial file is removed, so a truncated database is not left in place.
				dstFile.delete();
				return false;
			}

			// The copied file's checksum must equal the value in the matching info asset; on
			// mismatch the copy is deleted and reported as a failure, which lets the caller retry.
			long crc = FileChecksum.computeFileCrc(dstPath);
			String crcPath = "";
			if (assetPath.equals(ZIDIAN_DB_FILE)) {
				crcPath = ZIDIAN_INFO_FILE;
			} else if (assetPath.equals(MATERIAL_DB_FILE)) {
				crcPath = MATERIAL_INFO_FILE;
			}
			if (crc != readExpectedCrc(crcPath)) {
				Analytics.onEventWithParam(SplashActivity.this,
						"splash_update_database2", "splash_key_result",
						"splash_value_update_crc_error");
				dstFile.delete();
				return false;
			}

			return true;
		}

		// deletes by first renaming the file to a unique name, then deleting it
		public boolean deleteFile(File file) {
			// The new name is the parent directory plus the current time in milliseconds. The
			// method returns false if the rename fails, and otherwise the result of the delete.
			String parentPath = file.getParent();
			String newPath = parentPath + File.separator
					+ System.currentTimeMillis();
			File newFile = new File(newPath);
			if (!file.renameTo(newFile)) {
				return false;
			}

			return newFile.delete();
		}
	}
}
