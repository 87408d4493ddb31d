/*
 * A title-less dialog with hour and minute NumberPickers for choosing a reminder time, plus cancel
 * and OK buttons. This class handles the clicks of both buttons. OK formats the two values into
 * zero-padded strings with unit suffixes for the TimePickerListener, and cancel calls the save
 * click listener. The dialog closes by itself only when the matching listener is missing, so a
 * listener that receives the call must dismiss it.
 */
package com.kk.dict.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.kk.dict.R;
import com.kk.dict.utils.TypefaceUtils;

public class RemindTimePicker implements View.OnClickListener {
	private Dialog dialog;
	private Context context;
	private NumberPicker hourPicker;
	private NumberPicker minutePicker;
	private Button cancelButton;
	private Button okButton;
	private TimePickerListener timeListener;
	private View.OnClickListener saveClickListener;

	public static interface TimePickerListener {
		public void onTimeSelected(String timeStart, String timeEnd);
	}

	public RemindTimePicker(Context context) {
		this.context = context;
		this.dialog = new Dialog(context, R.style.dialog);
		this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.dialog.setContentView(R.layout.remind_time_picker);
		this.hourPicker = (NumberPicker) this.dialog.findViewById(R.id.remind_time_hour);
		this.minutePicker = (NumberPicker) this.dialog.findViewById(R.id.remind_time_minute);
		this.cancelButton = (Button) this.dialog.findViewById(R.id.remind_time_cancel);
		this.okButton = (Button) this.dialog.findViewById(R.id.remind_time_ok);
		// One formatter serves both pickers and pads to two digits, so 7 shows as "07".
		NumberPicker.Formatter twoDigits = new NumberPicker.Formatter() {
			@Override
			public String format(int value) {
				return String.format("%02d", value);
			}
		};
		this.hourPicker.setMinValue(0);
		// Hours run 0 to 23 and minutes 0 to 59.
		this.hourPicker.setMaxValue(23);
		this.hourPicker.setFormatter(twoDigits);
		this.minutePicker.setMinValue(0);
		this.minutePicker.setMaxValue(59);
		this.minutePicker.setFormatter(twoDigits);
		TypefaceUtils.applyBoldTypeface(context, (TextView) this.dialog.findViewById(R.id.remind_time_title),
				this.cancelButton, this.okButton);
		this.cancelButton.setOnClickListener(this);
		this.okButton.setOnClickListener(this);
	}

	public void setHour(int hour) {
		this.hourPicker.setValue(hour);
	}

	public void setMinute(int minute) {
		this.minutePicker.setValue(minute);
	}

	public void setOnTimeSetListener(TimePickerListener l) {
		this.timeListener = l;
	}

	/** “取消”按钮的监听(不改时间, 只关闭) */
	public void setOnSaveClickListener(View.OnClickListener l) {
		this.saveClickListener = l;
	}

	public void show() {
		this.dialog.show();
	}

	public void dismiss() {
		this.dialog.dismiss();
	}

	public boolean isShowing() {
		return this.dialog.isShowing();
	}

	@Override
	public void onClick(View v) {
		if (v.equals(this.okButton)) {
			if (this.timeListener != null) {
				// Example: 9 and 5 become "09" plus the hour text and "05" plus the minute text,
				// passed in that order as the two arguments.
				String hour = String.format("%02d", this.hourPicker.getValue())
						+ this.context.getString(R.string.time_hour_text);
				String minute = String.format("%02d", this.minutePicker.getValue())
						+ this.context.getString(R.string.time_minute_text);
				this.timeListener.onTimeSelected(hour, minute);
			} else {
				dismiss();
			}
		} else if (v.equals(this.cancelButton)) {
			// The cancel button goes to the listener set through setOnSaveClickListener, and the
			// dialog closes itself only when that listener is missing.
			if (this.saveClickListener != null) {
				this.saveClickListener.onClick(v);
			} else {
				dismiss();
			}
		}
	}
}
