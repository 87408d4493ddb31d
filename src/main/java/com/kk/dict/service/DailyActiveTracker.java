package com.kk.dict.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.kk.dict.provider.SettingsStore;
import com.kk.dict.stats.Analytics;

import java.util.Calendar;
import java.util.Date;

/**
 * 日活跃用户，用到了shared preference
 */
public class DailyActiveTracker {

  private Context ctx;
  private final static String prefName = "daily_active";
  private final static String keyTime = "time";
  private static final String tag = "DailyActive";

  public DailyActiveTracker(Context ctx) {
    this.ctx = ctx;
  }
  
  /**
   * 检查当前用户是否为活跃用户
   */
  public void checkDailyActive() {
    SharedPreferences spf = ctx.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    long time = spf.getLong(keyTime, 0);
    // A stored 0 means no activity was ever saved, so the first call always counts as active.
    if (time == 0) {
      /**
       * 该用户的第一次活跃，记录前次活跃时间
       */
      saveActiveTime(spf);
      Analytics.onEvent(ctx, tag);
      remindStudy();
      return;
    } else {
      Date lastTime = new Date(time);
      Calendar lastCalendar = Calendar.getInstance();
      lastCalendar.setTime(lastTime);
      Date currentDate = new Date(System.currentTimeMillis());
      Calendar currentCalendar = Calendar.getInstance();
      currentCalendar.setTime(currentDate);
      // A clock that now reads earlier than the saved time records nothing until it passes that
      // time again.
      if (System.currentTimeMillis() > time) {
			/**
			 * 按照年、月、日的顺序来计算
			 */
        if (currentCalendar.get(Calendar.YEAR) > lastCalendar.get(Calendar.YEAR)) {
          saveActiveTime(spf);
          Analytics.onEvent(ctx, tag);
          remindStudy();
          return;
        } else if (currentCalendar.get(Calendar.MONTH) > lastCalendar.get(Calendar.MONTH)) {
          saveActiveTime(spf);
          Analytics.onEvent(ctx, tag);
          remindStudy();
          return;
        } else if (currentCalendar.get(Calendar.DAY_OF_MONTH) > lastCalendar
            .get(Calendar.DAY_OF_MONTH)) {
          saveActiveTime(spf);
          Analytics.onEvent(ctx, tag);
          remindStudy();
          return;
        }
      }
    }
  }
  
  private void remindStudy() {
    final boolean remindShowed = SettingsStore.isRemindStudy(ctx);
    if (remindShowed) {
      Analytics.onEvent(ctx, "study_setting_remind");
    }
  }
  
  /**
   * commit writes synchronously, so the next check in the same process already sees the new time.
   */
  private void saveActiveTime(SharedPreferences spf) {
    SharedPreferences.Editor editor = spf.edit();
    editor.putLong(keyTime, System.currentTimeMillis());
    editor.commit();
  }
  
  public void onStart() {
    
  }
  
  public void onStop() {
    
  }
}
