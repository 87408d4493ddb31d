/*
 * Started service that receives copied text and decides how to offer a lookup. It can open the
 * search activity at once, show a small round overlay button, or fall back to a guide screen or a
 * direct search. The button is added through WindowManager, and a Handler-posted hideTask removes
 * it after five seconds. A tap uses pendingText, which showEntry keeps current. Every start
 * returns START_NOT_STICKY, so the system does not restart the service with an empty intent.
 */
package com.kk.dict.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.kk.dict.R;
import com.kk.dict.activity.FloatingGuideActivity;
import com.kk.dict.activity.FloatingSearchActivity;
import com.kk.dict.provider.SettingsStore;
import com.kk.dict.stats.Analytics;

public class FloatingWindowService extends Service {

  private static final String TAG = "FloatingWindowService";

  /**
   * Intent extra that carries the copied text. A missing or empty value makes the start do
   * nothing.
   */
  static final String EXTRA_CLIPBOARD_VALUE = "clipboardvalue";

  /**
   * Each new copy restarts this timer rather than adding to it.
   */
  private static final long ENTRY_SHOW_MILLIS = 5000L;
  private static final int ENTRY_SIZE_DP = 44;
  private static final int ENTRY_MARGIN_DP = 12;
  private static final int ENTRY_TOP_DP = 120;

  private WindowManager windowManager;
  private TextView entryView;
  private String pendingText;
  private final Handler handler = new Handler();
  /**
   * A single Runnable instance, so removeCallbacks can cancel exactly the pending hide.
   */
  private final Runnable hideTask = new Runnable() {
    @Override
    public void run() {
      hideEntry();
    }
  };

  @Override
  public void onCreate() {
    super.onCreate();
    windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    String text = intent == null ? null : intent.getStringExtra(EXTRA_CLIPBOARD_VALUE);
    // A null intent, empty text or floating search switched off in settings ends the start here.
    if (TextUtils.isEmpty(text) || !SettingsStore.isAllowFloatingSearch(this)) {
      return START_NOT_STICKY;
    }
    text = text.trim();
    Log.d(TAG, "onStartCommand: " + text);
    // The setting to show on copy wins first. Without it the overlay button is tried, and if no
    // overlay is possible the guide or search opens.
    if (SettingsStore.isAllowShownOnCopy(this)) {
      openSearch(text);
    } else if (canShowFloatingWindow()) {
      showEntry(text);
    } else {
      openGuideOrSearch(text);
    }
    return START_NOT_STICKY;
  }

  @Override
  public void onDestroy() {
    // The pending hide is cancelled first so it cannot run after the service is gone.
    handler.removeCallbacks(hideTask);
    hideEntry();
    super.onDestroy();
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  private boolean canShowFloatingWindow() {
    if (windowManager == null) {
      return false;
    }
    // From API 23 drawing overlays needs the user's permission; earlier releases need no check.
    if (Build.VERSION.SDK_INT >= 23) {
      return Settings.canDrawOverlays(this);
    }
    return true;
  }

  private void showEntry(String text) {
    // Updated even when the button is already showing, so a tap searches the latest copy.
    pendingText = text;
    // Only the first show adds a view and logs the event. Later copies reuse the view and just
    // restart the timer.
    if (entryView == null) {
      entryView = createEntryView();
      try {
        windowManager.addView(entryView, createLayoutParams());
      } catch (Exception e) {
        Log.e(TAG, "cannot show floating entry: " + e);
        // The view is forgotten so the next copy tries again, and this copy falls back to the
        // guide or search.
        entryView = null;
        openGuideOrSearch(text);
        return;
      }
      Analytics.onEvent(this, "floating_entry_show");
    }
    // Copies at 0 s and 3 s hide the button at 8 s.
    handler.removeCallbacks(hideTask);
    handler.postDelayed(hideTask, ENTRY_SHOW_MILLIS);
  }

  private void hideEntry() {
    if (entryView != null) {
      try {
        // Removal errors are only logged, and the reference is cleared either way.
        windowManager.removeView(entryView);
      } catch (Exception e) {
        Log.e(TAG, "remove floating entry: " + e);
      }
      entryView = null;
    }
  }

  private TextView createEntryView() {
    TextView view = new TextView(this);
    view.setText(R.string.floating_entry_text);
    view.setTextColor(Color.WHITE);
    view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
    view.setGravity(Gravity.CENTER);
    GradientDrawable background = new GradientDrawable();
    background.setShape(GradientDrawable.OVAL);
    background.setColor(0xE0F08C3C);
    view.setBackgroundDrawable(background);
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // A tap cancels the timer and removes the button before starting the search.
        handler.removeCallbacks(hideTask);
        hideEntry();
        Analytics.onEvent(FloatingWindowService.this, "floating_entry_click");
        if (!TextUtils.isEmpty(pendingText)) {
          openSearch(pendingText);
        }
      }
    });
    return view;
  }

  @SuppressWarnings("deprecation")
  private WindowManager.LayoutParams createLayoutParams() {
    // From API 26 overlays must use TYPE_APPLICATION_OVERLAY; older releases use TYPE_PHONE.
    int type = Build.VERSION.SDK_INT >= 26
        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        : WindowManager.LayoutParams.TYPE_PHONE;
    int size = dp(ENTRY_SIZE_DP);
    // Not focusable and not touch-modal, so keys and touches outside the button still reach the
    // app beneath.
    WindowManager.LayoutParams params = new WindowManager.LayoutParams(size, size, type,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
        PixelFormat.TRANSLUCENT);
    // With RIGHT gravity, x is measured from the right edge, placing the button 12 dp in from the
    // right and 120 dp down.
    params.gravity = Gravity.TOP | Gravity.RIGHT;
    params.x = dp(ENTRY_MARGIN_DP);
    params.y = dp(ENTRY_TOP_DP);
    return params;
  }

  private int dp(int value) {
    // Converts dp to pixels with rounding. 44 dp at density 2.0 gives 88 px, and at 1.5 it gives
    // 66 px.
    return Math.round(value * getResources().getDisplayMetrics().density);
  }

  /**
   * 悬浮窗不可用: 引导还没确认过时先打开引导, 否则直接查询
   */
  private void openGuideOrSearch(String text) {
    SharedPreferences pref = getSharedPreferences(FloatingSearchActivity.PREFS_NAME, MODE_PRIVATE);
    // The default is true, so the guide opens until FloatingSearchActivity's preference is stored
    // as false.
    if (pref.getBoolean(FloatingSearchActivity.KEY_FLOATING_ENABLED, true)) {
      Intent intent = new Intent(this, FloatingGuideActivity.class);
      intent.putExtra(FloatingSearchActivity.EXTRA_PARAMS_KEY, text);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(intent);
    } else {
      openSearch(text);
    }
  }

  private void openSearch(String text) {
    Intent intent = new Intent(this, FloatingSearchActivity.class);
    intent.putExtra(FloatingSearchActivity.EXTRA_PARAMS_KEY, text);
    // NEW_TASK is needed to start an activity from a service. CLEAR_TOP reuses a search activity
    // already in its task by removing those above it.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
  }
}
