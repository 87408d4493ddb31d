package com.kk.dict.service;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

import com.kk.dict.provider.SettingsStore;
import com.kk.dict.stats.Analytics;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.util.Random;

/**
 * 用系统的账户信息机制，来唤醒服务
 */
public class WakeupSyncAdapter extends AbstractThreadedSyncAdapter {

  private static final String tag = "SyncAdapter";
  private static final String sharePrefName = "share";
  private static final String keyInterval = "interval";
  /**
   * Stored in seconds and multiplied by 1000 when saved. The default 28800 s becomes 28,800,000
   * ms.
   */
  private static final long defaultInterval = 3600 * 8L;// 8 hours in seconds
  
  private long interval = -1;
  private int wakeupProbability = 100;

  public WakeupSyncAdapter(Context context, boolean autoInitialize) {
    super(context, autoInitialize);
  }

  public WakeupSyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
    super(context, autoInitialize, allowParallelSyncs);
  }

  @Override
  public void onPerformSync(Account account, Bundle extras, String authority, 
      ContentProviderClient provider, SyncResult syncResult) {
    Log.d(tag, "onPerformSync");
    // Runs only when both the random draw passes and the saved next-wakeup time has been reached.
    if (shouldWakeup(getContext())) {
      Analytics.onEvent(getContext(), "system_async_perform_sync");
      wakeForegroundService();
      saveNextWakeupTime(getContext());
    }
  }
  
  /**
   * 唤醒工作服务，并让它进入前台
   */
  private void wakeForegroundService() {
    Log.d(tag, "wakeWorkService");
    final boolean notificationShowed = SettingsStore.isOpenNotificationBar(getContext());
    if (notificationShowed) {
      // The notification is posted only when the user has enabled it in settings.
      NotificationHelper.showNotification(getContext());
    }
    try {
      Intent intent = new Intent();
      intent.setComponent(new ComponentName(getContext(), WorkService.class));
      intent.setAction("work_service_start_foreground");
      getContext().startService(intent);
    } catch (Exception e) {
      StackTraceElement stackTraceElement = new Throwable().getStackTrace()[0];
      String uniqueId = stackTraceElement.getFileName() + ":" + stackTraceElement.getLineNumber();
      Analytics.reportError(uniqueId, e.toString(),
          "error_report_other", "error_report_other_service");
    }
  }
  
  private boolean shouldWakeup(Context context) {
    loadConfig();
    SharedPreferences spf = context.getSharedPreferences(sharePrefName, Context.MODE_PRIVATE);
    long time = spf.getLong(keyInterval, -1);
    // nextInt(100) yields 0–99, so the default probability of 100 always passes. A missing saved
    // time (-1) always passes the time check.
    return ((new Random().nextInt(100) <= wakeupProbability) && (time <= System.currentTimeMillis()));
  }
  
  private void saveNextWakeupTime(Context context) {
    SharedPreferences spf = context.getSharedPreferences(sharePrefName, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = spf.edit();
    // The next wakeup is now plus interval seconds. Online config changes affect only times saved
    // after they load.
    editor.putLong(keyInterval, interval * 1000 + System.currentTimeMillis());
    editor.commit();
  }
  
  private void loadConfig() {
    // 在线控制唤醒
    String probabilityConfig = 
      OnlineConfigAgent.getInstance().getConfigParams(getContext(), "wakeup_probability");
    String onlineInterval =
      OnlineConfigAgent.getInstance().getConfigParams(getContext(), "wakeup_interval");
    if (onlineInterval != null && !onlineInterval.isEmpty()) {
      // Long.valueOf throws NumberFormatException on non-numeric config, which propagates out of
      // onPerformSync.
      interval = Long.valueOf(onlineInterval);
    } else {
      interval = defaultInterval;
    }
    // Without an online value, wakeupProbability keeps whatever it held before: 100 initially.
    if (probabilityConfig != null && !probabilityConfig.isEmpty()) {
      wakeupProbability = Integer.valueOf(probabilityConfig);
    }
  }
}
