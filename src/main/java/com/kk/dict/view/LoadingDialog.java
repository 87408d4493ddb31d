/*
 * A modal loading dialog with no window title: it has an optional title line and a message line.
 * The dialog sets itself as its own cancel listener and passes each cancel on to the
 * CancelListener, set through setCancelListener or the setOnCancelListener overload that takes a
 * CancelListener.
 */
package com.kk.dict.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.kk.dict.R;
import com.kk.dict.utils.TypefaceUtils;

public class LoadingDialog extends Dialog implements DialogInterface.OnCancelListener {
	private Context context;
	private TextView titleText;
	private TextView messageText;
	private CancelListener cancelListener;

	public static interface CancelListener {
		public void onCancel();
	}

	public static interface Callback extends CancelListener {
	}

	public LoadingDialog(Context context) {
		super(context, R.style.dialog);
		this.context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loading_dialog);
		// Touching outside the dialog does not cancel it. The back key can still cancel, because a
		// Dialog is cancelable by default.
		setCanceledOnTouchOutside(false);
		this.titleText = (TextView) findViewById(R.id.loading_dialog_title);
		this.messageText = (TextView) findViewById(R.id.loading_dialog_message);
		// The title line stays hidden until setTitle receives non-empty text.
		this.titleText.setVisibility(View.GONE);
		TypefaceUtils.applyTypeface(context, this.titleText, this.messageText);
		// The dialog itself receives every cancel, and onCancel passes it on to the CancelListener
		// if one is set.
		super.setOnCancelListener(this);
	}

	@Override
	public void setTitle(CharSequence title) {
		this.titleText.setText(title);
		// An empty or null title hides the line again, so it leaves no blank gap above the
		// message.
		this.titleText.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
	}

	@Override
	public void setTitle(int resId) {
		setTitle(this.context.getString(resId));
	}

	public void setMessage(String message) {
		this.messageText.setText(message);
	}

	public void setMessage(int resId) {
		setMessage(this.context.getString(resId));
	}

	public void setCancelListener(CancelListener l) {
		this.cancelListener = l;
	}

	public void setOnCancelListener(CancelListener l) {
		setCancelListener(l);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (this.cancelListener != null) {
			this.cancelListener.onCancel();
		}
	}
}
