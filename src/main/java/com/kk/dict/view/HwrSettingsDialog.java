/*
 * Dialog with two radio groups for ink width and writing speed, each stored as a level 0 to 2 in
 * shared preferences that HwrHandwriteView reads. show checks the buttons for the stored levels (1
 * when none is stored), applies typefaces and attaches the listeners. A change is saved at once,
 * and the OK button only closes the dialog.
 */
package com.kk.dict.view;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.kk.dict.R;
import com.kk.dict.utils.TypefaceUtils;

public class HwrSettingsDialog implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
	public static final String PREFS_NAME = "hwr_settings";
	/** 笔迹粗细: 0 细, 1 中, 2 粗 */
	public static final String KEY_STROKE_LEVEL = "stroke_level";
	/** 识别速度: 0 慢, 1 中, 2 快 */
	public static final String KEY_SPEED_LEVEL = "speed_level";
	/**
	 * Level used before a key is saved: the middle option of each group.
	 */
	public static final int LEVEL_DEFAULT = 1;

	private Dialog dialog;
	private Context context;
	private SharedPreferences prefs;
	private RadioGroup strokeGroup;
	private RadioGroup speedGroup;
	private Button okButton;

	/**
	 * The array position is the stored level, so the order must match the levels HwrHandwriteView
	 * maps to widths and pauses.
	 */
	private static final int[] STROKE_IDS = { R.id.hwr_settings_stroke_thin, R.id.hwr_settings_stroke_medium,
			R.id.hwr_settings_stroke_thick };
	private static final int[] SPEED_IDS = { R.id.hwr_settings_speed_slow, R.id.hwr_settings_speed_medium,
			R.id.hwr_settings_speed_fast };

	public HwrSettingsDialog(Context context) {
		this.context = context;
		this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		this.dialog = new Dialog(context, R.style.dialog);
		this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.dialog.setContentView(R.layout.hwr_settings_dialog);
		this.strokeGroup = (RadioGroup) this.dialog.findViewById(R.id.hwr_settings_stroke_group);
		this.speedGroup = (RadioGroup) this.dialog.findViewById(R.id.hwr_settings_speed_group);
		this.okButton = (Button) this.dialog.findViewById(R.id.hwr_settings_ok);
	}

	public void show() {
		TypefaceUtils.applyBoldTypeface(this.context, (TextView) this.dialog.findViewById(R.id.hwr_settings_title),
				(TextView) this.dialog.findViewById(R.id.hwr_settings_stroke_text),
				(TextView) this.dialog.findViewById(R.id.hwr_settings_speed_text), this.okButton);
		// The stored level indexes the id array directly, so it must be 0, 1 or 2.
		this.strokeGroup.check(STROKE_IDS[this.prefs.getInt(KEY_STROKE_LEVEL, LEVEL_DEFAULT)]);
		this.speedGroup.check(SPEED_IDS[this.prefs.getInt(KEY_SPEED_LEVEL, LEVEL_DEFAULT)]);
		for (int id : STROKE_IDS) {
			TypefaceUtils.applyTypeface(this.context, (RadioButton) this.dialog.findViewById(id));
		}
		for (int id : SPEED_IDS) {
			TypefaceUtils.applyTypeface(this.context, (RadioButton) this.dialog.findViewById(id));
		}
		// The listeners are attached after the first check calls, so on the first show restoring
		// the stored levels does not save them again.
		this.strokeGroup.setOnCheckedChangeListener(this);
		this.speedGroup.setOnCheckedChangeListener(this);
		this.okButton.setOnClickListener(this);
		this.dialog.show();
	}

	public void dismiss() {
		this.dialog.dismiss();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (group.equals(this.strokeGroup)) {
			saveLevel(KEY_STROKE_LEVEL, STROKE_IDS, checkedId);
		} else if (group.equals(this.speedGroup)) {
			saveLevel(KEY_SPEED_LEVEL, SPEED_IDS, checkedId);
		}
	}

	private void saveLevel(String key, int[] ids, int checkedId) {
		// An id not found in the array saves nothing.
		for (int i = 0; i < ids.length; i++) {
			if (ids[i] == checkedId) {
				// The level is the index of the checked id, e.g. the thick button saves 2; commit
				// writes synchronously.
				this.prefs.edit().putInt(key, i).commit();
				return;
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.equals(this.okButton)) {
			this.dialog.dismiss();
		}
	}
}
