/*
 * Settings for floating search: a main switch and two sub-options, show-on-copy and keep-record.
 * onResume loads all three from SettingsStore, and each click writes the toggle's new checked
 * state back and may report an Analytics event. updateEnabled greys out both sub-options whenever
 * the main switch is off; it runs after loading and after each main-switch click.
 */
package com.kk.dict.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.kk.dict.R;
import com.kk.dict.provider.SettingsStore;
import com.kk.dict.stats.Analytics;
import com.kk.dict.utils.TypefaceUtils;

public class SettingFloatingActivity extends BaseActivity implements View.OnClickListener {

    private Button backButton;
    private ToggleButton floatingToggle;
    private ToggleButton showOnCopyToggle;
    private ToggleButton keepRecordToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_floating);

        backButton = (Button) findViewById(R.id.setting_floating_back_button);
        floatingToggle = (ToggleButton) findViewById(R.id.setting_floating_switch_toggle);
        showOnCopyToggle = (ToggleButton) findViewById(R.id.setting_floating_copy_toggle);
        keepRecordToggle = (ToggleButton) findViewById(R.id.setting_floating_record_toggle);
        TypefaceUtils.applyBoldTypeface(this, (TextView) findViewById(R.id.setting_floating_title),
                (TextView) findViewById(R.id.setting_floating_switch_label),
                (TextView) findViewById(R.id.setting_floating_copy_label),
                (TextView) findViewById(R.id.setting_floating_record_label),
                (TextView) findViewById(R.id.setting_floating_prompt));

        backButton.setOnClickListener(this);
        floatingToggle.setOnClickListener(this);
        showOnCopyToggle.setOnClickListener(this);
        keepRecordToggle.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.setDarkStatusBar(false);
        super.onResume();
        floatingToggle.setChecked(SettingsStore.isAllowFloatingSearch(this));
        showOnCopyToggle.setChecked(SettingsStore.isAllowShownOnCopy(this));
        keepRecordToggle.setChecked(SettingsStore.isAllowKeepRecord(this));
        updateEnabled();
    }

    // The two options only matter while the floating search is on
    private void updateEnabled() {
        // Reads the toggle rather than the store, so it must run after the toggles have been set.
        // Disabling leaves the sub-options' checked states and stored values untouched, so
        // switching the main option back on restores them as they were.
        boolean on = floatingToggle.isChecked();
        showOnCopyToggle.setEnabled(on);
        keepRecordToggle.setEnabled(on);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(backButton)) {
            finish();
        } else if (v.equals(floatingToggle)) {
            boolean on = floatingToggle.isChecked();
            SettingsStore.setAllowFloatingSearch(this, on);
            // Only switching the main option off is reported.
            if (!on) {
                Analytics.onEvent(this, "floating_setting_floating_off_click");
            }
            // Re-run right away so the sub-options follow the new main state without waiting for a
            // resume.
            updateEnabled();
        } else if (v.equals(showOnCopyToggle)) {
            boolean on = showOnCopyToggle.isChecked();
            SettingsStore.setAllowShownOnCopy(this, on);
            // The event name encodes the new state, with separate names for on and off.
            Analytics.onEvent(this, on ? "floating_setting_show_on_copy_on_click"
                    : "floating_setting_show_on_copy_off_click");
        } else if (v.equals(keepRecordToggle)) {
            boolean on = keepRecordToggle.isChecked();
            SettingsStore.setAllowKeepRecord(this, on);
            Analytics.onEvent(this, on ? "floating_setting_keep_record_on_click"
                    : "floating_setting_keep_record_off_click");
        }
    }
}
