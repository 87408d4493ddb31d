/*
 * Base for the app's activities: it starts the Umeng push agent in onCreate, pairs MobclickAgent
 * page start and end plus Analytics calls across onResume and onPause, and applies the stored
 * screen brightness before each resume. When GlobalUtils.isMiuiAtLeastV6 holds, it also switches
 * to the dark-status theme and, on every resume, sets window extra flags through reflection
 * according to the darkStatusBar field. Subclasses must call setDarkStatusBar before
 * super.onResume, because onResume reads the field at that point.
 */
package com.kk.dict.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.kk.dict.R;
import com.kk.dict.stats.Analytics;
import com.kk.dict.utils.BrightnessUtils;
import com.kk.dict.utils.GlobalUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class BaseActivity extends FragmentActivity {
    
    /**
     * Read only in onResume and false by default, so subclasses that never set it get the false
     * branch of applyStatusBarFlags.
     */
    private boolean darkStatusBar;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushAgent.getInstance(this).onAppStart();
        if (GlobalUtils.isMiuiAtLeastV6()) {
            // setTheme runs after super.onCreate but before any subclass calls setContentView, so
            // views inflated later use this theme.
            setTheme(R.style.Theme_darkStatus);
        }
    }
    
    @Override
    protected void onResume() {
        BrightnessUtils.applyBrightness(this);
        super.onResume();
        // The page key is the concrete subclass's class name, the same key onPause passes to
        // onPageEnd, so each start has a matching end.
        MobclickAgent.onPageStart(this.getClass().getName());
        Analytics.onResume(this);
        Analytics.onEvent(this, "true_activity_resume");
        if (GlobalUtils.isMiuiAtLeastV6()) {
            applyStatusBarFlags(darkStatusBar);
            // The chain below walks decor view child 0, then its child 1, then that child's child
            // 0. A hierarchy with fewer children or a non-ViewGroup on that path throws, and the
            // catch below handles it.
            try {
                // Let the content view lay out below the status bar
                View view = ((ViewGroup)((ViewGroup)((ViewGroup)getWindow().getDecorView()).getChildAt(0)).getChildAt(1)).getChildAt(0);
                if (view != null) {
                    view.setFitsSystemWindows(true);
                }
            } catch (Exception e) {
                // Frame 0 of a fresh Throwable is this line in onResume, so the report is tagged
                // with this file name and line number.
                final StackTraceElement e0 = new Throwable().getStackTrace()[0];
                Analytics.reportError(e0.getFileName() + ":" + e0.getLineNumber(), e.toString(), "error_report_other", "error_report_other_view");
            }
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getName());
        Analytics.onPause(this);
    }
    
    /**
     * Only stores the value; nothing changes on screen until the next onResume.
     */
    protected void setDarkStatusBar(boolean darkStatusBar) {
        this.darkStatusBar = darkStatusBar;
    }

    /**
     * These apply the flags at once, unlike setDarkStatusBar, but the next onResume applies the
     * darkStatusBar value over them.
     */
    protected void setTransparentStatusBar() {
        applyStatusBarFlags(true);
    }
    
    protected void restoreStatusBar() {
        applyStatusBarFlags(false);
    }

    // Sets the MIUI-specific status bar flags through reflection
    private void applyStatusBarFlags(boolean enable) {
        if (GlobalUtils.isMiuiAtLeastV6()) {
            Window window = getWindow();
            Class<? extends Window> clazz = window.getClass();
            try {
                // The class and both flag constants are looked up by name at run time. If any of
                // them is missing, the matching exception is printed and the window is left
                // unchanged.
                Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                int extraFlagField = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_TRANSPARENT").getInt(layoutParams);
                int darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams);
                Method extraFlagMethod = clazz.getMethod("setExtraFlags", int.class, int.class);
                // With true, setExtraFlags is called twice: first with the transparent flag as
                // both arguments, then with 0 and the dark-mode flag. With false, one call passes
                // the OR of both flags as both arguments.
                if (enable) {
                    extraFlagMethod.invoke(window, extraFlagField, extraFlagField);
                    extraFlagMethod.invoke(window, 0, darkModeFlag);
                } else {
                    extraFlagMethod.invoke(window, darkModeFlag | extraFlagField, darkModeFlag | extraFlagField);
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }
}
