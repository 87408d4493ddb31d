/*
 * Broadcast receiver that posts a study-reminder notification. It does so only when none of the
 * three study pages is in the foreground, the reminder setting is on, and at least one study plan
 * exists. Tapping the notification opens the study plan page. Because the notification id is
 * fixed, a new reminder replaces one that is still shown.
 */
package com.kk.dict.view;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.kk.dict.R;
import com.kk.dict.activity.StudyPlanActivity;
import com.kk.dict.provider.SettingsStore;
import com.kk.dict.provider.StudyPlanTable;
import com.kk.dict.stats.Analytics;

import java.util.List;

public class StudyRemindReceiver extends BroadcastReceiver {

    /**
     * Used both as the notify id and as the PendingIntent request code.
     */
    private static final int NOTIFICATION_ID = 100;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The foreground check runs first, so a user already studying is never interrupted,
        // whatever the setting is.
        if (!isStudyPageOnTop(context) && SettingsStore.isRemindStudy(context)) {
            List<StudyPlanTable.StudyPlanInfo> planInfoList = StudyPlanTable.queryAllPlans(context);
            if (planInfoList == null || planInfoList.size() == 0) {
                // if no study plan, do not show remind notification

            } else {
                // Only the default sound is requested. There is no vibration or light, and the
                // notification does not persist after it is tapped (auto-cancel, not ongoing).
                PendingIntent contentIntent = createContentIntent(context);
                Notification.Builder builder = new Notification.Builder(context);
                builder.setWhen(System.currentTimeMillis());
                builder.setAutoCancel(true);
                builder.setOngoing(false);
                builder.setSmallIcon(R.drawable.notification_icon);
                builder.setContentTitle(context
                        .getString(R.string.study_setting_remind_notification_title));
                builder.setContentText(context
                        .getString(R.string.study_setting_remind_notification_content));
                builder.setContentIntent(contentIntent);
                builder.setDefaults(Notification.DEFAULT_SOUND);
                Notification notification = builder.build();
                NotificationManager notificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(NOTIFICATION_ID, notification);
                // The analytics event is sent only after notify, so it counts posted reminders,
                // not broadcasts received.
                Analytics.onEvent(context, "study_remind_succ");
            }
        }
    }

    private static PendingIntent createContentIntent(Context context) {
        // CLEAR_TOP reuses an existing study plan page in the task instead of stacking a copy. The
        // flags value 0 gives the PendingIntent no update or cancel behaviour.
        Intent intent = new Intent(context, StudyPlanActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, intent, 0);
        return contentIntent;
    }
    
    /**
     * Reads the top activity of the most recent task and matches its class name against the study
     * plan, study and study result pages. An empty task list makes get(0) throw, and that
     * exception, like any other, is reported and treated as not on top.
     */
    private boolean isStudyPageOnTop(Context context) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }
        try {
            List<ActivityManager.RunningTaskInfo> runningTaskInfo;
            runningTaskInfo = activityManager.getRunningTasks(1);
            ComponentName componentName = runningTaskInfo.get(0).topActivity;
             if (componentName == null) {
                return false;
            } else if (StudyPlanActivity.class.getName().equals(componentName.getClassName())) {
                return true;
            } else if ("com.kk.dict.activity.StudyActivity".equals(componentName.getClassName())) {
                return true;
            } else if ("com.kk.dict.activity.StudyResultActivity".equals(componentName.getClassName())) {
                return true;
            }
        } catch (Exception e) {
             // A fresh Throwable's first frame gives this method's file name and line for the
             // error report.
             StackTraceElement ste = new Throwable().getStackTrace()[0];
            Analytics.reportError(ste.getFileName() + ":" + ste.getLineNumber(), e.toString(),
                    "error_report_other",
                    "error_report_other_view");
        }
        return false;
    }
}
