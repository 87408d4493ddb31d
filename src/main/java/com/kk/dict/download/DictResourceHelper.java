/*
 * Static entry point for dictionary resources: it maps each resource name to its database
 * singleton, its file under the base dict/ folder and its server category, then starts, stops or
 * deletes work through ResourceDownloader and ResourceDeleter. A download reads the installed
 * version, the category and the DownloadTable row, whose localDownloadedSize is passed on as the
 * resume point. It makes sure the target folder exists and hands a DownloadOptions tag and a fresh
 * DownloadEventBroadcaster to the downloader. hasUpdate compares the installed version with the
 * serviceVersion that DownloadInfoStore saved.
 */
package com.kk.dict.download;

import android.content.Context;
import android.text.TextUtils;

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
import com.kk.resource.ResourceDeleter;
import com.kk.resource.ResourceDownloader;

import java.io.File;
import java.util.List;

/**
 * <p>辅助下载词典资源</p>
 */
public class DictResourceHelper {

	/**
	 * Tag attached to a download task. DownloadEventBroadcaster casts task.tag back to this type
	 * to fill the upgrade and background extras of every broadcast, and clearAutoDownload rewrites
	 * it while the task runs.
	 */
	public static class DownloadOptions {
		public boolean upgrade;
		public boolean background;
	}

	public static boolean isDownloading(String resourceName) {
		return ResourceDownloader.isDownloading(resourceName);
	}

	/**
	 * Returns 0 both for names not listed here and for listed resources whose file is missing, so
	 * callers such as hasUpdate treat 0 as not installed. The matching database is asked for its
	 * version only when the file exists.
	 */
	public static int getResourceVersion(String resourceName) {
		int version = 0;

		if (resourceName.equals("xiangjie")) {
			if (isDownloaded("xiangjie")) {
				version = XiangjieDatabase.getInstance().getVersion();
			}
		} else if (resourceName.equals("voice")) {
			if (isDownloaded("voice")) {
				version = VoiceDatabase.getInstance().getVersion();
			}
		} else if (resourceName.equals("datum")) {
			if (isDownloaded("datum")) {
				version = AccountManager2.getInstance().getVersion();
			}
		} else if (resourceName.equals("ciku")) {
			if (isDownloaded("ciku")) {
				version = CikuPackageState.getInstance().getVersion();
			}
		} else if (resourceName.equals("guhanyu")) {
			if (isDownloaded("guhanyu")) {
				version = AncientDatabase.getInstance().getVersion();
			}
		} else if (resourceName.equals("movie")) {
			if (isDownloaded("movie")) {
				version = MovieDatabase.getInstance().getVersion();
			}
		} else if (resourceName.equals("ciku_full")) {
			if (isDownloaded("ciku_full")) {
				version = CizuLocalManager.getInstance().getVersion();
			}
		} else if (resourceName.equals("kangxi")) {
			if (isDownloaded("kangxi")) {
				version = KangxiDatabase.getInstance().getVersion();
			}
		} else if (resourceName.equals("shuowen")) {
			if (isDownloaded("shuowen")) {
				version = ShuowenDatabase.getInstance().getVersion();
			}
		} else if (resourceName.equals("songben")) {
			if (isDownloaded("songben")) {
				version = SongbenDatabase.getInstance().getVersion();
			}
		} else if (resourceName.equals("fangyan")) {
			if (isDownloaded("fangyan")) {
				version = DialectDatabase.getInstance().getVersion();
			}
		} else if (resourceName.equals("zyzx")) {
			if (isDownloaded("zyzx")) {
				version = ZyzxDatabase.getInstance().getVersion();
			}
		} else {
			LogUtils.logUnknown(resourceName);
		}

		return version;
	}

	/**
	 * Server category sent with the download request. Unknown names are logged and fall back to 1,
	 * the same value datum, songben and fangyan use. ResourceInitializer passes the same numbers
	 * when it queries the service.
	 */
	private static int getDownloadCategory(String resourceName) {
		int category = 1;

		if (resourceName.equals("xiangjie")) {
			category = 2;
		} else if (resourceName.equals("voice")) {
			category = 2;
		} else if (resourceName.equals("datum")) {
			category = 1;
		} else if (resourceName.equals("ciku")) {
			category = 3;
		} else if (resourceName.equals("guhanyu")) {
			category = 2;
		} else if (resourceName.equals("movie")) {
			category = 2;
		} else if (resourceName.equals("ciku_full")) {
			category = 2;
		} else if (resourceName.equals("kangxi")) {
			category = 2;
		} else if (resourceName.equals("shuowen")) {
			category = 2;
		} else if (resourceName.equals("songben")) {
			category = 1;
		} else if (resourceName.equals("fangyan")) {
			category = 1;
		} else if (resourceName.equals("zyzx")) {
			category = 2;
		} else {
			LogUtils.logUnknown(resourceName);
		}

		return category;
	}

