/*
 * Closes the floating blank activity and stores share_floating = false in the "share" preferences.
 */
package com.kk.dict.activity;

import android.content.SharedPreferences;
import android.view.View;

class FloatingBlankCloseListener implements View.OnClickListener {
    final FloatingBlankActivity activity;

    FloatingBlankCloseListener(FloatingBlankActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.finish();
        // Mode 0 is Context.MODE_PRIVATE; finish() only schedules teardown, so the activity still
        // works as a Context here.
        SharedPreferences preferences = this.activity.getSharedPreferences("share", 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("share_floating", false);
        editor.commit();
    }
}
