package com.kk.dict.service;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.common.app.util.ApkInstaller;
import com.kk.dict.stats.Analytics;
import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.utils.StorageUtils;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class ApkDownloadManager {
  
  private static final String downloadsPackage = "com.android.providers.downloads";
  private static DownloadReceiver downloadReceiver;
  
  public static void register(Context context) {
    downloadReceiver = new DownloadReceiver();
    IntentFilter filter = new IntentFilter();
    filter.addAction("com.kk.dict.action_broadcast_download_file");
    // 只接收持有本应用签名权限者发来的下载请求
    context.registerReceiver(downloadReceiver, filter, "com.kk.dict.permission.DOWNLOAD_FILE", null);
    context.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
  }
  
  public static void unregister(Context context) {
    if (downloadReceiver != null) {
      context.unregisterReceiver(downloadReceiver);
      downloadReceiver = null;
    }
  }
  
  /**
   * 接收广播，完成下载和安装操作
   */
  private static class DownloadReceiver extends BroadcastReceiver {
    
    private Set<Long> pendingIds = new HashSet<Long>();

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (action.equals("com.kk.dict.action_broadcast_download_file")) {
        String downloadUrl = intent.getStringExtra("param_download_url");
        if (TextUtils.isEmpty(downloadUrl)) {
          return;
        }
        // 检查下载系统
        int packageState = 0;
        try {
          packageState = context.getPackageManager().getApplicationEnabledSetting(downloadsPackage);
        } catch (Exception e) {
          StackTraceElement stackTraceElement = new Throwable().getStackTrace()[0];
          String uniqueId = stackTraceElement.getFileName() + ":" + stackTraceElement.getLineNumber();
          Analytics.reportError(uniqueId, e.toString(), 
              "error_report_service", "error_report_service_key");
        }
        // 下载系统被禁用时，使用户跳转到浏览器中下载
        if (packageState != PackageManager.COMPONENT_ENABLED_STATE_DEFAULT &&
            packageState != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
          GlobalUtils.openUrlInBrowser(context, downloadUrl);
        } else {
          // 从Downloads中下载更新
          try {
            String forder = StorageUtils.getRootPath() + "download/";
            String fileName = "App.apk";
            String dest = forder + fileName;
            // 删掉原来的旧版本
            File file = new File(dest);
            if (file.exists()) {
              file.delete();
            }
            DownloadManager downloadManager = 
                (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = 
                new DownloadManager.Request(Uri.parse(downloadUrl));
            request.setTitle(fileName);
            request.setDestinationUri(Uri.fromFile(file));
            // 允许在WiFi和移动网络下下载
            request.setAllowedNetworkTypes(
                DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            // 不允许在漫游的状态下下载
            request.setAllowedOverRoaming(false);
            request.setVisibleInDownloadsUi(true);
            long downloadId = downloadManager.enqueue(request);
            pendingIds.add(downloadId);
          } catch (IllegalArgumentException e) {
            // 在使用Downloads时，遇到非法的文件名，就跳转到浏览器中下载APK
            GlobalUtils.openUrlInBrowser(context, downloadUrl);
            StackTraceElement stackTraceElement = new Throwable().getStackTrace()[0];
            String uniqueId = stackTraceElement.getFileName() + ":" + stackTraceElement.getLineNumber();
            Analytics.reportError(uniqueId, e.toString(), 
                "error_report_service", "error_report_service_key");
          }
        }
      } else if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
        // 刚刚从Downloads完成的下载
        DownloadManager downloadManager = 
            (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        long[] longArray = new long[pendingIds.size()];
        Long[] objects = pendingIds.toArray(new Long[0]);
        for (int i = 0; i < objects.length; i++) {
          longArray[i] = objects[i];
        }
        query.setFilterById(longArray);
        Cursor cursor = null;
        try {
          cursor = downloadManager.query(query);
          if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            int idIndex = cursor.getColumnIndex(DownloadManager.COLUMN_ID);
            int statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
            int localUriIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
            do {
              long id = cursor.getLong(idIndex);
              pendingIds.remove(id);
              int status = cursor.getInt(statusIndex);
              if (status == DownloadManager.STATUS_SUCCESSFUL) {
                String localPath = cursor.getString(localUriIndex);
                File file = new File(localPath);
                file.deleteOnExit();
                // 安装APK
                ApkInstaller.install(context, file);
                Analytics.onEvent(context, "apk_install");
              }
            } while (cursor.moveToNext());
          }
        } catch (Exception e) {
          StackTraceElement stackTraceElement = new Throwable().getStackTrace()[0];
          String uniqueId = stackTraceElement.getFileName() + ":" + stackTraceElement.getLineNumber();
          Analytics.reportError(uniqueId, e.toString(),
              "error_report_service", "error_report_service_key");
        } finally {
          if (cursor != null) {
            cursor.close();
          }
        }
      }
    }
  }
}
