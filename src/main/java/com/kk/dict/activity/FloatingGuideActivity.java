/*
 * Shows a translucent guide screen that loops a frame animation over a prompt with a confirm
 * button and an optional cancel button. onCreate builds the views, picks button texts and
 * visibility by API level, and keeps the search text and launch source from the intent; onResume
 * starts the animation and onDestroy stops it. A confirm tap calls openFloatingSearch when the
 * device is at API 16 or later and GlobalUtils.openAppSettings otherwise, and a cancel tap stores
 * false through SettingsStore.setAllowFloatingSearch. openFloatingSearch clears the same
 * "share"/"share_floating" preference that FloatingSearchActivity names PREFS_NAME and
 * KEY_FLOATING_ENABLED.
 */
package com.kk.dict.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kk.dict.R;
import com.kk.dict.stats.Analytics;
import com.kk.dict.provider.SettingsStore;
import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.view.FrameAnimator;

public class FloatingGuideActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = FloatingGuideActivity.class.getSimpleName();

    public static final String EXTRA_FROM = "from";
    public static final String FROM_HOME = "from_home";
    /**
     * Frames in play order; a repeated entry keeps the same image for consecutive slots, and the
     * eight trailing copies of the last image hold the sequence on it before it loops.
     */
    private static final int[] GUIDE_IMAGES = new int[]{R.drawable.floating_guide_022, R.drawable.floating_guide_023,
            R.drawable.floating_guide_024, R.drawable.floating_guide_025,
            R.drawable.floating_guide_025, R.drawable.floating_guide_027,
            R.drawable.floating_guide_028, R.drawable.floating_guide_029,
            R.drawable.floating_guide_029, R.drawable.floating_guide_031,
            R.drawable.floating_guide_032, R.drawable.floating_guide_033,
            R.drawable.floating_guide_033, R.drawable.floating_guide_035,
            R.drawable.floating_guide_036, R.drawable.floating_guide_037,
            R.drawable.floating_guide_037, R.drawable.floating_guide_039,
            R.drawable.floating_guide_040, R.drawable.floating_guide_041,
            R.drawable.floating_guide_042, R.drawable.floating_guide_043,
            R.drawable.floating_guide_044, R.drawable.floating_guide_045,
            R.drawable.floating_guide_046, R.drawable.floating_guide_047,
            R.drawable.floating_guide_048, R.drawable.floating_guide_049,
            R.drawable.floating_guide_050, R.drawable.floating_guide_050,
            R.drawable.floating_guide_052, R.drawable.floating_guide_052,
            R.drawable.floating_guide_052, R.drawable.floating_guide_052,
            R.drawable.floating_guide_052, R.drawable.floating_guide_052,
            R.drawable.floating_guide_052, R.drawable.floating_guide_052,};

    private ImageView unlockIcon;
    private TextView confirmButton;
    private TextView cancelButton;
    private RelativeLayout promptLayout;
    private FrameAnimator guideAnimator;

    /**
     * Text to look up, taken from the extra keyed by FloatingSearchActivity.EXTRA_PARAMS_KEY so it
     * can be passed back to that screen unchanged.
     */
    private String params;
    private String source;
    /**
     * Set only by updateButtons, which onCreate runs before any click can arrive, so onClick
     * always sees the computed value.
     */
    private boolean floatingSupported;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so that the inflated layout picks it up.
        setTheme(R.style.Transparent50);
        setContentView(R.layout.floating_guide_activity_layout);

        initViews();
        updateButtons();
        params = getIntent().getStringExtra(FloatingSearchActivity.EXTRA_PARAMS_KEY);
        source = getIntent().getStringExtra(EXTRA_FROM);
    }

    @Override
    protected void onResume() {
        super.onResume();
        guideAnimator.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        guideAnimator.stop();
    }

    private void initViews() {
        confirmButton = (TextView) findViewById(R.id.floating_guide_confirm);
        cancelButton = (TextView) findViewById(R.id.floating_guide_cancle);
        promptLayout = (RelativeLayout) findViewById(R.id.floating_search_first_prompt);
        unlockIcon = (ImageView) findViewById(R.id.floating_guide_unlock_icon);

        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        promptLayout.setOnClickListener(this);

        guideAnimator = FrameAnimator.create(unlockIcon);
        // Hands the 38-entry table to the animator together with the value 125; nothing runs until
        // onResume calls start.
        guideAnimator.setFrames(GUIDE_IMAGES, 125);
    }

    private void updateButtons() {
        floatingSupported = true;
        // Below API 16 the confirm button is relabelled to lead to settings and the cancel button
        // is shown; at 16 and above cancel stays hidden, so only confirm and the prompt area can
        // be tapped.
        if (Build.VERSION.SDK_INT < 16) {
            floatingSupported = false;
        }
        if (floatingSupported) {
            confirmButton.setText(R.string.floating_guide_confirm);
            cancelButton.setVisibility(View.GONE);
        } else {
            confirmButton.setText(R.string.floating_guide_active);
            cancelButton.setText(R.string.floating_guide_cancel);
            cancelButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Confirm always ends in finish, even when openFloatingSearch has already finished the
        // activity or, with no text and no home source, has done nothing.
        if (v.equals(confirmButton)) {
            if (floatingSupported) {
                openFloatingSearch();
            } else {
                GlobalUtils.openAppSettings(this);
            }
            // The same event name is recorded whichever branch confirm took.
            Analytics.onEvent(this, "floating_unlock_guide_no_floating");
            finish();
        } else if (v.equals(cancelButton)) {
            SettingsStore.setAllowFloatingSearch(this, false);
            finish();
        } else if (v.equals(promptLayout)) {
        }
    }

    private void openFloatingSearch() {
        // Text wins over source: with a non-empty search text the popup opens with it, and only
        // when the text is absent does a home launch just clear the flag; any other launch leaves
        // the preference untouched.
        if (params != null && !params.isEmpty()) {
            Intent intent = new Intent(this, FloatingSearchActivity.class);
            intent.putExtra(FloatingSearchActivity.EXTRA_PARAMS_KEY, params);
            // FLAG_ACTIVITY_NEW_TASK lets the popup start in a task of its own affinity instead of
            // being stacked on this guide, which finishes right after.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            disableFloatingFlag();
            finish();
        } else if (FROM_HOME.equals(source)) {
            disableFloatingFlag();
            finish();
        }
    }

    /**
     * Writes false under "share_floating" in the private "share" file, the pair that
     * FloatingSearchActivity reads with a default of true.
     */
    private void disableFloatingFlag() {
        SharedPreferences pref = getSharedPreferences("share", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("share_floating", false);
        // commit writes synchronously, so the value is stored before finish is called.
        editor.commit();
    }
}