	public static void download(final Context context, String resourceName, boolean background) {
		if (isDownloading(resourceName)) {
			return;
		}

		int currentVersion = getResourceVersion(resourceName);
		int category = getDownloadCategory(resourceName);
		// The stored row's localDownloadedSize is handed to the downloader as the size already
		// fetched. DownloadEventBroadcaster keeps this value current during a download and sets it
		// to 0 after a failure.
		DownloadTable.DownloadInfo info = DownloadTable.getByResourceName(context, resourceName);

		String remotePath = StorageUtils.getBasePath() + "download/";
		String localPath = getDictPath(resourceName);
		ensureParentDir(localPath);

		DownloadOptions downloadParam = new DownloadOptions();
		downloadParam.background = background;
		// upgrade is true only when an installed copy is older than the server's version, so
		// receivers can tell a first install from an update.
		downloadParam.upgrade = hasUpdate(context, resourceName);

		new ResourceDownloader().download(context, ResourceInitializer.ownerName,
			ResourceInitializer.secretKey, resourceName, currentVersion,
			category, info.localDownloadedSize, remotePath, localPath,
			downloadParam, new DownloadEventBroadcaster());
	}

	public static void cancelDownload(String resourceName) {
		new ResourceDownloader().stop(resourceName, new DownloadEventBroadcaster());
	}

	/**
	 * Returns the matching database's own needs-update, needs-upgrade or needs-rebuild answer, and
	 * false for unknown names; the file on disk is not checked here.
	 */
	public static boolean isInstalled(String resourceName) {
		boolean needsUpdate = false;

		if (resourceName.equals("xiangjie")) {
			needsUpdate = XiangjieDatabase.getInstance().needsUpgrade();
		} else if (resourceName.equals("voice")) {
			needsUpdate = VoiceDatabase.getInstance().needsUpdate();
		} else if (resourceName.equals("datum")) {
			needsUpdate = AccountManager2.getInstance().needsUpdate();
		} else if (resourceName.equals("ciku")) {
			needsUpdate = CikuPackageState.getInstance().needsUpdate();
		} else if (resourceName.equals("guhanyu")) {
			needsUpdate = AncientDatabase.getInstance().needsRebuild();
		} else if (resourceName.equals("movie")) {
			needsUpdate = MovieDatabase.getInstance().needsUpgrade();
		} else if (resourceName.equals("ciku_full")) {
			needsUpdate = CizuLocalManager.getInstance().needsUpdate();
		} else if (resourceName.equals("kangxi")) {
			needsUpdate = KangxiDatabase.getInstance().needsUpdate();
		} else if (resourceName.equals("shuowen")) {
			needsUpdate = ShuowenDatabase.getInstance().needsUpgrade();
		} else if (resourceName.equals("songben")) {
			needsUpdate = SongbenDatabase.getInstance().needsUpdate();
		} else if (resourceName.equals("fangyan")) {
			needsUpdate = DialectDatabase.getInstance().needsRebuild();
		} else if (resourceName.equals("zyzx")) {
			needsUpdate = ZyzxDatabase.getInstance().needsUpgrade();
		} else {
			LogUtils.logUnknown(resourceName);
		}

		return needsUpdate;
	}

	/**
	 * Starts deleting the resource file at getDictPath through ResourceDeleter, which reports
	 * progress via DeleteEventBroadcaster. Returns at once if a deletion for the same name is
	 * already running.
	 */
	public static void downloadFile(Context context, String resourceName) {
		if (ResourceDeleter.isDeleting(resourceName)) {
			return;
		}

		String localPath = getDictPath(resourceName);

		new ResourceDeleter().delete(context, resourceName, localPath, new DeleteEventBroadcaster());
	}

	public static boolean isQueued(String resourceName) {
		return ResourceDeleter.isDeleting(resourceName);
	}

	/**
	 * Checks whether the downloaded file already holds at least the recorded size. If there is no
	 * DownloadTable row (empty resourceName) the result is false; otherwise the file name is the
	 * last segment of downloadUrl, looked up inside base plus download/.
	 */
	public static boolean isFileComplete(Context context, String resourceName) {
		boolean fileComplete = false;
		DownloadTable.DownloadInfo info = DownloadTable.getByResourceName(context, resourceName);
		if (!TextUtils.isEmpty(info.resourceName)) {
			String apkUrl = info.downloadUrl;
			String tempDir = StorageUtils.getBasePath() + "download/";
			// For a url ending in a/b/c.dat, lastIndex points at the last slash and fileName
			// becomes c.dat. A url with no slash gives -1, so the whole url is used as the name.
			int lastIndex = apkUrl.lastIndexOf("/");
			String fileName = apkUrl.substring(lastIndex + 1, apkUrl.length());
			String filePath = tempDir + fileName;
			File file = new File(filePath);
			// Equal sizes count as complete, so a row with localDownloadedSize 0 is satisfied by
			// any existing file, even an empty one.
			if (file.exists() && (file.length() >= info.localDownloadedSize)) {
				fileComplete = true;
			}
		}

		return fileComplete;
	}

