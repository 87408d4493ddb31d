/*
 * Title-less dialog, loaded from a layout, with an optional title, an optional message and up to
 * two buttons. The many setters are aliases that lead into four core methods: setNegativeText and
 * setNegativeListener mark the left button as used, and setPositiveText and setPositiveListener
 * mark the right one. show reads these flags to decide which buttons and which divider to display.
 * onClick routes each button to its listener and dismisses the dialog itself when no listener was
 * set.
 */
package com.kk.dict.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.kk.dict.R;
import com.kk.dict.utils.TypefaceUtils;

public class ConfirmDialog extends Dialog implements View.OnClickListener {
	/**
	 * Kept to resolve string resources in setTitle(int) and setMessage(int).
	 */
	private Context context;
	private TextView titleText;
	private TextView messageText;
	private Button negativeButton;
	private Button positiveButton;
	private View buttonDivider;
	private View.OnClickListener negativeListener;
	private View.OnClickListener positiveListener;
	/**
	 * Set once any negative text or listener is given and never cleared, so it holds for every
	 * later show.
	 */
	private boolean negativeUsed;
	private boolean positiveUsed;

	public ConfirmDialog(Context context) {
		super(context, R.style.dialog);
		this.context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.confirm_dialog);
		// Touches outside the window do not close the dialog; only a button or the back key does.
		setCanceledOnTouchOutside(false);
		this.titleText = (TextView) findViewById(R.id.confirm_dialog_title);
		this.messageText = (TextView) findViewById(R.id.confirm_dialog_message);
		this.negativeButton = (Button) findViewById(R.id.confirm_dialog_negative);
		this.positiveButton = (Button) findViewById(R.id.confirm_dialog_positive);
		this.buttonDivider = findViewById(R.id.confirm_dialog_button_divider);
		// Title and message start hidden and appear only once a non-empty text is set.
		this.titleText.setVisibility(View.GONE);
		this.messageText.setVisibility(View.GONE);
		this.negativeButton.setText(R.string.cancel);
		this.positiveButton.setText(R.string.ok);
		this.negativeButton.setOnClickListener(this);
		this.positiveButton.setOnClickListener(this);
		TypefaceUtils.applyBoldTypeface(context, this.titleText, this.negativeButton, this.positiveButton);
		TypefaceUtils.applyTypeface(context, this.messageText);
	}

	public ConfirmDialog(Context context, String title) {
		this(context);
		setTitle(title);
	}

	@Override
	public void setTitle(CharSequence title) {
		this.titleText.setText(title);
		// An empty or null title hides the view again, so setTitle("") removes a title that was
		// shown.
		this.titleText.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
	}

	@Override
	public void setTitle(int resId) {
		setTitle(this.context.getString(resId));
	}

	public void setMessage(String message) {
		this.messageText.setText(message);
		this.messageText.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
	}

	public void setMessage(int resId) {
		setMessage(this.context.getString(resId));
	}

	public void setContent(int resId) {
		setMessage(resId);
	}

	public void setDescription(int resId) {
		setMessage(resId);
	}

	public void setNegativeText(int resId) {
		// A text alone is enough to show the negative button; with no listener, a tap on it just
		// dismisses.
		this.negativeButton.setText(resId);
		this.negativeUsed = true;
	}

	public void setNegativeButtonText(int resId) {
		setNegativeText(resId);
	}

	public void setNegativeButton(int resId) {
		setNegativeText(resId);
	}

	public void setLeftButtonText(int resId) {
		setNegativeText(resId);
	}

	public void setCancelText(int resId) {
		setNegativeText(resId);
	}

	public void setNoText(int resId) {
		setNegativeText(resId);
	}

	public void setNegativeListener(View.OnClickListener l) {
		this.negativeListener = l;
		this.negativeUsed = true;
	}

	public void setLeftButtonListener(View.OnClickListener l) {
		setNegativeListener(l);
	}

	public void setCancelListener(View.OnClickListener l) {
		setNegativeListener(l);
	}

	public void setDismissListener(View.OnClickListener l) {
		setNegativeListener(l);
	}

	public void setNoListener(View.OnClickListener l) {
		setNegativeListener(l);
	}

	public void setOnCancelListener(View.OnClickListener l) {
		setNegativeListener(l);
	}

	public void setPositiveText(int resId) {
		this.positiveButton.setText(resId);
		this.positiveUsed = true;
	}

	public void setPositiveButtonText(int resId) {
		setPositiveText(resId);
	}

	public void setPositiveButton(int resId) {
		setPositiveText(resId);
	}

	public void setRightButtonText(int resId) {
		setPositiveText(resId);
	}

	public void setConfirmText(int resId) {
		setPositiveText(resId);
	}

	public void setOkText(int resId) {
		setPositiveText(resId);
	}

	public void setYesText(int resId) {
		setPositiveText(resId);
	}

	public void setButtonText(int resId) {
		setPositiveText(resId);
	}

	public void setPositiveListener(View.OnClickListener l) {
		this.positiveListener = l;
		this.positiveUsed = true;
	}

	public void setRightButtonListener(View.OnClickListener l) {
		setPositiveListener(l);
	}

	public void setConfirmListener(View.OnClickListener l) {
		setPositiveListener(l);
	}

	public void setOkListener(View.OnClickListener l) {
		setPositiveListener(l);
	}

	public void setYesListener(View.OnClickListener l) {
		setPositiveListener(l);
	}

	public void setOnConfirmListener(View.OnClickListener l) {
		setPositiveListener(l);
	}

	public void setButtonClickListener(View.OnClickListener l) {
		setPositiveListener(l);
	}

	public void setOnButtonClickListener(View.OnClickListener l) {
		setPositiveListener(l);
	}

	/** 按返回键取消对话框时的回调 */
	public void setOnDismissListener(DialogInterface.OnCancelListener l) {
		// Registers a cancel listener, so it fires on the back key or cancel(), not on a plain
		// dismiss().
		super.setOnCancelListener(l);
	}

	@Override
	public void show() {
		boolean showNegative = this.negativeUsed;
		// Positive shows if it was set up or if nothing was set up, so a bare dialog still has its
		// OK button; e.g. only setNegativeText gives just the left button, and both sides set give
		// two buttons plus the divider.
		boolean showPositive = this.positiveUsed || !this.negativeUsed;
		this.negativeButton.setVisibility(showNegative ? View.VISIBLE : View.GONE);
		this.positiveButton.setVisibility(showPositive ? View.VISIBLE : View.GONE);
		this.buttonDivider.setVisibility(showNegative && showPositive ? View.VISIBLE : View.GONE);
		// Visibility is worked out only here, so marking a button as used while the dialog is
		// showing reveals it only on the next show.
		super.show();
	}

	public void showDialog() {
		show();
	}

	public void close() {
		dismiss();
	}

	@Override
	public void onClick(View v) {
		View.OnClickListener l = null;
		if (v.equals(this.negativeButton)) {
			l = this.negativeListener;
		} else if (v.equals(this.positiveButton)) {
			l = this.positiveListener;
		}
		// A registered listener fully replaces the default dismiss, so it must close the dialog
		// itself, as the download confirm listeners do by calling dismiss first.
		if (l != null) {
			l.onClick(v);
		} else {
			dismiss();
		}
	}
}
