/*
 * Non-cancelable dialog with a name field and two buttons that reports the choice through a
 * SkinEditDialog.Callback. show() looks up the views and wires the buttons, and every click closes
 * the dialog before the callback runs.
 */
package com.kk.dict.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.kk.dict.R;
import com.kk.dict.utils.TypefaceUtils;

public class SkinTipDialog implements View.OnClickListener {
	private Dialog dialog;
	private Context context;
	private EditText nameEdit;
	private Button pickButton;
	private Button deleteButton;
	private SkinEditDialog.Callback listener;

	public SkinTipDialog(Context context) {
		this.context = context;
		this.dialog = new Dialog(context, R.style.dialog);
		this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.dialog.setContentView(R.layout.skin_tip_dialog);
		// The back key and outside taps do nothing, so only the two buttons close it.
		this.dialog.setCancelable(false);
	}

	public void setListener(SkinEditDialog.Callback l) {
		this.listener = l;
	}

	public void show() {
		TextView titleText = (TextView) this.dialog.findViewById(R.id.skin_tip_title);
		// Views are fetched here rather than in the constructor, so nameEdit and the buttons stay
		// null until show() runs.
		this.nameEdit = (EditText) this.dialog.findViewById(R.id.skin_tip_name);
		this.pickButton = (Button) this.dialog.findViewById(R.id.skin_tip_pick);
		this.deleteButton = (Button) this.dialog.findViewById(R.id.skin_tip_delete);
		TypefaceUtils.applyBoldTypeface(this.context, titleText, this.pickButton, this.deleteButton);
		this.pickButton.setOnClickListener(this);
		this.deleteButton.setOnClickListener(this);
		this.dialog.show();
	}

	public void dismiss() {
		this.dialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		// Closes on every click, also when no listener is set.
		this.dialog.dismiss();
		if (this.listener == null) {
			return;
		}
		if (v.equals(this.pickButton)) {
			// Trims surrounding spaces; an empty or blank field sends an empty string.
			this.listener.onPick(this.nameEdit.getText().toString().trim());
		} else if (v.equals(this.deleteButton)) {
			this.listener.onDelete();
		}
	}
}