	public static boolean isTaskRunning(String resourceName) {
		return ResourceDownloader.isDownloading(resourceName);
	}

	/**
	 * Marks a running task as foreground by clearing background on its tag and storing the tag
	 * again, so later broadcasts for that task carry background false. The cast expects the tag
	 * that download set.
	 */
	public static void clearAutoDownload(String resourceName) {
		DownloadOptions downloadParam = (DownloadOptions) ResourceDownloader.getTag(resourceName);
		downloadParam.background = false;
		ResourceDownloader.setTag(resourceName, downloadParam);
	}

	public static List<String> getTaskNames() {
		return ResourceDownloader.getDownloadingNames();
	}

	/**
	 * The names come from ResourceDeleter's shared list, so font deletions appear here as well.
	 */
	public static List<String> getPendingNames() {
		return ResourceDeleter.getDeletingNames();
	}

	// 辅助函数

	// 检查是否有升级
	public static boolean hasUpdate(Context context, String resourceName) {
		// A resource that is not installed reports version 0 and so never counts as having an
		// update. With version 3 installed and a saved serviceVersion of 5 this returns true; with
		// 5 and 5 it returns false.
		int currentVersion = getResourceVersion(resourceName);
		if (currentVersion == 0) {
			return false;
		}

		DownloadTable.DownloadInfo info = DownloadTable.getByResourceName(context, resourceName);
		if (info.serviceVersion > currentVersion) {
			return true;
		}

		return false;
	}

	public static boolean isDownloaded(String resourceName) {
		String dictPath = getDictPath(resourceName);
		File dictFile = new File(dictPath);
		return dictFile.exists();
	}

	// 返回资源文件路径
	private static String getDictPath(String resourceName) {
		// Each path is the base path plus dict/ plus the file name reported by the resource's own
		// class. Unknown names are logged and get an empty string.
		String dictDatPath = "";

		if (resourceName.equals("xiangjie")) {
			dictDatPath = StorageUtils.getBasePath() + "dict/"
				+ XiangjieDatabase.getInstance().getDbFileName();
		} else if (resourceName.equals("voice")) {
			dictDatPath = StorageUtils.getBasePath() + "dict/"
				+ VoiceDatabase.getInstance().getFileName();
		} else if (resourceName.equals("datum")) {
			dictDatPath = StorageUtils.getBasePath() + "dict/"
				+ AccountManager2.getInstance().getFileName();
		} else if (resourceName.equals("ciku")) {
			dictDatPath = StorageUtils.getBasePath() + "dict/"
				+ CikuPackageState.getInstance().getFileName();
		} else if (resourceName.equals("guhanyu")) {
			dictDatPath = StorageUtils.getBasePath() + "dict/"
				+ AncientDatabase.getInstance().getFileName();
		} else if (resourceName.equals("movie")) {
			dictDatPath = StorageUtils.getBasePath() + "dict/"
				+ MovieDatabase.getInstance().getFileName();
		} else if (resourceName.equals("ciku_full")) {
			dictDatPath = StorageUtils.getBasePath() + "dict/"
				+ CizuLocalManager.getInstance().getFileName();
		} else if (resourceName.equals("kangxi")) {
			dictDatPath = StorageUtils.getBasePath() + "dict/"
				+ KangxiDatabase.getInstance().getFileName();
		} else if (resourceName.equals("shuowen")) {
			dictDatPath = StorageUtils.getBasePath() + "dict/"
				+ ShuowenDatabase.getInstance().getFileName();
		} else if (resourceName.equals("songben")) {
			dictDatPath = StorageUtils.getBasePath() + "dict/"
				+ SongbenDatabase.getInstance().getFileName();
		} else if (resourceName.equals("fangyan")) {
			dictDatPath = StorageUtils.getBasePath() + "dict/"
				+ DialectDatabase.getInstance().getFileName();
		} else if (resourceName.equals("zyzx")) {
			dictDatPath = StorageUtils.getBasePath() + "dict/"
				+ ZyzxDatabase.getInstance().getDbFileName();
		} else {
			LogUtils.logUnknown(resourceName);
		}

		return dictDatPath;
	}

	/**
	 * Cuts the path at its last slash and creates every missing folder above the file, for example
	 * base/dict/ for a dictionary file. An existing folder or a failed create is left as is.
	 */
	private static void ensureParentDir(String localPath) {
		int lastIndex = localPath.lastIndexOf("/");
		String parentPath = localPath.substring(0, lastIndex);
		File parentDir = new File(parentPath);
		parentDir.mkdirs(); // 不关注是否创建成功
	}

}
