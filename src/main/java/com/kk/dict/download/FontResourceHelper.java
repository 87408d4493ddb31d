/*
 * Static helper for the downloadable font typeface_kkdict, the only name it knows; other names are
 * logged and get version 0, category 1 and an empty path. It follows the same flow as
 * DictResourceHelper, but downloads through FontDownloader with a FontDownloadOptions tag and a
 * FontDownloadListener, and targets the font/ folder rather than a single file. The installed
 * version is read only when FontPathManager reports the font as available. Deletions share
 * ResourceDeleter and DeleteEventBroadcaster with dictionary resources.
 */
package com.kk.dict.download;

import android.content.Context;
import android.text.TextUtils;

import com.kk.dict.font.FontPathManager;
import com.kk.dict.provider.DownloadTable;
import com.kk.dict.utils.LogUtils;
import com.kk.dict.utils.StorageUtils;
import com.kk.resource.FontDownloader;
import com.kk.resource.ResourceDeleter;

import java.io.File;
import java.util.List;

/**
 * <p>辅助下载字体资源</p>
 */
public class FontResourceHelper {

	public static class FontDownloadOptions {
		public boolean upgrade;
		public boolean background;
	}

	public static boolean isDownloading(String resourceName) {
		return FontDownloader.isDownloading(resourceName);
	}

	/**
	 * Returns 0 when the font is not available, which makes hasFontUpdate report no update.
	 */
	public static int getFontVersion(String resourceName) {
		int version = 0;

		if (resourceName.equals("typeface_kkdict")) {
			if (isFontAvailable("typeface_kkdict")) {
				version = FontPathManager.getInstance().getVersion();
			}
		} else {
			LogUtils.logUnknown(resourceName);
		}

		return version;
	}

	private static int getFontDownloadCategory(String resourceName) {
		int category = 1;

		if (resourceName.equals("typeface_kkdict")) {
			// 13 matches the category ResourceInitializer uses when it queries the service for
			// this font.
			category = 13;
		} else {
			LogUtils.logUnknown(resourceName);
		}

		return category;
	}

	public static void downloadFont(final Context context, String resourceName, boolean background) {
		if (isDownloading(resourceName)) {
			return;
		}

		int currentVersion = getFontVersion(resourceName);
		int category = getFontDownloadCategory(resourceName);
		// The stored row's localDownloadedSize is passed to FontDownloader as the size already
		// fetched.
		DownloadTable.DownloadInfo info = DownloadTable.getByResourceName(context, resourceName);

		String remotePath = StorageUtils.getBasePath() + "download/";
		String localPath = getFontPath(resourceName);
		ensureFontDir(localPath);

		FontDownloadOptions downloadParam = new FontDownloadOptions();
		downloadParam.background = background;
		// upgrade is true only when an available font is older than the saved serviceVersion.
		downloadParam.upgrade = hasFontUpdate(context, resourceName);

		new FontDownloader().download(context, ResourceInitializer.ownerName,
			ResourceInitializer.secretKey, resourceName, currentVersion,
			category, info.localDownloadedSize, remotePath, localPath,
			downloadParam, new FontDownloadListener());
	}

	public static void cancelFontDownload(String resourceName) {
		new FontDownloader().stop(resourceName, new FontDownloadListener());
	}

	public static boolean isFontInstalled(String resourceName) {
		boolean needsUpdate = false;

		if (resourceName.equals("typeface_kkdict")) {
			needsUpdate = FontPathManager.getInstance().needsUpdate();
		} else {
			LogUtils.logUnknown(resourceName);
		}

		return needsUpdate;
	}

	/**
	 * Starts deleting the font folder returned by getFontPath rather than a single file, and
	 * returns at once while a deletion for this name is running.
	 */
	public static void downloadFontFile(Context context, String resourceName) {
		if (ResourceDeleter.isDeleting(resourceName)) {
			return;
		}

		String localPath = getFontPath(resourceName);

		new ResourceDeleter().delete(context, resourceName, localPath, new DeleteEventBroadcaster());
	}

	public static boolean isFontQueued(String resourceName) {
		return ResourceDeleter.isDeleting(resourceName);
	}

	public static boolean isFontComplete(Context context, String resourceName) {
		boolean fileComplete = false;
		DownloadTable.DownloadInfo info = DownloadTable.getByResourceName(context, resourceName);
		// Same check as DictResourceHelper.isFileComplete: the name after the last slash of
		// downloadUrl is looked up in base plus download/, and the file must be at least
		// localDownloadedSize long.
		if (!TextUtils.isEmpty(info.resourceName)) {
			String apkUrl = info.downloadUrl;
			String tempDir = StorageUtils.getBasePath() + "download/";
			int lastIndex = apkUrl.lastIndexOf("/");
			String fileName = apkUrl.substring(lastIndex + 1, apkUrl.length());
			String filePath = tempDir + fileName;
			File file = new File(filePath);
			if (file.exists() && (file.length() >= info.localDownloadedSize)) {
				fileComplete = true;
			}
		}

		return fileComplete;
	}

	public static boolean isFontTaskRunning(String resourceName) {
		return FontDownloader.isDownloading(resourceName);
	}

	/**
	 * Clears background on the running task's tag; the cast expects the FontDownloadOptions that
	 * downloadFont set.
	 */
	public static void clearFontAutoDownload(String resourceName) {
		FontDownloadOptions downloadParam = (FontDownloadOptions) FontDownloader.getTag(resourceName);
		downloadParam.background = false;
		FontDownloader.setTag(resourceName, downloadParam);
	}

	public static List<String> getFontTaskNames() {
		return FontDownloader.getDownloadingNames();
	}

	/**
	 * ResourceDeleter's list is shared, so dictionary resources being deleted appear here too.
	 */
	public static List<String> getPendingFontNames() {
		return ResourceDeleter.getDeletingNames();
	}

	// 辅助函数

	// 检查是否有升级
	public static boolean hasFontUpdate(Context context, String resourceName) {
		// With version 2 available and a saved serviceVersion of 3 this returns true; an
		// unavailable font gives 0 and therefore false.
		int currentVersion = getFontVersion(resourceName);
		if (currentVersion == 0) {
			return false;
		}

		DownloadTable.DownloadInfo info = DownloadTable.getByResourceName(context, resourceName);
		if (info.serviceVersion > currentVersion) {
			return true;
		}

		return false;
	}

	public static boolean isFontAvailable(String resourceName) {
		boolean fontAvailable = false;

		if (resourceName.equals("typeface_kkdict")) {
			fontAvailable = FontPathManager.getInstance().isAvailable();
		} else {
			LogUtils.logUnknown(resourceName);
		}

		return fontAvailable;
	}

	// 返回字体资源目录
	private static String getFontPath(String resourceName) {
		String fontDatPath = "";

		if (resourceName.equals("typeface_kkdict")) {
			fontDatPath = StorageUtils.getBasePath() + "font/";
		} else {
			LogUtils.logUnknown(resourceName);
		}

		return fontDatPath;
	}

	// 确保目标目录存在
	private static void ensureFontDir(String localPath) {
		// The path is already a folder, so the whole path is created, unlike the parent-only step
		// used for dictionary files; a failure is ignored.
		File fontDir = new File(localPath);
		fontDir.mkdirs(); // 结果忽略
	}

}
