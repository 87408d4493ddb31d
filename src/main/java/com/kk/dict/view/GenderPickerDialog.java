/*
 * Small dialog for picking male or female; building it already shows it, with no check mark set.
 * Tapping either line marks that choice, closes the dialog and passes GENDER_MALE or GENDER_FEMALE
 * to the listener if one is set. Touching outside closes it without a callback.
 */
package com.kk.dict.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.kk.dict.R;
import com.kk.dict.utils.TypefaceUtils;

public class GenderPickerDialog implements View.OnClickListener {
	public static final int GENDER_MALE = 1;
	public static final int GENDER_FEMALE = 2;

	private Dialog dialog;
	private View maleLine;
	private View femaleLine;
	private ImageView maleCheck;
	private ImageView femaleCheck;
	private OnGenderSelectedListener listener;

	public static interface OnGenderSelectedListener {
		public void onGenderSelected(int gender);
	}

	public GenderPickerDialog(Context context) {
		this.dialog = new Dialog(context, R.style.dialog);
		this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.dialog.setContentView(R.layout.gender_picker_dialog);
		this.dialog.setCanceledOnTouchOutside(true);
		this.maleLine = this.dialog.findViewById(R.id.gender_picker_male);
		this.femaleLine = this.dialog.findViewById(R.id.gender_picker_female);
		this.maleCheck = (ImageView) this.dialog.findViewById(R.id.gender_picker_male_check);
		this.femaleCheck = (ImageView) this.dialog.findViewById(R.id.gender_picker_female_check);
		TypefaceUtils.applyBoldTypeface(context, (TextView) this.dialog.findViewById(R.id.gender_picker_title),
				(TextView) this.dialog.findViewById(R.id.gender_picker_male_text),
				(TextView) this.dialog.findViewById(R.id.gender_picker_female_text));
		this.maleLine.setOnClickListener(this);
		this.femaleLine.setOnClickListener(this);
		// Gender 0 matches neither constant, so both check marks start hidden.
		setSelectedGender(0);
		this.dialog.show();
	}

	public void setSelectedGender(int gender) {
		// INVISIBLE rather than GONE keeps the mark's space, so the rows do not shift.
		this.maleCheck.setVisibility(gender == GENDER_MALE ? View.VISIBLE : View.INVISIBLE);
		this.femaleCheck.setVisibility(gender == GENDER_FEMALE ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * The dialog is already showing when this is called, so a tap made before it reports nothing.
	 */
	public void setOnGenderSelectedListener(OnGenderSelectedListener l) {
		this.listener = l;
	}

	@Override
	public void onClick(View v) {
		// Only the two lines carry this listener, so any view other than the male line counts as
		// female.
		int gender = v.equals(this.maleLine) ? GENDER_MALE : GENDER_FEMALE;
		setSelectedGender(gender);
		this.dialog.dismiss();
		if (this.listener != null) {
			this.listener.onGenderSelected(gender);
		}
	}
}
