/*
 * Static helpers shared across the app, with no mutable state of their own. Storage checks add the
 * download size from DownloadTable to a margin and compare it with the free space on the
 * partition. The install channel read from manifest meta-data decides which input features are
 * enabled. Host whitelists come from online config and fall back to built-in defaults. Every
 * activity launch goes through one private starter that adds a task flag and catches missing
 * handlers. The rest formats dates relative to today and handles characters by code point, so
 * characters outside the basic plane count once.
 */
package com.kk.dict.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.kk.dict.R;
import com.kk.dict.provider.DownloadTable;
import com.kk.dict.request.cizu.CizuLocalManager;
import com.kk.dict.stats.Analytics;
import com.kk.dict.stats.StatKeys;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class GlobalUtils {

    /* 渠道号在 manifest 中的 meta-data 名 */
    private static final String CHANNEL_META_KEY = "UMENG_CHANNEL";
    /**
     * Returned by getChannel when the meta-data entry is absent or empty, or when the package
     * lookup fails.
     */
    private static final String DEFAULT_CHANNEL = "kk";

    /* 不带手写（及拍照识字）引擎的渠道 */
    private static final Set<String> HWR_DISABLED_CHANNELS = new HashSet<String>(
            Arrays.asList("google", "amazon"));

    /* 数据包解压需要的额外空间 */
    private static final long DOWNLOAD_SPACE_MARGIN = 10 * 1024 * 1024;

    /* 网页版字典（分享链接） */
    private static final String WEB_DICT_URL = "http://webdict.example/word.do?word=";

    /* KK语文 */
    private static final String KK_YUWEN_PACKAGE = "com.kk.yuwen";
    /**
     * Opened through downloadFile when KK_YUWEN_PACKAGE has no launch intent.
     */
    private static final String KK_YUWEN_DOWNLOAD_URL = "http://dict.example/client/autodownload?app=yuwen";

    /* 网页白名单（在线参数覆盖） */
    private static final String CONFIG_BAIKE_WHITE_HOSTS = "baike_white_hosts";
    /**
     * Online config keys whose values are comma-separated host lists. Each key is paired with its
     * default array in loadHosts.
     */
    private static final String CONFIG_WEBVIEW_WHITE_HOSTS = "webview_white_hosts";
    /**
     * Used only when the online value is empty or contains nothing but blanks and commas.
     */
    private static final String[] DEFAULT_BAIKE_WHITE_HOSTS = {
            "baidu.com", "bdstatic.com", "bdimg.com", "baidustatic.com"
    };
    private static final String[] DEFAULT_WEBVIEW_WHITE_HOSTS = {
            "protocol.example", "dict.example", "webdict.example"
    };

    /**
     * Only the fully mounted state counts, so a card mounted read-only gives false.
     */
    public static boolean isSdCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * path 所在分区的可用字节数
     */
    public static long getAvailableSpace(String path) {
        File file = new File(path);
        // StatFs needs a path that exists, so the loop climbs to the nearest existing ancestor. A
        // download folder that has not been created yet is then measured on the partition that
        // will hold it.
        while (file != null && !file.exists()) {
            file = file.getParentFile();
        }
        // Only a relative path with no existing ancestor ends up here, and it reports 0 bytes,
        // which callers treat as no space.
        if (file == null) {
            return 0;
        }
        return new StatFs(file.getAbsolutePath()).getAvailableBytes();
    }

    /**
     * 存放词典数据库的位置的可用字节数
     */
    public static long getCacheAvailableSpace(Context context) {
        // Matches where the databases live: the storage root when a card is mounted, otherwise
        // internal app storage.
        if (isSdCardMounted()) {
            return getAvailableSpace(StorageUtils.getRootPath());
        }
        return getAvailableSpace(context.getFilesDir().getAbsolutePath());
    }

    /**
     * 有存储卡且空间够下载、解压 resourceName 数据包。不提示。
     */
    public static boolean hasEnoughSpaceFor(String resourceName, Context context) {
        if (!isSdCardMounted()) {
            return false;
        }
        // Same test as checkDownloadSpace but shows no toast, so it suits background decisions.
        return getAvailableSpace(StorageUtils.getRootPath()) >= getRequiredSpace(context, resourceName);
    }

    /**
     * 检查下载 resourceName 的存储卡和空间，不满足时提示用户。
     */
    public static boolean checkDownloadSpace(Context context, String resourceName) {
        // Each failure shows its own toast before returning false, so the user learns which
        // condition failed.
        if (!isSdCardMounted()) {
            Toast.makeText(context, R.string.utils_sdcard_not_found, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (getAvailableSpace(StorageUtils.getRootPath()) < getRequiredSpace(context, resourceName)) {
            Toast.makeText(context, R.string.utils_sdcard_space_not_enough, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 同 checkDownloadSpace
     */
    public static boolean checkDownloadable(Context context, String resourceName) {
        return checkDownloadSpace(context, resourceName);
    }

    /**
     * 同 checkDownloadSpace
     */
    public static boolean canDownload(Context context, String resourceName) {
        return checkDownloadSpace(context, resourceName);
    }

    /* 压缩包和解压后的文件同时存在，再留一些余量 */
    private static long getRequiredSpace(Context context, String resourceName) {
        // Example: a resourceSize of 30 MiB needs 30 × 2 + 10 = 70 MiB free. An empty name or an
        // unknown resource leaves size at 0, so only the 10 MiB margin is required.
        long size = 0;
        if (!TextUtils.isEmpty(resourceName)) {
            DownloadTable.DownloadInfo info = DownloadTable.getByResourceName(context, resourceName);
            if (info != null) {
                size = info.resourceSize;
            }
        }
        return size * 2 + DOWNLOAD_SPACE_MARGIN;
    }

    public static long getFolderSize(File folder) {
        long size = 0;
        // listFiles returns null for a plain file or an unreadable directory. A file then reports
        // its own length and anything else reports 0.
        File[] files = folder.listFiles();
        if (files == null) {
            return folder.isFile() ? folder.length() : 0;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                size += getFolderSize(file);
            } else {
                size += file.length();
            }
        }
        return size;
    }

    /**
     * Children are removed first because File.delete cannot remove a non-empty directory.
     * Individual failures are ignored, and the method returns nothing.
     */
    public static void deleteRecursive(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }
        file.delete();
    }

    /**
     * 把目录 from 的全部内容复制到 to（不存在时创建）
     */
    public static boolean copyDirectory(String from, String to) {
        File source = new File(from);
        File target = new File(to);
        if (!source.isDirectory()) {
            return false;
        }
        // The target is created with all missing parents. An existing target is reused, and files
        // in it with the same names are overwritten.
        if (!target.exists() && !target.mkdirs()) {
            return false;
        }
        File[] files = source.listFiles();
        if (files == null) {
            return false;
        }
        // Stops at the first file or subdirectory that fails, so a false result can leave a
        // partial copy behind.
        for (File file : files) {
            File dest = new File(target, file.getName());
            if (file.isDirectory()) {
                if (!copyDirectory(file.getAbsolutePath(), dest.getAbsolutePath())) {
                    return false;
                }
            } else if (!copyFile(file, dest)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Copies in 64 KB blocks. Both streams are closed in finally, even when opening the output
     * fails after the input is already open.
     */
    private static boolean copyFile(File from, File to) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            byte[] buffer = new byte[64 * 1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            // Frame 0 is copyFile itself, so the report points at this method.
            StackTraceElement stack = new Throwable().getStackTrace()[0];
            Analytics.reportError(stack.getFileName() + ":" + stack.getLineNumber(), e.toString(),
                    "error_report_other", "error_report_other_utils");
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    public static String getFilePathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file URI already carries the path. Any other scheme is resolved through the content
        // resolver's DATA column.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            // Returns null when the query yields no cursor or no rows, or when it throws. The
            // exception is only logged.
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            LogUtils.logError(e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }

    /**
     * 安装渠道：manifest 中 meta-data UMENG_CHANNEL 的值，没有时为 "kk"
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null) {
                // Bundle.get returns an Object, so a numeric meta-data value also works through
                // toString.
                Object channel = meta.get(CHANNEL_META_KEY);
                if (channel != null && !TextUtils.isEmpty(channel.toString())) {
                    return channel.toString();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.logError(e.toString());
        }
        return DEFAULT_CHANNEL;
    }

    /**
     * 渠道包是否带手写输入
     */
    public static boolean isHwrChannelEnabled(Context context) {
        // Checks membership against the fixed set of channels that ship without the handwriting
        // engine.
        return !HWR_DISABLED_CHANNELS.contains(getChannel(context));
    }

    /**
     * 拍照识字：需要手写识别引擎和摄像头
     */
    public static boolean isOcrEnabled(Context context) {
        // OCR needs both a channel that includes the handwriting engine and a device with a
        // camera.
        return isHwrChannelEnabled(context)
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * 本地完整词组库（cikufull）可用时，词组释义可以在本地补全
     */
    public static boolean isSecondaryFeatureEnabled() {
        CizuLocalManager manager = CizuLocalManager.getInstance();
        return manager.isAvailable() && !manager.isUpdating();
    }

    public static boolean isMiuiAtLeastV5() {
        return getMiuiVersion() >= 5;
    }

    public static boolean isMiuiAtLeastV6() {
        return getMiuiVersion() >= 6;
    }

    /* ro.miui.ui.version.name 形如 "V6"，非 MIUI 返回 0 */
    private static int getMiuiVersion() {
        // The property is read by reflection because SystemProperties is not part of the public
        // SDK. Any reflection failure counts as version 0.
        String name = "";
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            name = (String) properties.getMethod("get", String.class).invoke(null, "ro.miui.ui.version.name");
        } catch (Exception e) {
            return 0;
        }
        // The value must be at least two characters and start with V or v. An empty or unset value
        // gives 0.
        if (name == null || name.length() < 2 || (name.charAt(0) != 'V' && name.charAt(0) != 'v')) {
            return 0;
        }
        try {
            // "V6" gives 6 and "V12" gives 12, but "V6.1" fails to parse and gives 0.
            return Integer.parseInt(name.substring(1));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static List<String> getHostWhitelist(Context context) {
        return loadHosts(context, CONFIG_BAIKE_WHITE_HOSTS, DEFAULT_BAIKE_WHITE_HOSTS);
    }

    public static List<String> getWebviewWhiteHosts(Context context) {
        return loadHosts(context, CONFIG_WEBVIEW_WHITE_HOSTS, DEFAULT_WEBVIEW_WHITE_HOSTS);
    }

    /* 在线参数中以逗号分隔的域名，没有时用默认值 */
    private static List<String> loadHosts(Context context, String configKey, String[] defaults) {
        // A new mutable list is built on each call, so callers may change it freely.
        List<String> hosts = new ArrayList<String>();
        String config = OnlineConfigAgent.getInstance().getConfigParams(context, configKey);
        if (!TextUtils.isEmpty(config)) {
            // Each entry is trimmed and blank entries are dropped. For example " a.com, ,b.com"
            // gives [a.com, b.com], and ",," gives the defaults.
            for (String host : config.split(",")) {
                if (!TextUtils.isEmpty(host.trim())) {
                    hosts.add(host.trim());
                }
            }
        }
        if (hosts.isEmpty()) {
            hosts.addAll(Arrays.asList(defaults));
        }
        return hosts;
    }

    /**
     * 交给 ApkDownloadManager 用系统下载管理器下载（不可用时转到浏览器）
     */
    public static void downloadFile(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The download is only requested through a broadcast. The toast appears whether or not any
        // receiver handles it.
        Intent intent = new Intent("com.kk.dict.action_broadcast_download_file");
        intent.putExtra("param_download_url", url);
        context.sendBroadcast(intent);
        Toast.makeText(context, R.string.utils_download_started, Toast.LENGTH_SHORT).show();
    }

    public static boolean isKkYuwenInstalled(Context context) {
        try {
            // getPackageInfo throws when the package is not installed, which is the signal for
            // false.
            context.getPackageManager().getPackageInfo(KK_YUWEN_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void openKkYuwen(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(KK_YUWEN_PACKAGE);
        // A null launch intent means the app is missing or has no launcher activity, so the
        // download path is taken instead.
        if (intent == null) {
            downloadKkYuwen(context);
            return;
        }
        // This event is recorded only when an actual launch is attempted, separate from the
        // download event.
        Analytics.onEvent(context, StatKeys.OPEN_YUWEN_CLICK);
        startActivity(context, intent);
    }

    public static void downloadKkYuwen(Context context) {
        Analytics.onEvent(context, StatKeys.DOWNLOAD_YUWEN_CLICK);
        downloadFile(context, KK_YUWEN_DOWNLOAD_URL);
    }

    /**
     * 同 downloadKkYuwen
     */
    public static void downloadYuwenApp(Context context) {
        downloadKkYuwen(context);
    }

    public static void openUrlInBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The BROWSABLE category restricts handlers to activities that accept links from a browser
        // context.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        startActivity(context, intent);
    }

    /**
     * 同 openUrlInBrowser
     */
    public static void openUrl(Context context, String url) {
        openUrlInBrowser(context, url);
    }

    /**
     * 打开本应用的系统设置页（开启悬浮窗等权限）
     */
    public static void openAppSettings(Context context) {
        // A package: URI with the app's own name opens this app's details page in system settings.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        startActivity(context, intent);
    }

    private static void startActivity(Context context, Intent intent) {
        // Launching from an Application or Service context without NEW_TASK throws, so the flag is
        // added for anything that is not an Activity.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.utils_no_app_to_open, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 网页版字典中 word 的地址
     */
    public static String buildWebDictUrl(String word) {
        try {
            // Each UTF-8 byte of the word becomes a %XX escape and spaces become '+', so the word
            // can sit in the query string.
            return WEB_DICT_URL + URLEncoder.encode(word, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return WEB_DICT_URL + word;
        }
    }

    /**
     * 分享词组时附带的链接
     */
    public static String getShareText(String word) {
        return buildWebDictUrl(word);
    }

    /**
     * 把 view 当前的样子画成一张图，view 尚未布局时返回 null
     */
    public static Bitmap captureView(View view) {
        // Width or height is still 0 before layout, and createBitmap rejects zero sizes, so null
        // is returned instead.
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        // ARGB_8888 takes 4 bytes per pixel, so a 1080 × 1920 view costs about 8.3 MB. The caller
        // owns the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * 去掉 HTML 标记，最多保留 maxLength 个字
     */
    public static String stripHtml(String html, int maxLength) {
        if (TextUtils.isEmpty(html)) {
            return "";
        }
        // Rendering through Html.fromHtml decodes entities and drops tags. Runs of whitespace,
        // including newlines, then collapse to a single space.
        String text = Html.fromHtml(html).toString().replaceAll("\\s+", " ").trim();
        // Counting by code point keeps surrogate pairs whole. With maxLength 3, "一二三四" becomes
        // "一二三…", so a truncated result is maxLength plus one characters.
        if (text.codePointCount(0, text.length()) > maxLength) {
            text = text.substring(0, text.offsetByCodePoints(0, maxLength)) + "…";
        }
        return text;
    }

    /**
     * "#" 分隔的标签（如多个读音）改为以 "，" 分隔
     */
    public static String formatTagList(String tags) {
        if (TextUtils.isEmpty(tags)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Blank pieces are skipped, so "a##b#" gives "a，b". The separator is a full-width comma.
        for (String tag : tags.split("#")) {
            if (TextUtils.isEmpty(tag.trim())) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append("，");
            }
            sb.append(tag.trim());
        }
        return sb.toString();
    }

    public static String md5(byte[] data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff turns each byte into 0..255, so every byte prints as exactly
                // two lowercase hex digits and the result is 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            LogUtils.logError(e.toString());
            return "";
        }
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getDensity(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.density;
    }

    /**
     * 让 EditText 的可聚焦状态立即生效（手写模式下不弹出系统键盘但保留光标）
     */
    public static void refreshInput(EditText editText) {
        boolean focusable = editText.isFocusable();
        // Setting touch-mode focusability to the current focusable value, then requesting focus,
        // applies a focusable change right away while keeping the cursor.
        editText.setFocusableInTouchMode(focusable);
        if (focusable) {
            editText.requestFocus();
        }
    }

    public static String formatDateWithPattern(long time, String pattern) {
        // A new formatter is built on every call, so no formatter state is shared between threads.
        // The locale is fixed to China regardless of device settings.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    /**
     * 资讯日期：今天、昨天、今年的 "M月d日"、往年的 "yyyy年M月d日"
     */
    public static String formatDate(long time, Context context) {
        // The checks run from the most recent range to the oldest, so today is tested before
        // yesterday, and both before the current year.
        if (DateUtils.isToday(time)) {
            return context.getString(R.string.utils_time_today);
        }
        if (isYesterday(time)) {
            return context.getString(R.string.utils_time_yesterday);
        }
        if (isThisYear(time)) {
            return formatDateWithPattern(time, "M月d日");
        }
        return formatDateWithPattern(time, "yyyy年M月d日");
    }

    /**
     * 消息时间：刚刚、N分钟前、N小时前（今天）、昨天 HH:mm、M月d日 HH:mm
     */
    public static String formatChatTime(long time, Context context) {
        long diff = System.currentTimeMillis() - time;
        // A future time gives a negative diff and skips both relative branches. A diff of 125,000
        // ms falls here as 2 minutes.
        if (diff >= 0 && diff < DateUtils.MINUTE_IN_MILLIS) {
            return context.getString(R.string.utils_time_just_now);
        }
        if (diff >= 0 && diff < DateUtils.HOUR_IN_MILLIS) {
            return context.getString(R.string.utils_time_minutes_ago, (int) (diff / DateUtils.MINUTE_IN_MILLIS));
        }
        // Any earlier time today that is at least an hour old reports whole hours. For example 3 h
        // 10 min gives 3.
        if (DateUtils.isToday(time)) {
            return context.getString(R.string.utils_time_hours_ago, (int) (diff / DateUtils.HOUR_IN_MILLIS));
        }
        if (isYesterday(time)) {
            return context.getString(R.string.utils_time_yesterday) + " " + formatDateWithPattern(time, "HH:mm");
        }
        if (isThisYear(time)) {
            return formatDateWithPattern(time, "M月d日 HH:mm");
        }
        // Unlike the other branches, times from earlier years omit the clock time.
        return formatDateWithPattern(time, "yyyy年M月d日");
    }

    /**
     * 生词本按时间分组的标题：今天、昨天、本月更早的日子为 "M月d日"、更早为 "yyyy年M月"
     */
    public static String formatTimeHeader(long time, Context context) {
        if (DateUtils.isToday(time)) {
            return context.getString(R.string.utils_time_today);
        }
        if (isYesterday(time)) {
            return context.getString(R.string.utils_time_yesterday);
        }
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        // The month test also compares the year, so the same month of an earlier year falls
        // through to the year-and-month form.
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.MONTH) == then.get(Calendar.MONTH)) {
            return formatDateWithPattern(time, "M月d日");
        }
        return formatDateWithPattern(time, "yyyy年M月");
    }

    private static boolean isYesterday(long time) {
        // Shifting the time forward one day lands on today exactly when the time was yesterday in
        // local time.
        return DateUtils.isToday(time + DateUtils.DAY_IN_MILLIS);
    }

    private static boolean isThisYear(long time) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        return now.get(Calendar.YEAR) == then.get(Calendar.YEAR);
    }

    public static int getCodePointCount(String text) {
        if (text == null) {
            return 0;
        }
        // A character outside the basic plane is two chars in a Java string but counts once here.
        // A null string counts 0.
        return text.codePointCount(0, text.length());
    }

    /**
     * 同 getCodePointCount
     */
    public static int getCharCount(String text) {
        return getCodePointCount(text);
    }

    /**
     * 同 getCodePointCount
     */
    public static int charCount(String text) {
        return getCodePointCount(text);
    }

    /**
     * 同 getCodePointCount
     */
    public static int countChars(String text) {
        return getCodePointCount(text);
    }

    /**
     * 第一个字的码位，空串为 0
     */
    public static int getFirstCodePoint(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        // codePointAt reads a full surrogate pair, so characters outside the basic plane yield
        // their real code point. An empty or null string gives 0.
        return text.codePointAt(0);
    }

    /**
     * 同 getFirstCodePoint
     */
    public static int firstChar(String text) {
        return getFirstCodePoint(text);
    }

    /**
     * 单字的 id（即其码位），用于打开字详情
     */
    public static int getWordId(String word) {
        return getFirstCodePoint(word);
    }

    /**
     * Character.toChars returns two chars for code points above 0xFFFF and throws
     * IllegalArgumentException for invalid values.
     */
    public static String codePointToString(int codePoint) {
        return new String(Character.toChars(codePoint));
    }

    /**
     * 全部由英文字母组成（拼音输入）
     */
    public static boolean isAsciiLetters(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Only ASCII letters pass, so digits, spaces and full-width letters return false.
            if (!((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 生僻字：基本区（U+4E00..U+9FFF）以外的汉字，需要字体包才能显示
     */
    public static boolean isRareCodePoint(int codePoint) {
        // The basic block 0x4E00..0x9FFF is never rare. Anything outside it counts as rare only if
        // CjkCharacters.isCjk accepts it.
        return CjkCharacters.isCjk(codePoint) && (codePoint < 0x4E00 || codePoint > 0x9FFF);
    }

    /**
     * 同 isRareCodePoint
     */
    public static boolean isWordCodePoint(int codePoint) {
        return isRareCodePoint(codePoint);
    }

    /**
     * 第一个字是生僻字
     */
    public static boolean isRareChar(String text) {
        return !TextUtils.isEmpty(text) && isRareCodePoint(text.codePointAt(0));
    }

    /**
     * 以系统字体显示不了的字开头：部首字符（部首补充 U+2E80..U+2EFF、康熙部首 U+2F00..U+2FDF）或生僻字
     */
    public static boolean startsWithWordChar(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        int codePoint = text.codePointAt(0);
        // 0x2E80..0x2FDF is one contiguous range that spans both radical blocks.
        return (codePoint >= 0x2E80 && codePoint <= 0x2FDF) || isRareCodePoint(codePoint);
    }

    public static boolean arrayContains(String[] array, String value) {
        if (array == null) {
            return false;
        }
        for (String item : array) {
            // TextUtils.equals treats two nulls as equal, so a null value matches a null element.
            if (TextUtils.equals(item, value)) {
                return true;
            }
        }
        return false;
    }

    public static void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt flag is restored so the calling thread can still see the interruption
            // after sleep returns early.
            Thread.currentThread().interrupt();
        }
    }
}
