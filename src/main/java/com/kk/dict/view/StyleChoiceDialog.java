/*
 * Non-cancelable dialog at the bottom of the window with two buttons that report through a
 * SkinPreviewDialog.Callback. show() binds the views and click listeners, and each click closes
 * the dialog before the callback runs.
 */
package com.kk.dict.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.kk.dict.R;
import com.kk.dict.utils.TypefaceUtils;

public class StyleChoiceDialog implements View.OnClickListener {
	private Dialog dialog;
	private Context context;
	private Button reselectButton;
	private Button useButton;
	private SkinPreviewDialog.Callback listener;

	public StyleChoiceDialog(Context context) {
		this.context = context;
		this.dialog = new Dialog(context, R.style.dialog);
		this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.dialog.setContentView(R.layout.style_choice_dialog);
		this.dialog.setCancelable(false);
		// Places the dialog window at the bottom of the screen instead of the centre.
		this.dialog.getWindow().setGravity(Gravity.BOTTOM);
	}

	public void setListener(SkinPreviewDialog.Callback l) {
		this.listener = l;
	}

	public void show() {
		TextView promptText = (TextView) this.dialog.findViewById(R.id.style_choice_prompt);
		// Buttons are found on each show(), so onClick can only match them after show() has run.
		this.reselectButton = (Button) this.dialog.findViewById(R.id.style_choice_reselect);
		this.useButton = (Button) this.dialog.findViewById(R.id.style_choice_use);
		TypefaceUtils.applyBoldTypeface(this.context, promptText, this.reselectButton, this.useButton);
		this.reselectButton.setOnClickListener(this);
		this.useButton.setOnClickListener(this);
		this.dialog.show();
	}

	public void dismiss() {
		this.dialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		this.dialog.dismiss();
		if (this.listener == null) {
			return;
		}
		if (v.equals(this.reselectButton)) {
			// The reselect button maps to onPositive and the use button to onNegative, matching
			// the meanings given on the callback.
			this.listener.onPositive();
		} else if (v.equals(this.useButton)) {
			this.listener.onNegative();
		}
	}
}
