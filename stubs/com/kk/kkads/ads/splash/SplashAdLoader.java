/*
 * Stand-in for the kkads splash ad SDK (the maker's own ad library, which no registry serves).
 * There is no ad network here: the loader never shows an ad and, as an ad SDK with no ad to
 * fill the slot would, reports onAdFailed to its listener, posted on the main looper.
 */
package com.kk.kkads.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

public class SplashAdLoader {
    private static final String TAG = "SplashAdLoader";

    // error code reported when the slot could not be filled
    private static final int ERROR_NO_AD = 1;

    private final SplashAdListener listener;

    public SplashAdLoader(Activity activity, ViewGroup container, TextView skipView,
            String appName, String appId, String slotId, String placementId,
            String channel, SplashAdListener listener, int timeoutMillis) {
        this.listener = listener;
        Log.d(TAG, "no splash ad for slot " + slotId + " (" + channel + ")");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (SplashAdLoader.this.listener != null) {
                    SplashAdLoader.this.listener.onAdFailed(ERROR_NO_AD);
                }
            }
        });
    }

    public interface SplashAdListener {
        void onAdLoaded();

        void onAdFailed(int code);

        void onAdDismissed();

        void onAdPresent();

        void onAdTick(long millisUntilFinished);

        void onDownload(String url);
    }
}
