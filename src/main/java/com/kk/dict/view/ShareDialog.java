/*
 * Shows a title-less dialog with a title, one button per share channel and a cancel button, and
 * reports the chosen channel to a ShareSelectCallback. The constructor builds all views and
 * registers this object as the single click listener for every button; onClick maps the clicked
 * view to a ShareHelper.ShareChannel, closes the dialog, and only then calls the callback.
 */
package com.kk.dict.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.kk.dict.R;
import com.kk.dict.utils.ShareHelper;
import com.kk.dict.utils.TypefaceUtils;

public class ShareDialog implements View.OnClickListener {
	private Dialog dialog;
	private Context context;
	private TextView titleView;
	private TextView weixinCircleView;
	private TextView weixinView;
	private TextView sinaView;
	private TextView qzoneView;
	private TextView qqView;
	private TextView cancelView;
	/**
	 * Null until one of the setters runs; with no callback a channel click only closes the dialog.
	 */
	private ShareSelectCallback callback;

	public static interface ShareSelectCallback {
		public void onShareSelected(ShareHelper.ShareChannel channel);
	}

	public ShareDialog(Context context, int titleRes) {
		this.context = context;
		this.dialog = new Dialog(this.context, R.style.dialog);
		this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.dialog.setContentView(R.layout.share_dialog);
		this.titleView = (TextView) this.dialog.findViewById(R.id.share_dialog_title);
		this.weixinCircleView = (TextView) this.dialog.findViewById(R.id.share_dialog_weixin_circle);
		this.weixinView = (TextView) this.dialog.findViewById(R.id.share_dialog_weixin);
		this.sinaView = (TextView) this.dialog.findViewById(R.id.share_dialog_sina_weibo);
		this.qzoneView = (TextView) this.dialog.findViewById(R.id.share_dialog_qzone);
		this.qqView = (TextView) this.dialog.findViewById(R.id.share_dialog_qq);
		this.cancelView = (TextView) this.dialog.findViewById(R.id.share_dialog_cancel);

		this.titleView.setText(titleRes);
		TypefaceUtils.applyBoldTypeface(this.context, this.titleView, this.weixinCircleView, this.weixinView,
				this.sinaView, this.qzoneView, this.qqView, this.cancelView);

		this.weixinCircleView.setOnClickListener(this);
		this.weixinView.setOnClickListener(this);
		this.sinaView.setOnClickListener(this);
		this.qzoneView.setOnClickListener(this);
		this.qqView.setOnClickListener(this);
		this.cancelView.setOnClickListener(this);
	}

	public void setShareSelectCallback(ShareSelectCallback callback) {
		this.callback = callback;
	}

	/**
	 * This and the four setters below all forward to setShareSelectCallback and write the one
	 * field, so whichever setter runs last decides the callback.
	 */
	public void setListener(ShareSelectCallback callback) {
		setShareSelectCallback(callback);
	}

	public void setShareListener(ShareSelectCallback callback) {
		setShareSelectCallback(callback);
	}

	public void setSelectCallback(ShareSelectCallback callback) {
		setShareSelectCallback(callback);
	}

	public void setShareCallback(ShareSelectCallback callback) {
		setShareSelectCallback(callback);
	}

	public void setCallback(ShareSelectCallback callback) {
		setShareSelectCallback(callback);
	}

	public void show() {
		this.dialog.show();
	}

	public void dismiss() {
		this.dialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		// Stays null for cancelView and any other view, so cancel closes the dialog without
		// calling the callback.
		ShareHelper.ShareChannel channel = null;
		if (v.equals(this.weixinCircleView)) {
			channel = ShareHelper.ShareChannel.WEIXIN_CIRCLE;
		} else if (v.equals(this.weixinView)) {
			channel = ShareHelper.ShareChannel.WEIXIN;
		} else if (v.equals(this.sinaView)) {
			channel = ShareHelper.ShareChannel.SINA;
		} else if (v.equals(this.qzoneView)) {
			channel = ShareHelper.ShareChannel.QZONE;
		} else if (v.equals(this.qqView)) {
			channel = ShareHelper.ShareChannel.QQ;
		}
		// Dismissing first means the dialog is already gone when the callback starts the share,
		// even if the callback throws.
		this.dismiss();
		if (channel != null && this.callback != null) {
			this.callback.onShareSelected(channel);
		}
	}
}
