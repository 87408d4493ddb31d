/*
 * Stand-in for the Umeng push SDK, which no registry serves. There is no push service here:
 * the device never gets a registration id (""), and the sound/vibrate choices are only kept.
 */
package com.umeng.message;

import android.content.Context;
import android.util.Log;

public class PushAgent {
    private static final String TAG = "PushAgent";

    private static PushAgent instance;

    private final Context context;
    private int notificationPlaySound;
    private int notificationPlayVibrate;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    public void onAppStart() {
        Log.d(TAG, "app start: " + context.getPackageName());
    }

    public String getRegistrationId() {
        return "";
    }

    public void setNotificationPlaySound(int mode) {
        notificationPlaySound = mode;
    }

    public void setNotificationPlayVibrate(int mode) {
        notificationPlayVibrate = mode;
    }
}
