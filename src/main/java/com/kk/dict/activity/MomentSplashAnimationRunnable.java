/*
 * Makes the splash screen's finger indicator visible and starts the indicator_fade_in animation on
 * it.
 */
package com.kk.dict.activity;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.kk.dict.R;

class MomentSplashAnimationRunnable implements Runnable {
    final MomentSplashActivity activity;

    MomentSplashAnimationRunnable(MomentSplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The indicator is made visible before the animation starts so the fade-in can be drawn.
        activity.fingerIndicator.setVisibility(View.VISIBLE);
        Animation animationFadeIn = AnimationUtils.loadAnimation(activity, R.anim.indicator_fade_in);
        activity.fingerIndicator.startAnimation(animationFadeIn);
    }
}
