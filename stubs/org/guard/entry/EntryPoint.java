/*
 * Stand-in for the app-protection library org.guard.entry, which no registry serves.
 * art() is where the guard would hook the runtime; here there is nothing to guard.
 */
package org.guard.entry;

import android.app.Activity;
import android.util.Log;

public class EntryPoint {
    private static final String TAG = "EntryPoint";

    public static void art(Activity activity) {
        Log.d(TAG, "art: nothing to guard in " + activity.getClass().getName());
    }
}
