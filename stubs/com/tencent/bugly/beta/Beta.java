/*
 * Stand-in for the Tencent Bugly upgrade SDK, which no registry serves. There is no upgrade
 * service here, so a check finds nothing to upgrade (only logged).
 */
package com.tencent.bugly.beta;

import android.util.Log;

public class Beta {
    private static final String TAG = "Beta";

    /**
     * Only logs here; Bugly would ask its upgrade server for a newer version.
     */
    public static void checkUpgrade() {
        Log.d(TAG, "checkUpgrade: no upgrade service");
    }
}
