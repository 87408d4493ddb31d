/*
 * Shows a splash screen and posts a MomentSplashAnimationRunnable on a shared Handler one second
 * after creation. A tap anywhere on the root view leaves for the moments gallery, choosing the
 * drawer gallery when a network is available and the plain gallery otherwise. The runnable is
 * removed from the Handler both when the user enters and when the activity is destroyed, so it
 * does not run after the screen is gone.
 */
package com.kk.dict.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.kk.dict.R;
import com.kk.dict.stats.Analytics;
import com.kk.dict.utils.NetworkUtils;

public class MomentSplashActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Milliseconds between onCreate and the first run of indicatorRunnable.
     */
    private static final int INDICATOR_DELAY_MS = 1000;

    ImageView fingerIndicator;

    private final Handler handler = new Handler();
    private final Runnable indicatorRunnable = new MomentSplashAnimationRunnable(this);

    /**
     * Set on the first entry so that later taps return early and only one gallery activity is
     * started.
     */
    private boolean entered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moment_splash);

        fingerIndicator = (ImageView) findViewById(R.id.moment_splash_finger);
        // The indicator starts hidden.
        fingerIndicator.setVisibility(View.INVISIBLE);
        findViewById(R.id.moment_splash_root).setOnClickListener(this);

        handler.postDelayed(indicatorRunnable, INDICATOR_DELAY_MS);
    }

    @Override
    protected void onResume() {
        setDarkStatusBar(false);
        super.onResume();
        Analytics.onEvent(this, "moment_splash_resume");
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(indicatorRunnable);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        enterMoments();
    }

    private void enterMoments() {
        if (entered) {
            return;
        }
        entered = true;
        // Cancels the delayed runnable if it has not run yet, because the screen is about to
        // finish.
        handler.removeCallbacks(indicatorRunnable);
        Intent intent;
        if (NetworkUtils.isNetworkAvailable(this)) {
            intent = new Intent(this, MomentGalleryDrawerActivity.class);
        } else {
            intent = new Intent(this, MomentGalleryActivity.class);
        }
        startActivity(intent);
        Analytics.onEvent(this, "moment_splash_enter");
        finish();
    }
}
