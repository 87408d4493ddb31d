package com.kk.dict.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.kk.dict.provider.SettingsStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Resolves the storage card and the app's data folder on it.
 */
public class StorageUtils {

    /**
     * Appended to the card path, which has no trailing slash; /storage/emulated/0 gives
     * /storage/emulated/0/kkdict/.
     */
    private static final String ROOT_FOLDER = "/kkdict/";

    /**
     * 应用 Context（Application）。类加载时取当前进程的 Application。
     */
    public static Context appContext = currentApplication();

    /* 用户选择的存储卡路径（不带 kkdict/），null 表示尚未读取 */
    private static String sdcardPath;

    public static class StorageVolume {
        public String path;        // 卷的根路径，如 /storage/emulated/0
        public boolean removable;  // 是否为可移除的（外置）存储卡
        public boolean primary;    // 是否为主存储

        public StorageVolume(String path, boolean removable, boolean primary) {
            this.path = path;
            this.removable = removable;
            this.primary = primary;
        }
    }

    /**
     * 应用数据根目录，以 "/" 结尾，如 /sdcard/kkdict/
     */
    public static String getRootPath() {
        return getSdcardPath() + ROOT_FOLDER;
    }

    /**
     * 同 getRootPath()
     */
    public static String getRootDir() {
        return getRootPath();
    }

    /**
     * 同 getRootPath()
     */
    public static String getBasePath() {
        return getRootPath();
    }

    /**
     * 数据包迁移到 sdcardPath 之后调用：丢弃缓存的根目录，此后使用新的存储卡路径。
     *
     * @param sdcardPath 新的存储卡路径（不带 kkdict/）
     */
    public static void clearDirectory(String sdcardPath) {
        // Only the cached path changes; the setting is not written here. Passing null makes the
        // next lookup read the setting again.
        StorageUtils.sdcardPath = sdcardPath;
    }

    /**
     * 应用的版本名，如 "1.0"
     */
    public static String getVersionName() {
        if (appContext == null) {
            return "";
        }
        try {
            return appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.logError(e.toString());
            return "";
        }
    }

    /**
     * 列出可用的存储卷（主存储在前）。
     */
    @SuppressLint("NewApi")
    public static List<StorageVolume> listVolumes(Context context) {
        List<StorageVolume> volumes = new ArrayList<StorageVolume>();
        String primaryPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The primary storage is listed first, and only while it is mounted.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            volumes.add(new StorageVolume(primaryPath, Environment.isExternalStorageRemovable(), true));
        }
        // Below API 19 only the primary storage can be listed.
        if (Build.VERSION.SDK_INT >= 19) {
            File[] dirs = context.getExternalFilesDirs(null);
            if (dirs != null) {
                for (File dir : dirs) {
                    if (dir == null) {
                        continue;
                    }
                    // <卷根>/Android/data/<包名>/files
                    String path = dir.getAbsolutePath();
                    int index = path.indexOf("/Android/data/");
                    // Skips paths without that segment, or starting with it, since they give no
                    // volume root.
                    if (index <= 0) {
                        continue;
                    }
                    String volumePath = path.substring(0, index);
                    // Skips the primary volume, already listed, and unmounted volumes;
                    // getExternalStorageState(File) needs API 21. Other volumes are always marked
                    // removable.
                    if (volumePath.equals(primaryPath)
                            || !Environment.MEDIA_MOUNTED.equals(Build.VERSION.SDK_INT >= 21
                                    ? Environment.getExternalStorageState(dir) : Environment.getStorageState(dir))) {
                        continue;
                    }
                    volumes.add(new StorageVolume(volumePath, true, false));
                }
            }
        }
        return volumes;
    }

    private static String getSdcardPath() {
        // Read from the settings once, and only when appContext is set; it is then cached until
        // clearDirectory.
        if (sdcardPath == null && appContext != null) {
            sdcardPath = SettingsStore.getSdcardPath(appContext);
        }
        // Checked on every call, so a removed card falls back to primary storage while its path
        // stays cached.
        if (TextUtils.isEmpty(sdcardPath) || !new File(sdcardPath).isDirectory()) {
            // 没有选择或所选的卡已不在：使用主存储
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return sdcardPath;
    }

    /* 当前进程的 Application（没有 Application 子类时由此取得） */
    private static Context currentApplication() {
        // Reflective lookup; any failure gives null, and then the settings are never read and
        // getVersionName returns "".
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            return (Context) activityThread.getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
