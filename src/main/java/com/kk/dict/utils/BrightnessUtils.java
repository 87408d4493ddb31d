/*
 * Stores a brightness percentage in preferences and applies it to an Activity window, falling back
 * to the system setting when no usable value is saved.
 */
package com.kk.dict.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.WindowManager;

public class BrightnessUtils {

    private static final String PREFS_NAME = "brightness_setting";
    private static final String KEY_BRIGHTNESS = "brightness";

    /**
     * 页面显示时应用保存的亮度
     */
    public static void applyBrightness(Activity activity) {
        int brightness = getSavedBrightness(activity);
        // Only 5 to 100 counts as a saved choice; the default 0 and anything else make the window
        // follow the system brightness.
        if (brightness >= 5 && brightness <= 100) {
            setWindowBrightness(activity, brightness);
        } else {
            setWindowBrightness(activity, -1);
        }
    }

    public static int getSavedBrightness(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sp.getInt(KEY_BRIGHTNESS, 0);
    }

    public static void saveBrightness(Context context, int brightness) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // commit writes synchronously, unlike apply.
        sp.edit().putInt(KEY_BRIGHTNESS, brightness).commit();
    }

    /**
     * 系统亮度（0..255），读不到时为 -1
     */
    public static int getSystemBrightness(Context context) {
        try {
            // SCREEN_BRIGHTNESS is returned raw, without converting it to the percentage scale
            // used elsewhere here.
            return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            return -1;
        }
    }

    /**
     * 设置当前窗口亮度（百分比）；小于 0 时恢复跟随系统
     */
    public static void setWindowBrightness(Activity activity, int brightness) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        if (brightness < 0) {
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        } else {
            // 50 becomes 0.5f; values above 100 are capped at 1.0f.
            lp.screenBrightness = Math.min(brightness, 100) / 100f;
        }
        // The attributes must be set back on the window for the change to take effect.
        activity.getWindow().setAttributes(lp);
    }
}
