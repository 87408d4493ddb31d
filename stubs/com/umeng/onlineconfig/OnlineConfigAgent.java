/*
 * Stand-in for the Umeng online-config SDK, which no registry serves. It never fetches
 * parameters from a server; like the real agent it answers from its local parameter cache
 * (a SharedPreferences file), which stays empty, so every parameter reads as "".
 */
package com.umeng.onlineconfig;

import android.content.Context;
import android.content.SharedPreferences;

public class OnlineConfigAgent {
    private static final String PREFS_PREFIX = "onlineconfig_agent_online_setting_";

    private static OnlineConfigAgent instance;

    private OnlineConfigAgent() {
    }

    public static synchronized OnlineConfigAgent getInstance() {
        if (instance == null) {
            instance = new OnlineConfigAgent();
        }
        return instance;
    }

    public String getConfigParams(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(
                PREFS_PREFIX + context.getPackageName(), Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }
}
