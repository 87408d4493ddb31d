package com.kk.dict.service;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import com.kk.dict.utils.LogUtils;

/**
 * Lets a running Service kill its own process on a broadcast, after briefly going foreground.
 */
public class SelfRestarter {

  private static final int notificationId = 1;
  private static Service service;
  private static RestartReceiver receiver;
  private static RestartHandler handler;

  public static void register(Service s) {
    service = s;
    // The no-argument Handler binds to the calling thread's Looper, so register must run on a
    // thread that has one.
    handler = new RestartHandler();
    IntentFilter filter = new IntentFilter();
    filter.addAction("com.kk.dict.action.broadcast_self_restart");
    receiver = new RestartReceiver();
    service.registerReceiver(receiver, filter);
  }

  public static void unregister() {
    if (receiver != null) {
      service.unregisterReceiver(receiver);
    }
  }

  private static class RestartReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (action.equals("com.kk.dict.action.broadcast_self_restart")) {
        Notification notification = new Notification();
        // The service is made foreground first, and the process exits one second later through
        // message 1.
        service.startForeground(notificationId, notification);
        handler.sendEmptyMessageDelayed(1, 1000L);
      }
    }
  }

  private static class RestartHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
      case 1:
        // Ends the whole process, not just this service.
        System.exit(0);
        break;
      default:
        LogUtils.logUnhandled();
      }
    }
  }
}
