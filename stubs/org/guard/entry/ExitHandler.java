/*
 * Stand-in for the app-protection library org.guard.entry, which no registry serves.
 * handle() is the guarded exit: it finishes the activity it is given (SplashActivity calls it
 * from onKeyDown for the back key).
 */
package org.guard.entry;

import android.app.Activity;
import android.content.Context;

public class ExitHandler {

    public static void handle(Context context, Activity activity, int code) {
        activity.finish();
    }
}
