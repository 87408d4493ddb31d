package com.kk.dict.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.kk.dict.R;
import com.kk.dict.activity.SearchActivity;
import com.kk.dict.activity.SettingActivity;
import com.kk.dict.stats.Analytics;

/**
 * Static holder for the single ongoing notification, id 1. It picks a layout variant from a text
 * color sampled from the system notification style.
 */
public class NotificationHelper {

  private static Context appContext;
  private static NotificationManager notificationManager;
  private static int textColor;
  private static int notificationFlags;
  private static String appName;
  private static final int notificationId = 1;
  
  
  public static void init(Context context) {
    appContext = context.getApplicationContext();
    // When resources are null, notificationManager stays null, and showNotification and
    // hideNotification then do nothing.
    if (appContext.getResources() == null) {
      appName = "";
    } else {
      notificationManager =
          (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      appName = appContext.getResources().getString(R.string.app_internal_name);
      notificationFlags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
      // 通过一个代表性的文本，判断通知栏上显示的颜色区间，适配用户定制的通知栏颜色区间.
      try {
          @SuppressWarnings("deprecation")
        Notification notification = new Notification();
        // Renders a sample notification with a known title, so detectTextColor can find that
        // TextView and read the color the system uses.
        notification.setLatestEventInfo(context, "SOME_SAMPLE_TEXT", "kkdict", null);
        LinearLayout ll = new LinearLayout(context);
        ViewGroup localView = (ViewGroup) notification.contentView.apply(context, ll);
        // No TextView with the sample title found: textColor falls back to -1.
        if (!detectTextColor(localView)) {
          textColor = -1;
        }
      } catch (Throwable e) {
        StackTraceElement stackTraceElement = new Throwable().getStackTrace()[0];
        String uniqueId = stackTraceElement.getFileName() + ":" + stackTraceElement.getLineNumber();
        Analytics.reportError(uniqueId, e.getMessage(),
            "error_report_service", "error_report_service_key");
        // Any failure while sampling sets textColor to -16777216 instead.
        textColor = -16777216;
      }      
    }
  }
  
  public static Notification buildNotification(Context context) {
    RemoteViews contentView;
      // Picks the black layout when |textColor| is nearer 16777216 than 1. For example, -16777216
      // gives 16777215 > 0, so black; -1 gives 0 > 16777215, so default.
      if (Math.abs(textColor) - Math.abs(-1) > Math.abs(-16777216) - Math.abs(textColor)) {
          contentView = new RemoteViews(context.getPackageName(), R.layout.notification_content_black);
      } else {
          contentView = new RemoteViews(context.getPackageName(), R.layout.notification_content);
      }
      Notification n=null;
      // Below API 16 the notification is built with the legacy constructor, and the settings
      // button keeps its layout default visibility.
      if (Build.VERSION.SDK_INT < 16) {
      n = new Notification(R.drawable.notification_icon, appName,
              System.currentTimeMillis());
      n.flags = notificationFlags;
      n.contentView = contentView;
      n.contentIntent = createContentIntent(context, 34);
      } else {
          contentView.setViewVisibility(R.id.notification_setting_btn_id, View.VISIBLE);
          Intent i = new Intent(context, SettingActivity.class);
          i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          contentView.setOnClickPendingIntent(R.id.notification_setting_btn_id, 
                  PendingIntent.getActivity(context, notificationId, i, 0));
          n = new Notification.Builder(context)
          .setContent(contentView)
          .setContentIntent(createContentIntent(context, notificationFlags))
          .setSmallIcon(R.drawable.notification_icon)
          .setWhen(System.currentTimeMillis())
          .setPriority(Notification.PRIORITY_MAX)
          .setOngoing(true).build();
      }
      return n;
  }

  /**
   * Depth-first search for the TextView showing the sample title. It stores that view's default
   * text color and stops at the first match.
   */
  private static boolean detectTextColor(ViewGroup viewGroup) {
    int childCount = viewGroup.getChildCount();
    for (int i = 0; i < childCount; i++) {
      View child = viewGroup.getChildAt(i);
      if (child instanceof TextView) {
        TextView textView = (TextView) child;
        if ("SOME_SAMPLE_TEXT".equals(textView.getText().toString())) {
          textColor = textView.getTextColors().getDefaultColor();
          return true;
        }
      } else if (child instanceof ViewGroup) {
        if (detectTextColor((ViewGroup) child)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * NEW_TASK with CLEAR_TASK opens SearchActivity in a fresh task. FLAG_UPDATE_CURRENT refreshes
   * the extras of an existing PendingIntent with the same request code.
   */
  private static PendingIntent createContentIntent(Context context, int flags) {
    Intent intent = new Intent(context, SearchActivity.class);
    intent.putExtra("from_widget", true);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    return PendingIntent.getActivity(context, notificationId, intent,
        PendingIntent.FLAG_UPDATE_CURRENT);
  }
  
  public static void showNotification(Context context) {
    if (notificationManager != null) {
      try {
        // The notification is posted first, then WorkService is asked to go foreground with the
        // same id.
        notificationManager.notify(notificationId, buildNotification(context));
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, WorkService.class));
        intent.setAction("work_service_start_foreground");
        intent.putExtra("notification_id", notificationId);
        context.startService(intent);
      } catch (Exception e) {
        StackTraceElement stackTraceElement = new Throwable().getStackTrace()[0];
        String uniqueId = stackTraceElement.getFileName() + ":" + stackTraceElement.getLineNumber();
        Analytics.reportError(uniqueId, e.toString(),
            "error_report_other", "error_report_other_service");
      }
    }
  }
  
  public static void hideNotification() {
    if (notificationManager != null) {
      notificationManager.cancel(notificationId);
      try {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(appContext, WorkService.class));
        intent.setAction("work_service_stop_foreground");
        appContext.startService(intent);
      } catch (Exception e) {
        StackTraceElement stackTraceElement = new Throwable().getStackTrace()[0];
        String uniqueId = stackTraceElement.getFileName() + ":" + stackTraceElement.getLineNumber();
        Analytics.reportError(uniqueId, e.toString(), 
            "error_report_other", "error_report_other_service");
      }
    }
  }
}
