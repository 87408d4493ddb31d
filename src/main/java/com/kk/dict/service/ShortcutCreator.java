package com.kk.dict.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.kk.dict.R;
import com.kk.dict.activity.SplashActivity;
import com.kk.dict.stats.Analytics;

/**
 * 在桌面上创建快捷方式
 */
public class ShortcutCreator {

  private static final String shortcutPrefName = "desktop_short_cut";
  private static final String keyHasCreated = "has_created";
  
  /**
   * Home apps for which an install-shortcut broadcast is sent. Any other launcher gets no
   * shortcut.
   */
  private static final String[] launcherPackages = {
      "com.gau.go.launcherex",
      "com.nd.android.pandahome2",
      "com.baidu.launcher",
      "com.nearme.launcher",
      "com.dianxinos.dxhome",
      "com.android.launcher",
      "com.oppo.launcher",
      "com.sec.android.app.launcher",
      "com.htc.launcher"
  };
  
  public static void createShortcutIfNeeded(Context context) {
    String launcherPkg =  getHomePackage(context);
    if (launcherPkg != null && !TextUtils.isEmpty(launcherPkg) && 
        isLauncherPackage(launcherPkg)) {
      SharedPreferences spf = context.getSharedPreferences(shortcutPrefName, Context.MODE_PRIVATE);
      // The flag is set after the broadcast whether or not the launcher acted on it, so a shortcut
      // is requested at most once per app data.
      boolean hasShortcutCreated = spf.getBoolean(keyHasCreated, false);
      if (!hasShortcutCreated) {
        createShortcut(context);
        Analytics.onEvent(context, "create_shortcut");
        SharedPreferences.Editor editor = spf.edit();
        editor.putBoolean(keyHasCreated, true);
        editor.commit();
      }
    }
  }
  
  private static boolean isLauncherPackage(String pkg) {
    boolean retval = false;
    for (String pkgName : launcherPackages) {
      if (pkgName.equals(pkg)) {
        retval = true;
        break;
      }
    }
    return retval;
  }
  
  private static String getHomePackage(Context context) {
    String retval = null;
    Intent homeIntent = new Intent(Intent.ACTION_MAIN);
    homeIntent.addCategory(Intent.CATEGORY_HOME);
    try {
      ResolveInfo resolveInfo = context.getPackageManager()
          .resolveActivity(homeIntent, 0);
      if (resolveInfo != null && resolveInfo.activityInfo != null &&
          !resolveInfo.activityInfo.packageName.equals("android")) {
        retval = resolveInfo.activityInfo.packageName;
      }
    } catch (Exception e) {
      // do nothing
    }
    return retval;
  }
  
  private static void createShortcut(Context context) {
    Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(context
        .getApplicationContext(), R.drawable.ic_launcher);
    Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
    shortcutIntent.setClass(context, SplashActivity.class);
    shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER); 
    Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
    // Asks the launcher not to add a second copy if a shortcut with this name already exists.
    intent.putExtra("duplicate", false);// 不允许重复创建
    intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));// 快捷方式的标题
    intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);// 快捷方式的图标
    intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);// 快捷方式的动作
    context.sendBroadcast(intent);
  }
}
