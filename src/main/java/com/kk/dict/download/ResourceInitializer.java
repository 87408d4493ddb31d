/*
 * Refreshes the server info for every locally present resource on a background thread, then starts
 * the sequential auto-download. start runs the task, and doInBackground waits a random delay,
 * queries ResourceService for each resource whose local data exists, saves each answer through
 * DownloadInfoStore, and then pauses. onPostExecute calls DownloadSequencer.init on the main
 * thread, so the sequencer sees the fresh serviceVersion values.
 */
package com.kk.dict.download;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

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
import com.kk.dict.font.FontPathManager;
import com.kk.dict.utils.GlobalUtils;
import com.kk.resource.ResourceService;

import java.util.Random;

/**
 * <p>词典资源服务初始化（后台线程）</p>
 */
public class ResourceInitializer {

	/**
	 * The owner name and secret key are sent with every service query and with each dictionary and
	 * font download.
	 */
	public static final String ownerName = "YOUR_APP_ID";
	public static final String secretKey = "YOUR_APP_SECRET";

	public static void start(Context context) {
		ResourceInitTask task = new ResourceInitTask(context);
		// Above API 10 the task runs on the shared thread pool so it can run alongside other
		// AsyncTasks; older releases use plain execute.
		if (Build.VERSION.SDK_INT > 10) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}

	private static class ResourceInitTask extends AsyncTask<Object, Void, Object> {

		private Context context;

		public ResourceInitTask(Context context) {
			this.context = context;
		}

		@Override
		protected Object doInBackground(Object... params) {
			// 随机延时
			randomDelay();

			// Only resources present locally are queried, and the category numbers match those the
			// helpers send when downloading.
			if (XiangjieDatabase.getInstance().isDatabaseExists()) {
				queueDownload(context, "xiangjie", 2);
			}
			if (VoiceDatabase.getInstance().exists()) {
				queueDownload(context, "voice", 2);
			}
			if (AccountManager2.getInstance().databaseExists()) {
				queueDownload(context, "datum", 1);
			}
			if (CikuPackageState.getInstance().databaseExists()) {
				queueDownload(context, "ciku", 3);
			}
			if (AncientDatabase.getInstance().databaseExists()) {
				queueDownload(context, "guhanyu", 2);
			}
			if (MovieDatabase.getInstance().exists()) {
				queueDownload(context, "movie", 2);
			}
			if (CizuLocalManager.getInstance().databaseExists()) {
				queueDownload(context, "ciku_full", 2);
			}
			if (FontPathManager.getInstance().isAvailable()) {
				queueDownload(context, "typeface_kkdict", 13);
			}
			if (KangxiDatabase.getInstance().databaseExists()) {
				queueDownload(context, "kangxi", 2);
			}
			if (ShuowenDatabase.getInstance().exists()) {
				queueDownload(context, "shuowen", 2);
			}
			if (SongbenDatabase.getInstance().exists()) {
				queueDownload(context, "songben", 1);
			}
			if (DialectDatabase.getInstance().databaseExists()) {
				queueDownload(context, "fangyan", 1);
			}
			if (ZyzxDatabase.getInstance().isDatabaseExists()) {
				queueDownload(context, "zyzx", 2);
			}
			// The 1000 * 30 passed to GlobalUtils.sleep delays the start of the sequencer after
			// the queries.
			GlobalUtils.sleep(1000 * 30);
			return null;
		}

		@Override
		protected void onPostExecute(Object object) {
			super.onPostExecute(object);

			DownloadSequencer.init(context);
		}

		private void queueDownload(Context context, String resourceName, int category) {
			int lastVersion;
			// The font's version comes from FontResourceHelper and every other name's from
			// DictResourceHelper; both give 0 when nothing is installed.
			if (resourceName.equals("typeface_kkdict")) {
				lastVersion = FontResourceHelper.getFontVersion(resourceName);
			} else {
				lastVersion = DictResourceHelper.getResourceVersion(resourceName);
			}

			ResourceService.ResourceInfo libInfo = ResourceService.queryResourceInfo(context, ownerName, secretKey, resourceName, lastVersion, category);
			DownloadInfoStore.saveDownloadInfo(resourceName, libInfo);
		}

		private void randomDelay() {
			// nextInt(12) yields 0 to 11, so the value passed to sleep ranges from 0 to 11000.
			int random = new Random().nextInt(12);
			GlobalUtils.sleep(random * 1000);
		}
	}

}
