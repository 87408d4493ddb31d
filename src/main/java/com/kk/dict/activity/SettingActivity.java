/*
 * Main settings screen. updateViews reloads every value label and toggle from SettingsStore; it
 * runs in onResume and in every dialog callback, so the screen always shows stored values rather
 * than state kept by the activity. Clicking a toggle writes its new checked state straight to
 * SettingsStore and reports an Analytics event. Clicking the text-size or word-range row opens a
 * dialog whose listener is this activity, and the other rows start separate settings activities. A
 * single onClick dispatches on view identity.
 */
package com.kk.dict.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.kk.dict.R;
import com.kk.dict.provider.SettingsStore;
import com.kk.dict.service.NotificationHelper;
import com.kk.dict.stats.Analytics;
import com.kk.dict.utils.TypefaceUtils;
import com.kk.dict.view.FontSizeDialog;
import com.kk.dict.view.WordRangeSettingDialog;

public class SettingActivity extends BaseActivity implements View.OnClickListener,
        FontSizeDialog.OnFontSizeSelectedListener, WordRangeSettingDialog.WordRangeListener {

    private Button backButton;
    private View textSizeLine;
    private TextView textSizeValue;
    private View wordRangeLine;
    private TextView wordRangeValue;
    private ToggleButton historyToggle;
    private ToggleButton notificationToggle;
    private ToggleButton hwrOcrToggle;
    private ToggleButton infoToggle;
    private ToggleButton momentsToggle;
    private View floatingLine;
    private View pushLine;
    private View downloadLine;
    private View styleLine;
    private View protocolLine;
    private View aboutLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        backButton = (Button) findViewById(R.id.setting_back_button);
        textSizeLine = findViewById(R.id.setting_text_size_line);
        textSizeValue = (TextView) findViewById(R.id.setting_text_size_value);
        wordRangeLine = findViewById(R.id.setting_word_range_line);
        wordRangeValue = (TextView) findViewById(R.id.setting_word_range_value);
        historyToggle = (ToggleButton) findViewById(R.id.setting_history_toggle);
        notificationToggle = (ToggleButton) findViewById(R.id.setting_notification_toggle);
        hwrOcrToggle = (ToggleButton) findViewById(R.id.setting_hwr_ocr_toggle);
        infoToggle = (ToggleButton) findViewById(R.id.setting_info_toggle);
        momentsToggle = (ToggleButton) findViewById(R.id.setting_moments_toggle);
        floatingLine = findViewById(R.id.setting_floating_line);
        pushLine = findViewById(R.id.setting_push_line);
        downloadLine = findViewById(R.id.setting_download_line);
        styleLine = findViewById(R.id.setting_style_line);
        protocolLine = findViewById(R.id.setting_protocol_line);
        aboutLine = findViewById(R.id.setting_about_line);

        // Labels get the bold face once here; the two value texts are styled in updateViews each
        // time they are refreshed.
        TypefaceUtils.applyBoldTypeface(this, (TextView) findViewById(R.id.setting_title),
                (TextView) findViewById(R.id.setting_text_size_label),
                (TextView) findViewById(R.id.setting_word_range_label),
                (TextView) findViewById(R.id.setting_history_label),
                (TextView) findViewById(R.id.setting_notification_label),
                (TextView) findViewById(R.id.setting_hwr_ocr_label),
                (TextView) findViewById(R.id.setting_info_label),
                (TextView) findViewById(R.id.setting_moments_label),
                (TextView) findViewById(R.id.setting_floating_label),
                (TextView) findViewById(R.id.setting_push_label),
                (TextView) findViewById(R.id.setting_download_label),
                (TextView) findViewById(R.id.setting_style_label),
                (TextView) findViewById(R.id.setting_protocol_label),
                (TextView) findViewById(R.id.setting_about_label));

        // Every clickable view shares this activity as its listener. A new row needs an entry both
        // here and in onClick's chain; a view missing from either is never handled.
        View[] clickables = { backButton, textSizeLine, wordRangeLine, historyToggle, notificationToggle,
                hwrOcrToggle, infoToggle, momentsToggle, floatingLine, pushLine, downloadLine, styleLine,
                protocolLine, aboutLine };
        for (View v : clickables) {
            v.setOnClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        // Same order as the other screens: the status bar style is set before super.onResume.
        super.setDarkStatusBar(false);
        super.onResume();
        // Refreshing on every resume picks up changes made while a sub-settings page or another
        // screen was in front.
        updateViews();
        Analytics.onEvent(this, "setting_resume");
    }

    private void updateViews() {
        // Any stored size other than SMALL or LARGE, including unexpected values, shows the medium
        // label.
        switch (SettingsStore.getTextSize(this)) {
        case SettingsStore.TEXT_SIZE_SMALL:
            textSizeValue.setText(R.string.setting_text_size_small);
            break;
        case SettingsStore.TEXT_SIZE_LARGE:
            textSizeValue.setText(R.string.setting_text_size_large);
            break;
        default:
            textSizeValue.setText(R.string.setting_text_size_medium);
            break;
        }
        // COMMON_WORD_MODE_1 and MODE_2 get their own labels; every other value shows the "all"
        // label.
        switch (SettingsStore.getCommonWord(this)) {
        case SettingsStore.COMMON_WORD_MODE_1:
            wordRangeValue.setText(R.string.setting_word_range_common);
            break;
        case SettingsStore.COMMON_WORD_MODE_2:
            wordRangeValue.setText(R.string.setting_word_range_uncommon);
            break;
        default:
            wordRangeValue.setText(R.string.setting_word_range_all);
            break;
        }
        // Runs after the texts are set on every refresh, so the value labels keep the same face
        // whatever they show.
        TypefaceUtils.applyTypeface(this, textSizeValue, wordRangeValue);
        // Toggle states are always overwritten from the store, discarding any unsaved visual
        // state.
        historyToggle.setChecked(SettingsStore.isRecordHistory(this));
        notificationToggle.setChecked(SettingsStore.isOpenNotificationBar(this));
        hwrOcrToggle.setChecked(SettingsStore.isShowHwrOcr(this));
        infoToggle.setChecked(SettingsStore.isAllowInfoOn(this));
        momentsToggle.setChecked(SettingsStore.isAllowMomentsOn(this));
    }

    @Override
    public void onClick(View v) {
        if (v.equals(backButton)) {
            finish();
        } else if (v.equals(textSizeLine)) {
            FontSizeDialog dialog = new FontSizeDialog(this);
            dialog.setSelectionListener(this);
            dialog.show();
        } else if (v.equals(wordRangeLine)) {
            WordRangeSettingDialog dialog = new WordRangeSettingDialog(this);
            dialog.setListener(this);
            dialog.show();
        } else if (v.equals(historyToggle)) {
            // A ToggleButton flips its checked state before calling the click listener, so
            // isChecked here is already the new value the user chose.
            boolean checked = historyToggle.isChecked();
            SettingsStore.setRecordHistory(this, checked);
            // The parameter value is the string "true" or "false".
            Analytics.onEventWithParam(this, "setting_save_history", "setting_history_key", String.valueOf(checked));
        } else if (v.equals(notificationToggle)) {
            boolean checked = notificationToggle.isChecked();
            SettingsStore.setOpenNotificationBar(this, checked);
            Analytics.onEvent(this, "setting_show_notification_click");
            // Turning the option on initialises NotificationHelper before showing the
            // notification; turning it off only hides it.
            if (checked) {
                NotificationHelper.init(this);
                NotificationHelper.showNotification(this);
            } else {
                NotificationHelper.hideNotification();
            }
            // Two events are sent per click: a bare click event before the change and a result
            // event carrying the new state after it.
            Analytics.onEventWithParam(this, "setting_show_notification_result", "setting_show_notification_result",
                    String.valueOf(checked));
        } else if (v.equals(hwrOcrToggle)) {
            boolean checked = hwrOcrToggle.isChecked();
            SettingsStore.setShowHwrOcr(this, checked);
            Analytics.onEventWithParam(this, "setting_save_hwrocr", "setting_hwrocr_key", String.valueOf(checked));
        } else if (v.equals(infoToggle)) {
            boolean checked = infoToggle.isChecked();
            SettingsStore.setAllowInfoOn(this, checked);
            // Only switching off is reported; switching on sends no event.
            if (!checked) {
                Analytics.onEvent(this, "setting_home_info_close");
            }
        } else if (v.equals(momentsToggle)) {
            boolean checked = momentsToggle.isChecked();
            SettingsStore.setAllowMomentsOn(this, checked);
            if (!checked) {
                Analytics.onEvent(this, "moments_settings_deactivate");
            }
        } else if (v.equals(floatingLine)) {
            // These rows only open other screens; any change made there appears through
            // updateViews when this activity resumes.
            startActivity(new Intent(this, SettingFloatingActivity.class));
        } else if (v.equals(pushLine)) {
            startActivity(new Intent(this, SettingPushActivity.class));
        } else if (v.equals(downloadLine)) {
            startActivity(new Intent(this, DownloadActivity.class));
        } else if (v.equals(styleLine)) {
            startActivity(new Intent(this, ChooseStyleActivity.class));
        } else if (v.equals(protocolLine)) {
            startActivity(new Intent(this, UserProtocolActivity.class));
        } else if (v.equals(aboutLine)) {
            startActivity(new Intent(this, AboutActivity.class));
        }
    }

    /**
     * The level argument is unused; the label is re-read from SettingsStore, so it changes only if
     * the dialog has stored the new size.
     */
    @Override
    public void onFontSizeSelected(int level) {
        updateViews();
    }

    @Override
    public void onCommonSelected() {
        updateViews();
    }

    @Override
    public void onAllSelected() {
        updateViews();
    }

    @Override
    public void onUncommonSelected() {
        updateViews();
    }

    /**
     * Like the other range callbacks, this just reloads all views from the store.
     */
    @Override
    public void onDownloadConfirmed() {
        updateViews();
    }

    @Override
    public void onRangeReset() {
        updateViews();
    }
}
