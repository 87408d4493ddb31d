/*
 * Shows a modal loading dialog for a skin download whose spinner can be swapped for a retry label.
 * The owner calls show() first, then showLoading() or showRetry() as the download state changes.
 * Replies come through SkinDownloadListener: a tap on the retry label calls onRetry, and
 * cancelling the dialog calls onCancelled.
 */
package com.kk.dict.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.kk.dict.R;
import com.kk.dict.utils.TypefaceUtils;

public class SkinDownloadDialog implements DialogInterface.OnCancelListener,View.OnClickListener {
	private Dialog dialog;
	private ProgressBar progressBar;
	private TextView retryText;
	private Context context;
	private SkinDownloadListener listener;
	
	
	public static interface SkinDownloadListener{
		public void onRetry();
		public void onCancelled();
	}
	
	public SkinDownloadDialog(Context context){
		this.context = context;
		this.dialog = new Dialog(context,R.style.Dialog_SkinLoading);
		this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.dialog.setContentView(R.layout.skin_down_dialog);
		// A touch outside the window does not cancel the dialog; a back-key cancel still reaches
		// onCancel through the listener set in show().
		this.dialog.setCanceledOnTouchOutside(false);
	}
	
	public void setListener(SkinDownloadListener l){
		this.listener = l;
	}
	
	public boolean isShowing(){
		if(this.dialog != null){
			return this.dialog.isShowing();
		}
		
		return false;
	}
	
	public void show(){
		// The child views are looked up here rather than in the constructor, so showLoading and
		// showRetry throw on null fields if called before the first show().
		this.progressBar = (ProgressBar) this.dialog.findViewById(R.id.progress_loading);
		this.retryText = (TextView) this.dialog.findViewById(R.id.text_retry);
		
		TypefaceUtils.applyBoldTypeface(this.context,this.retryText);
		
		this.retryText.setOnClickListener(this);
		this.dialog.setOnCancelListener(this);
		this.dialog.show();
	}
	
	public void dismiss(){
		this.dialog.dismiss();
	}
	
	/**
	 * The spinner and the retry label are shown one at a time; these two methods only flip their
	 * visibility.
	 */
	public void showLoading(){
		this.progressBar.setVisibility(View.VISIBLE);
		this.retryText.setVisibility(View.GONE);
	}
	
	public void showRetry(){
		this.progressBar.setVisibility(View.GONE);
		this.retryText.setVisibility(View.VISIBLE);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if(this.listener != null)
			this.listener.onCancelled();
	}

	@Override
	public void onClick(View v) {
		// Retry only notifies the listener; the owner must call showLoading to bring the spinner
		// back.
		if(v.equals(this.retryText)){
			if(this.listener != null)
				this.listener.onRetry();
		}
	}

}
