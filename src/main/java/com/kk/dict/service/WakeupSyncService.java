package com.kk.dict.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 承载 WakeupSyncAdapter 的服务: 系统按同步账户 (SyncAccountUtils) 的安排绑定它, 调用适配器的 onPerformSync.
 */
public class WakeupSyncService extends Service {

  private WakeupSyncAdapter syncAdapter;

  @Override
  public void onCreate() {
    super.onCreate();
    syncAdapter = new WakeupSyncAdapter(getApplicationContext(), true);
  }

  @Override
  public IBinder onBind(Intent intent) {
    return syncAdapter.getSyncAdapterBinder();
  }
}
