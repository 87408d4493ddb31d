/*
 * Long-running background service. On creation it starts the app's helpers, listens for clipboard
 * changes and begins daily-active tracking, and on destruction it undoes the listener, the
 * registrations and the tracking. Each start command first checks daily activity, then may promote
 * the service to the foreground with a notification or take it out of the foreground. Returning
 * START_STICKY asks the system to recreate the service after killing it. Binding is not offered.
 */
package com.kk.dict.service;

import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.kk.dict.download.ResourceInitializer;
import com.kk.dict.provider.SettingsStore;

public class WorkService extends Service {

  static final String TAG = "WorkService";

  /**
   * Actions understood by onStartCommand; a start with any other action, or none, only runs the
   * daily-active check.
   */
  static final String ACTION_START_FOREGROUND = "work_service_start_foreground";
  static final String ACTION_STOP_FOREGROUND = "work_service_stop_foreground";
  static final String EXTRA_NOTIFICATION_ID = "notification_id";
  private static final int DEFAULT_NOTIFICATION_ID = 1;

  long lastClipTime;
  String lastCopiedText = "";

  private ClipboardManager clipboardManager;
  private ClipboardListener clipboardListener;
  private DailyActiveTracker dailyActiveTracker;

  @Override
  public void onCreate() {
    super.onCreate();
    Log.d(TAG, "onCreate");
    NotificationHelper.init(this);
    SelfRestarter.register(this);
    ApkDownloadManager.register(this);
    ShortcutCreator.createShortcutIfNeeded(this);
    ResourceInitializer.start(this);

    // getSystemService may return null, so the listener is registered only when a manager exists,
    // and onDestroy checks both fields before removing it.
    clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
    if (clipboardManager != null) {
      clipboardListener = new ClipboardListener(this, clipboardManager);
      clipboardManager.addPrimaryClipChangedListener(clipboardListener);
    }

    // The tracker must exist before onStartCommand, which calls it without a null check; the
    // service lifecycle runs onCreate first.
    dailyActiveTracker = new DailyActiveTracker(this);
    dailyActiveTracker.onStart();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    dailyActiveTracker.checkDailyActive();
    // A sticky service restarted by the system receives a null intent, so the action is null and
    // neither branch runs.
    String action = intent == null ? null : intent.getAction();
    Log.d(TAG, "onStartCommand: " + action);
    if (ACTION_START_FOREGROUND.equals(action)) {
      // 显示通知栏时提升为前台服务, 不容易被系统回收
      if (intent.hasExtra(EXTRA_NOTIFICATION_ID) || SettingsStore.isOpenNotificationBar(this)) {
        // Promotion happens when the caller passed an id explicitly or the user enabled the
        // notification bar. Example: an intent with no extra and the setting off does nothing;
        // with the setting on, the id defaults to 1.
        int notificationId = intent.getIntExtra(EXTRA_NOTIFICATION_ID, DEFAULT_NOTIFICATION_ID);
        startForeground(notificationId, NotificationHelper.buildNotification(this));
      }
    } else if (ACTION_STOP_FOREGROUND.equals(action)) {
      // Passing true also removes the notification.
      stopForeground(true);
    }
    return START_STICKY;
  }

  @Override
  public void onDestroy() {
    Log.d(TAG, "onDestroy");
    if (clipboardManager != null && clipboardListener != null) {
      clipboardManager.removePrimaryClipChangedListener(clipboardListener);
    }
    SelfRestarter.unregister();
    ApkDownloadManager.unregister(this);
    dailyActiveTracker.onStop();
    // Leaves the foreground and removes its notification even if the service was never promoted.
    stopForeground(true);
    super.onDestroy();
  }

  @Override
  public IBinder onBind(Intent intent) {
    // Returns null, so binding is refused and the service is driven only by start intents.
    return null;
  }

  /**
   * 取剪贴板第一项的文字, 没有文字时返回空串
   */
  String getClipboardText(ClipData clipData) {
    // A null clip or a clip with no items gives "".
    if (clipData == null || clipData.getItemCount() == 0) {
      return "";
    }
    // coerceToText turns non-text items, such as URIs, into text where it can. Only the first item
    // is read, and the result is trimmed, e.g. "  word\n" gives "word".
    CharSequence text = clipData.getItemAt(0).coerceToText(this);
    return text == null ? "" : text.toString().trim();
  }
}
