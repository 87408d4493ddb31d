/*
 * Hosts a sync adapter for the system sync framework: onCreate builds the adapter once from the
 * application context, and every bind returns that same adapter's binder.
 */
package com.kk.dict.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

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
